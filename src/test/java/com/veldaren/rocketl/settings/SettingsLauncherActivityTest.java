/*
 * Robolectric tests that drive SettingsLauncherActivity through its main settings list. They check
 * what each choice does to the stored settings, started activities, bound services and overlay
 * windows. Helpers lay out the RecyclerView by hand, find a row by the start of its text, click it
 * and confirm the AlertDialog that follows. Another helper then picks from the
 * SettingsDialogListFragment that opens. pickFromList expects that list fragment to be showing,
 * which in these tests comes only after clickRowAndConfirm.
 */
package com.veldaren.rocketl.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.animations.AnimationSettingsActivity;
import com.veldaren.rocketl.lockscreen.LockScreenService;
import com.veldaren.rocketl.lockscreen.LockScreenSetActivity;
import com.veldaren.rocketl.profiles.MyProfilesActivity;
import com.veldaren.rocketl.views.QuickShortcutOverlayView;
import com.zaldario.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherActivityTest {
    private SettingsLauncherActivity activity;
    /**
     * Presenter taken from the activity's context, used to read back the settings that the UI
     * changes.
     */
    private SettingsItemPresenter presenter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsLauncherActivity.class).setup().get();
        presenter = SettingsItemPresenter.getInstance(activity);
        // Drains work posted during setup so the list is filled before tests read it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces a fixed 480 by 1600 measure and layout; without it a RecyclerView in a test has no
     * children to read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static List<SettingsItemView> rows(RecyclerView list) {
        layout(list);
        List<SettingsItemView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((SettingsItemView) list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Rows are matched by prefix because some texts carry a current value, e.g. "Search engine:
     * Google" is found with "Search engine". A missing row throws AssertionError, so the test
     * fails with the prefix in the message.
     */
    private static SettingsItemView row(RecyclerView list, String prefix) {
        for (SettingsItemView row : rows(list)) {
            if (row.getItem().getText().startsWith(prefix)) return row;
        }
        throw new AssertionError("no row " + prefix);
    }

    private RecyclerView mainList() {
        return activity.findViewById(R.id.recyclerView_settings_launcher_main);
    }

    /**
     * Clicks the row, idles so the confirmation shows, presses the positive button of the latest
     * AlertDialog, then idles again so the choice takes effect.
     */
    private void clickRowAndConfirm(String prefix) {
        row(mainList(), prefix).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The list fragment is found using its simple class name as the tag, and the choice is matched
     * by prefix like the main list rows.
     */
    private void pickFromList(String choice) {
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsDialogListFragment.class.getSimpleName());
        row(list.requireView().findViewById(R.id.recyclerView_settings_dialog_fragment), choice).performClick();
        idle();
    }

    @Test
    public void outsideTheEeaTheListShowsTheSettingsAndTheSearchEngineChangeIsKept() {
        List<String> texts = new ArrayList<>();
        // Texts are collected in display order, so index 0 is the first row.
        for (SettingsItemView row : rows(mainList())) texts.add(row.getItem().getText());
        assertEquals("Search engine: Google", texts.get(0));
        assertTrue(texts.contains("Lock screen"));
        assertTrue(texts.contains("Launcher Profiles"));
        // The missing GDPR consent row is what marks the outside-the-EEA case this test covers.
        assertFalse(texts.contains(activity.getString(R.string.settings_pref_gdpr_consent_grant)));

        clickRowAndConfirm("Search engine");
        pickFromList("Bing");

        // The picked engine is stored as a URL prefix, which a search query is appended to.
        assertEquals("https://www.bing.com/search?q=", presenter.getEnabledSearchEngine());
        // The row is looked up again after the pick, so the check reads it rebound with the new
        // value.
        TextView text = row(mainList(), "Search engine").findViewById(R.id.textView_settings_item);
        assertEquals("Search engine: Bing", text.getText().toString());
    }

    @Test
    public void swipeUnlockTurnsTheLockScreenOnAndBindsItsService() {
        // A null binder is registered for LockScreenService so that binding to it can succeed in
        // the test; only the number of bound connections is checked.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, LockScreenService.class), null);
        clickRowAndConfirm("Lock screen");
        pickFromList("Swipe");

        assertTrue(presenter.isLockscreenEnabled());
        assertEquals("Swipe", presenter.getUnlockType());
        // Exactly one connection shows the swipe choice binds the service once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void pinUnlockIsSetInLockScreenSetActivityAndItsResultTurnsTheIconOn() {
        clickRowAndConfirm("Lock screen");
        pickFromList("PIN");

        // PIN is not stored here directly: LockScreenSetActivity is started for a result, with the
        // unlock type in the "pref_unlock_type" extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LockScreenSetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("PIN", started.getStringExtra("pref_unlock_type"));

        // Simulates that activity returning RESULT_OK with the same type; the row's icon is
        // checked only after this result.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pref_unlock_type", "PIN"));
        ImageView icon = row(mainList(), "Lock screen").findViewById(R.id.imageView_settings_item);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon is
        // compared by id.
        assertEquals(R.drawable.ic_settings_lockscreen_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newsPageRestartsTheHomeScreenWithTheDisableAction() {
        // News page takes two confirmations: the one inside clickRowAndConfirm, then the dialog
        // pressed on the next line.
        clickRowAndConfirm("News page");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Turning news off starts the home screen class with the disable action, clears the
        // setting and finishes this screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.veldaren.rocketl.MainLauncher", started.getComponent().getClassName());
        assertEquals("com.zaldario.sms.action.DISABLE_NEWS", started.getAction());
        assertFalse(presenter.isNewsContentEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickShortcutsShowTheOverlay() {
        // Overlay permission is granted first so the overlay can be added to the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        clickRowAndConfirm("Quick shortcuts");

        assertTrue(presenter.isQuickShortcutOverlayEnabled());
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        // The overlay is found as a QuickShortcutOverlayView among the views the window manager
        // shadow holds.
        assertTrue(shadowWm.getViews().stream().anyMatch(v -> v instanceof QuickShortcutOverlayView));
    }

    @Test
    public void profilesAndAnimationsRowsOpenTheirScreens() {
        // These rows open their screens at once, with no confirmation dialog.
        row(mainList(), "Launcher Profiles").performClick();
        assertEquals(new ComponentName(activity, MyProfilesActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        row(mainList(), "Animations").performClick();
        assertEquals(new ComponentName(activity, AnimationSettingsActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
