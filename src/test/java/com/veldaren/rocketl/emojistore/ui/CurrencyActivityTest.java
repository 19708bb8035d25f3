/*
 * Robolectric tests for the coin store screen and the coin balance. Each UI test starts
 * CurrencyActivity, lays out its offer list through coinOffers so rows exist, and reads row text
 * through text. The balance is read from the activity's content view, and every click is followed
 * by idling the main looper so posted results reach the screen. The last test checks the stored
 * balance through BillingViewModel and LocalBillingDb, without the activity.
 */
package com.veldaren.rocketl.emojistore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StandInStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldaren.rocketl.iap.BillingViewModel;
import com.veldaren.rocketl.iap.localdb.LocalBillingDb;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CurrencyActivityTest {

    /**
     * A RecyclerView creates no child rows until it is measured and laid out. This forces a pass
     * 1000 pixels wide with up to 2000 pixels of height, so getChildAt returns real rows.
     */
    static RecyclerView coinOffers(CurrencyActivity activity) {
        RecyclerView list = activity.findViewById(R.id.currency_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /**
     * If the row lacks the id, getText throws NullPointerException, so a missing view fails the
     * test at once.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsCoinPacksAndAddsThePaidOneOnce() {
        Application app = RuntimeEnvironment.getApplication();
        CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        RecyclerView list = coinOffers(activity);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("130 Coins", text(list.getChildAt(0), R.id.coins_tv));
        assertEquals("Starter Pack", text(list.getChildAt(0), R.id.detail));
        assertEquals("$4.99", text(list.getChildAt(1), R.id.sku_price));
        assertEquals("0 coins", text(activity.findViewById(android.R.id.content), R.id.coins_balance_tv));

        // With no purchase registered, clicking the second pack must leave the balance at 0.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 coins", text(activity.findViewById(android.R.id.content), R.id.coins_balance_tv));

        // With coins_850 registered, two clicks and one idle must credit 850 a single time, not
        // 1700.
        StandInStore.setPurchase(app, "coins_850");
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("850 coins", text(activity.findViewById(android.R.id.content), R.id.coins_balance_tv));
    }

    @Test
    public void viewBShowsTheCoinArtOnTheGameLayout() {
        // The remote config default switches rows to the coin-art layout, so the third row must
        // carry coin_iv and the Best Value label.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_currency_view_b", (Object) true));
        CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        RecyclerView list = coinOffers(activity);

        View row = list.getChildAt(2);
        assertNotNull(row.findViewById(R.id.coin_iv));
        assertEquals("Best Value", text(row, R.id.detail));
    }

    @Test
    public void defaultLayoutHasNoCoinArt() {
        CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        assertNull(coinOffers(activity).getChildAt(0).findViewById(R.id.coin_iv));
    }

    @Test
    public void rewardedCoinsAreKeptOnTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Two separate view model instances each add 50. Reading 100 back from a fresh
        // LocalBillingDb shows the amount is stored, not held per instance.
        new BillingViewModel(app).incrementAndSaveCoins(50);
        new BillingViewModel(app).incrementAndSaveCoins(50);

        assertEquals(100, new LocalBillingDb(app).getCoinsStatus().getValue().getAmount());
    }
}
