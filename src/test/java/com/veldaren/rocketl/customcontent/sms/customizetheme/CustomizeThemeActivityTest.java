/*
 * Tests choosing a chat text size on the theme screen. openSizes expands the size picker and
 * pickSize taps a cell by its label. A free size is applied when the user taps apply, which hides
 * the save bar. A premium size with no purchase opens the store instead and leaves the current
 * size at MEDIUM.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.customcontent.sms.customizetheme.CustomThemeUtility.Companion.Size;
import com.veldaren.rocketl.iap.IapActivity;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizeThemeActivityTest {

    /**
     * Tapping the size header expands the picker; idling lays out its cells.
     */
    private static CustomizeThemeActivity openSizes() {
        CustomizeThemeActivity activity = Robolectric.buildActivity(CustomizeThemeActivity.class).setup().get();
        activity.findViewById(R.id.size_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pickSize(CustomizeThemeActivity activity, String name) {
        RecyclerView sizes = activity.findViewById(R.id.size_selection_recycler_view);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View cell = sizes.getChildAt(i);
            // Cells are matched by their visible label, so only cells currently attached can be
            // found.
            if (((TextView) cell.findViewById(R.id.size_name)).getText().toString().equals(name)) {
                cell.performClick();
                return;
            }
        }
        // Fails the test when no attached cell carries that label.
        throw new AssertionError("no size " + name);
    }

    @Test
    public void appliesAFreeSizeAndKeepsItForTheChats() {
        CustomizeThemeActivity activity = openSizes();
        pickSize(activity, "Small");
        // Picking a size shows the save bar before anything is applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_bar).getVisibility());

        activity.findViewById(R.id.apply_changes).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.save_bar).getVisibility());
        // The size is read from the companion after a new utility is built on the application
        // context.
        new CustomThemeUtility(RuntimeEnvironment.getApplication());
        assertEquals(Size.SMALL, CustomThemeUtility.Companion.getCurrentSize());
    }

    @Test
    public void aPremiumSizeWithoutThePurchaseOpensTheStoreAndIsNotApplied() {
        CustomizeThemeActivity activity = openSizes();
        // This size is expected to need a purchase, which the test never makes.
        pickSize(activity, "Extra large");
        activity.findViewById(R.id.apply_changes).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(IapActivity.class.getName(), store.getComponent().getClassName());
        // The store is opened with event_source set to CHAT_CUSTOMIZATION.
        assertEquals("CHAT_CUSTOMIZATION", store.getStringExtra("event_source"));
        new CustomThemeUtility(RuntimeEnvironment.getApplication());
        // The size stays at MEDIUM because the store opened in place of applying the choice.
        assertEquals(Size.MEDIUM, CustomThemeUtility.Companion.getCurrentSize());
    }
}
