/*
 * Checks the dialog that asks the user to make the app the default home. After being added to a
 * host activity, its text must name the app. Tapping its OK button must mark the walkthrough,
 * default-launcher and right-swipe prompts as shown in the settings.
 */
package com.veldaren.rocketl.customcontent.sms.walkthrough;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDefaultDialogTest {

    @Test
    public void namesTheAppAndMarksThePromptsShownWhenSetIsTapped() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog is created with "appDrawerDefault" as its source.
        DialogFragment dialog = MainDefaultDialog.Companion.newInstance("appDrawerDefault");
        dialog.setCancelable(false);
        // commitAllowingStateLoss queues the add; idling the main looper runs it so the dialog
        // exists before it is read.
        host.getSupportFragmentManager().beginTransaction().add(dialog, "main_default_dialog").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = dialog.getDialog().findViewById(R.id.default_text);
        // The app's name is expected to appear in the dialog text.
        assertTrue(text.getText().toString().contains("Messenger Home"));

        // One tap on OK sets all three flags that are checked below.
        dialog.getDialog().findViewById(R.id.default_ok).performClick();
        SettingsItemPresenter settings = SettingsItemPresenter.getInstance(host);
        assertTrue(settings.getWalkThroughShown());
        assertTrue(settings.getDefaultLauncherPromptShown());
        assertTrue(settings.getRightSwipeShown());
    }
}
