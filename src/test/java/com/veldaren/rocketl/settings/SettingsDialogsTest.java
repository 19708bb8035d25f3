/*
 * Robolectric tests that host the settings dialog fragments in a bare AppCompatActivity and check
 * their contents and callbacks. The list fragment is built from a setting title, shown, laid out
 * by hand and read row by row. The toggle fragment is checked through the latest AlertDialog. Each
 * test idles the main looper after show and after a click, so fragment transactions and dismissal
 * finish before the asserts.
 */
package com.veldaren.rocketl.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldario.sms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting dialogs as other screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    /**
     * A plain host activity, rebuilt before each test, so only the fragments under test add
     * behaviour.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out, so this forces a 480 by
     * 1200 pixel pass first; rows beyond that height would not be read. Each child is cast to
     * SettingsItemView, and its item text is collected in display order.
     */
    private List<String> listRows(SettingsDialogListFragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView_settings_dialog_fragment);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((SettingsItemView) list.getChildAt(i)).getItem().getText());
        }
        return rows;
    }

    @Test
    public void weatherAnimationListOffersItsChoicesAndReportsThePick() {
        SettingsDialogListFragment fragment = SettingsDialogListFragment.newInstance("Weather Animation");
        List<SettingsItemModel> picked = new ArrayList<>();
        // Every item passed to the listener is kept, so the test can check which item was
        // reported.
        fragment.setItemClickListener(picked::add);
        fragment.show(activity.getSupportFragmentManager(), "list");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("On", "Off"), listRows(fragment));
        // The explanation text is hidden for this list; in unlockListExplainsItself the same view
        // is visible.
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.textView_settings_list_dialog).getVisibility());
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView_settings_dialog_fragment);
        // Child index 1 is the second row, "Off", in the order checked above.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Off", picked.get(0).getText());
        // A null lookup by the "list" tag shows that the fragment dismissed itself after reporting
        // the pick.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("list"));
    }

    @Test
    public void unlockListExplainsItself() {
        SettingsDialogListFragment fragment = SettingsDialogListFragment.newInstance("Lock screen");
        fragment.show(activity.getSupportFragmentManager(), "list");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Swipe", "PIN", "Pattern"), listRows(fragment));
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.textView_settings_list_dialog).getVisibility());
    }

    @Test
    public void toggleDialogOffersTheOppositeOfTheCurrentState() {
        // The current state is set to enabled first; because the dialog offers the opposite, its
        // button reads "DISABLE".
        SettingsItemPresenter.getInstance(activity).setQuickShortcutWindowOverlay(true);
        // A one-element array lets the lambda record the click, since a local variable it captures
        // must be effectively final.
        boolean[] clicked = {false};
        SettingsDialogFragment dialog = SettingsDialogFragment.newInstance("Quick shortcuts");
        dialog.setDialogButtonClickListener(() -> clicked[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "toggle");
        shadowOf(Looper.getMainLooper()).idle();

        // The toggle fragment shows a framework AlertDialog, so Robolectric's record of the latest
        // dialog is used to reach its buttons and message.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("DISABLE", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quick shortcuts is Enabled. Turn off quick shortcuts?",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, clicked[0]);
    }
}
