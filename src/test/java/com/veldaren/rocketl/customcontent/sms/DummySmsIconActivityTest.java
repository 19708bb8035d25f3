/*
 * Checks that creating the SMS icon activity forwards to the launcher's inbox and finishes at
 * once. Only create() is run, so everything the test asserts must already have happened in
 * onCreate.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veldaren.rocketl.MainLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DummySmsIconActivityTest {

    @Test
    public void opensTheInboxOfTheHomeScreenAndCloses() {
        DummySmsIconActivity activity = Robolectric.buildActivity(DummySmsIconActivity.class).create().get();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainLauncher.class.getName(), home.getComponent().getClassName());
        assertEquals("com.zaldario.sms.action.VIEW_SMS", home.getAction());
        // The activity is expected to finish itself after forwarding instead of staying on the
        // back stack.
        assertTrue(activity.isFinishing());
    }
}
