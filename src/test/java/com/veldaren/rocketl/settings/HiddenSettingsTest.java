/*
 * Robolectric test that opens HiddenSettings and checks that its text views show the version name,
 * version code and UUID from the App section of the core config. It then presses the copy button
 * for the name and checks that the same text lands on the clipboard.
 */
package com.veldaren.rocketl.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.rm.coreconfig.Config;
import com.veldaren.rocketl.LauncherApp;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsTest {

    @Test
    public void showsTheCoreConfigAndCopiesAValue() {
        HiddenSettings activity = Robolectric.buildActivity(HiddenSettings.class).setup().get();
        // Drains work posted during setup so the views are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Config.App app = LauncherApp.getCoreConfig(activity).getApp();

        TextView versionName = activity.findViewById(R.id.app_name_tv);
        // String.valueOf gives each config value the same text form the view shows, whatever its
        // type.
        assertEquals(String.valueOf(app.getVersionName()), versionName.getText().toString());
        assertEquals(String.valueOf(app.getVersionCode()),
                ((TextView) activity.findViewById(R.id.app_code_tv)).getText().toString());
        assertEquals(String.valueOf(app.getUuid()),
                ((TextView) activity.findViewById(R.id.uuid_tv)).getText().toString());

        activity.findViewById(R.id.app_name_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 0 of the primary clip is compared with the text on screen, so the test checks that
        // what is shown is what gets copied.
        assertEquals(versionName.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
