/*
 * Robolectric tests for setting and using the lock screen. LockScreenSetActivity receives the
 * unlock type as an extra. enter types a code and its confirmation and presses save, after which a
 * valid code is stored through LockScreenCode and the lock is switched on in
 * SettingsItemPresenter. LockScreenService starts LockScreenActivity on screen-on broadcasts only
 * while the lock is enabled. That activity unlocks either by code or by an upward swipe.
 */
package com.veldaren.rocketl.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LockScreenSetActivity setActivity(String type) {
        Intent intent = new Intent(app, LockScreenSetActivity.class).putExtra("pref_unlock_type", type);
        return Robolectric.buildActivity(LockScreenSetActivity.class, intent).setup().get();
    }

    /**
     * Each call replaces both fields and saves again, so a test can try several codes on one
     * activity.
     */
    private static void enter(Activity activity, String code, String confirm) {
        ((EditText) activity.findViewById(R.id.lock_screen_set_code)).setText(code);
        ((EditText) activity.findViewById(R.id.lock_screen_set_confirm)).setText(confirm);
        activity.findViewById(R.id.lock_screen_set_save).performClick();
    }

    @Test
    public void savingAPinTurnsTheLockOnAndReturnsTheType() {
        LockScreenSetActivity activity = setActivity("PIN");
        enter(activity, "2580", "2580");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("PIN", shadowOf(activity).getResultIntent().getStringExtra("pref_unlock_type"));
        SettingsItemPresenter presenter = SettingsItemPresenter.getInstance(app);
        assertTrue(presenter.isLockscreenEnabled());
        assertEquals("PIN", presenter.getUnlockType());
        // Saving must also leave exactly one bound service connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The code is checked through matches: the saved 2580 passes and 0000 does not.
        assertTrue(LockScreenCode.matches(app, "2580"));
        assertFalse(LockScreenCode.matches(app, "0000"));
    }

    @Test
    public void shortMismatchedOrNonPatternCodesAreRefused() {
        LockScreenSetActivity activity = setActivity("Pattern");
        // Four refused tries: one too short, one with a mismatched confirmation, one containing 0,
        // and one repeating a digit. After all of them the activity stays open, shows the
        // pattern-invalid message, and the lock stays off.
        enter(activity, "123", "123");
        enter(activity, "1235", "1236");
        enter(activity, "1230", "1230");
        enter(activity, "1223", "1223");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.lock_screen_pattern_invalid),
                ((TextView) activity.findViewById(R.id.lock_screen_set_error)).getText().toString());
        assertFalse(SettingsItemPresenter.getInstance(app).isLockscreenEnabled());
    }

    @Test
    public void screenOnShowsTheLockScreenOnlyWhileItIsEnabled() {
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();

        // With the lock still disabled, screen-on must start no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the lock is enabled, the same broadcast must start LockScreenActivity.
        SettingsItemPresenter.getInstance(app).setLockScreenEnabled(true, "Swipe");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void lockScreenUnlocksWithTheCodeOrAnUpwardSwipe() {
        SettingsItemPresenter.getInstance(app).setLockScreenEnabled(true, "PIN");
        // The code is saved directly, without the set screen, before the lock activity starts.
        LockScreenCode.save(app, "4711");
        LockScreenActivity pinLock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ((EditText) pinLock.findViewById(R.id.lock_screen_code)).setText("1111");
        pinLock.findViewById(R.id.lock_screen_unlock).performClick();
        assertFalse(pinLock.isFinishing());
        ((EditText) pinLock.findViewById(R.id.lock_screen_code)).setText("4711");
        pinLock.findViewById(R.id.lock_screen_unlock).performClick();
        assertTrue(pinLock.isFinishing());

        SettingsItemPresenter.getInstance(app).setLockScreenEnabled(true, "Swipe");
        LockScreenActivity swipeLock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // The touch runs from y 900 to y 400 over 100 ms, a 500-pixel upward swipe on the root,
        // which must finish the activity.
        swipeLock.findViewById(R.id.lock_screen_root).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 900, 0));
        swipeLock.findViewById(R.id.lock_screen_root).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 400, 0));
        assertTrue(swipeLock.isFinishing());
    }
}
