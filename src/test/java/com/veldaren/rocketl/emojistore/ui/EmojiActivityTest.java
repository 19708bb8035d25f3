/*
 * Robolectric tests for the emoji store and the seasonal push screen. Before each test, packs are
 * written as files into the app's storage folder. An activity then lists them, and laidOut waits
 * until the adapter's diffed list reaches the expected size before laying out rows. The tests
 * check listing order, the copy into external storage, lock icons that depend on the subscription
 * flag, the purchase screen opened by a locked row, and top-emoji counting.
 */
package com.veldaren.rocketl.emojistore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.emojistore.Injection;
import com.veldaren.rocketl.emojistore.model.Emoji;
import com.veldaren.rocketl.iap.IapActivity;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiActivityTest {

    private Application app;

    /** Packs in the local storage folder, as the emoji store's bucket holds them. */
    @Before
    public void putPacksInStorage() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Each subfolder is a pack and each file an emoji. pack_logos holds a logo, and the
        // listing test expects it not to appear among the emojis.
        File store = new File(app.getFilesDir(), "firebase_storage/messenger_home/emoji_store");
        write(new File(store, "01_a_seasonal/pumpkin.png"), "pumpkin");
        write(new File(store, "animoji/cat.png"), "cat");
        write(new File(store, "animoji/dog.png"), "dog");
        write(new File(store, "pack_logos/animoji.png"), "logo");
    }

    private static void write(File file, String content) throws IOException {
        // Creates the pack folder first, because FileOutputStream fails when the parent directory
        // is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list adapter diffs off the main thread: waits for the expected number of emojis. */
    private static RecyclerView laidOut(RecyclerView list, int count) throws InterruptedException {
        EmojiAdapter adapter = (EmojiAdapter) list.getAdapter();
        // Polls at most 500 times, 10 ms apart, which is about five seconds, and idles the main
        // looper each round so the diff result is delivered. If the size never matches, the loop
        // falls through and the test's assertions fail.
        for (int i = 0; i < 500 && adapter.getCurrentList().size() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        EmojiAdapter adapter = (EmojiAdapter) list.getAdapter();
        for (Emoji emoji : adapter.getCurrentList()) {
            // Builds keys such as animoji/cat.png, so order and pack membership can be compared as
            // one list.
            names.add(emoji.getEmojiPackage() + "/" + emoji.getName());
        }
        return names;
    }

    @Test
    public void storeListsAndDownloadsThePacksLockedWhileUnpaid() throws InterruptedException {
        EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class).setup().get();
        idle();

        RecyclerView list = laidOut(activity.findViewById(R.id.emoji_rv), 3);
        // The seasonal pack comes first, and the logo folder is absent.
        assertEquals(List.of("01_a_seasonal/pumpkin.png", "animoji/cat.png", "animoji/dog.png"), names(list));
        File downloaded = new File(app.getExternalFilesDir(null), "emojis/animoji/cat.png");
        assertTrue(downloaded.isFile());
        // The adapter's item must point at the absolute path of the copied file.
        assertEquals(downloaded.getAbsolutePath(), ((EmojiAdapter) list.getAdapter()).getCurrentList().get(1).getLocalPath());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lock_iv).getVisibility());

        // While unpaid, clicking a locked emoji must open IapActivity.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IapActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void subscriptionUnlocksThePacksAndUsesCountTowardsTopEmojis() throws InterruptedException {
        // The purchase flag is set before the activity starts, so the rows are built unlocked.
        SettingsItemPresenter.getInstance(app).setPrefIapPurchased(true);
        EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class).setup().get();
        idle();
        RecyclerView list = laidOut(activity.findViewById(R.id.emoji_rv), 3);
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.lock_iv).getVisibility());

        list.getChildAt(2).performClick();
        idle();
        List<Emoji> top = new ArrayList<>();
        // observeForever delivers the current value at once, which fills top before the assertion.
        // The clicked dog.png must rank first.
        Injection.INSTANCE.provideEmojiRepository(app).getPurchasedAndTopEmojis().observeForever(top::addAll);
        assertEquals("dog.png", top.get(0).getName());
    }

    @Test
    public void seasonalPushListsOnlyTheSeasonalPack() throws InterruptedException {
        Intent push = new Intent(app, SeasonalPushActivity.class)
                .putExtra("title", "Emojis are ready!")
                .putExtra("description", "Seasonal Emojis +3100 Coins")
                .putExtra("originalPrice", "$17.99")
                .putExtra("buttonText", "Get this deal!");
        // The extras carry the push texts. The screen must list only the 01_a_seasonal pack, still
        // locked, with its buy button enabled.
        SeasonalPushActivity activity = Robolectric.buildActivity(SeasonalPushActivity.class, push).setup().get();
        idle();

        RecyclerView list = laidOut(activity.findViewById(R.id.emoji_rv), 1);
        assertEquals(List.of("01_a_seasonal/pumpkin.png"), names(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lock_iv).getVisibility());
        assertTrue(activity.findViewById(R.id.seasonal_buy_btn).isEnabled());
    }
}
