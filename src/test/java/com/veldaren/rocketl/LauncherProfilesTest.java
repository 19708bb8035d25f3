/*
 * Drives the profiles feature end to end under Robolectric. A profile is created through
 * MyProfilesActivity and AddProfileActivity with one app checked. It is listed after the profiles
 * screen restarts, applied to a running home screen so only that app's icon remains, then deleted
 * through a long-press confirmation dialog. Helpers idle the main looper so posted work runs, and
 * force a fixed-size layout on RecyclerViews so their rows exist as children before they are read
 * or clicked.
 */
package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.profiles.AddProfileActivity;
import com.veldaren.rocketl.profiles.MyProfilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherProfilesTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out at an exact 480 by 1600 pixels so the RecyclerView binds its visible
     * rows as child views; callers only see rows that fit in that area.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Reads the text of view textId from each bound row, in child order; an empty list means the
     * list has no rows.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Relies on the add button starting an activity: getNextStartedActivity hands back that intent
     * so AddProfileActivity can be built from it. Only rows inside the 480 by 1600 layout can be
     * checked, so appLabel has to be among the first apps listed; done must then finish the
     * activity.
     */
    private static void createProfile(MyProfilesActivity profiles, String name, String appLabel) {
        profiles.findViewById(R.id.addButton).performClick();
        Intent add = shadowOf(profiles).getNextStartedActivity();
        AddProfileActivity activity = Robolectric.buildActivity(AddProfileActivity.class, add).setup().get();
        ((EditText) activity.findViewById(R.id.profileNameEditText)).setText(name);
        RecyclerView apps = laidOut(activity.findViewById(R.id.appRecyclerView));
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            if (appLabel.contentEquals(((TextView) row.findViewById(R.id.appNameTextView)).getText())) {
                ((CheckBox) row.findViewById(R.id.appCheckBox)).setChecked(true);
            }
        }
        activity.findViewById(R.id.doneFloatingActionButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createdProfileIsListedAppliedToTheHomeScreenAndDeleted() {
        LauncherHomeTest.installApp("com.example.alpha", "Alpha", true);
        LauncherHomeTest.installApp("com.example.beta", "Beta", true);
        LauncherHomeTest.installApp("com.example.gamma", "Gamma", true);
        Launcher launcher = LauncherHomeTest.startHome().get();
        idle();
        assertTrue(LauncherHomeTest.iconLabels(launcher).containsAll(List.of("Alpha", "Beta", "Gamma")));

        ActivityController<MyProfilesActivity> controller = Robolectric.buildActivity(MyProfilesActivity.class).setup();
        createProfile(controller.get(), "Work", "Beta");
        // Pause through resume again so the assertion reads the list as shown after a restart, not
        // only the state right after creation.
        controller.pause().stop().restart().start().resume();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        assertEquals(List.of("Work"), texts(list, R.id.profileTextView));

        // Clicking the profile row applies it: the profiles screen finishes and the home screen
        // keeps Beta, the app checked in the profile, while Alpha and Gamma are gone.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        List<String> home = LauncherHomeTest.iconLabels(launcher);
        assertTrue(home.contains("Beta"));
        assertFalse(home.contains("Alpha") || home.contains("Gamma"));

        // A freshly built profiles screen still shows Work at row 0, which the long press targets
        // to open the delete confirmation.
        MyProfilesActivity again = Robolectric.buildActivity(MyProfilesActivity.class).setup().get();
        RecyclerView againList = again.findViewById(R.id.recyclerView);
        laidOut(againList).getChildAt(0).performLongClick();
        // Clicking the dialog's positive button deletes the profile; after idling, the same list
        // view shows no rows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), texts(againList, R.id.profileTextView));
    }
}
