/*
 * Robolectric tests for WindowAlertManager and WindowAlertService. A transaction binds to the
 * service and calls onReady; alerts added inside it become overlay windows, tracked by id and
 * removed after their duration or by touch. Each test sets the overlay permission first; without
 * it the transaction fails with SecurityException and no service is started. bindableService
 * registers the real service's binder for binding, and overlayViews reads the window manager
 * shadow to see which alert views are showing.
 */
package com.veldaren.rocketl.windowalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowAlertManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * An alert view that records each listener call as a string, e.g. "dismissed:tap" or
     * "sticked:start", so a test can assert which calls came and in what order.
     */
    static class RecordingView extends FrameLayout implements WindowAlertService.OnWindowAlertDragListener {
        final List<String> calls = new ArrayList<>();

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public void onAlertSticked(WindowAlert alert, int gravity) {
            // Any gravity other than START is recorded as "end".
            calls.add("sticked:" + (gravity == Gravity.START ? "start" : "end"));
        }

        @Override
        public void onAlertDismissed(WindowAlert alert) {
            calls.add("dismissed:" + alert.getId());
        }
    }

    /** Lets Robolectric hand the real service's binder to bindService. */
    private WindowAlertService bindableService() {
        // Built through Robolectric so onCreate runs, and returned so tests can read its window
        // manager.
        WindowAlertService service = Robolectric.buildService(WindowAlertService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WindowAlertService.class), service.onBind(new Intent()));
        return service;
    }

    private List<View> overlayViews(WindowAlertService service) {
        // The service's own window manager is used, since the alert views are added through it.
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
    }

    /**
     * Runs the test body in onReady and turns any error into a test failure. The looper is idled
     * so the service connection and onReady arrive before this method returns.
     */
    private void inTransaction(Runnable onReady) {
        WindowAlertManager.getInstance().beginTransaction(new WindowAlertManager.WindowAlertTransaction() {
            @Override
            public void onReady() {
                onReady.run();
            }

            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutOverlayPermissionTheTransactionFails() {
        ShadowSettings.setCanDrawOverlays(false);
        List<Throwable> errors = new ArrayList<>();
        WindowAlertManager.getInstance().beginTransaction(new WindowAlertManager.WindowAlertTransaction() {
            @Override
            public void onReady() {
                throw new AssertionError("ready without permission");
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        });
        // The error arrives without any looper idle, as exactly one SecurityException.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof SecurityException);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void alertIsShownOnceAndLeavesAfterItsDuration() {
        ShadowSettings.setCanDrawOverlays(true);
        WindowAlertService service = bindableService();
        View view = new View(context);
        inTransaction(() -> {
            WindowAlertManager manager = WindowAlertManager.getInstance();
            // "steps" is added with a 5000 ms duration. In the next two lines, a second alert with
            // the same id is refused, and an optional alert with a new id is also refused while
            // this one shows.
            assertTrue(manager.addAlert(new WindowAlert.Builder(context, "steps").setDuration(5000).setView(view).build()));
            assertFalse(manager.addAlert(new WindowAlert.Builder(context, "steps").setView(new View(context)).build()));
            assertFalse(manager.addAlert(new WindowAlert.Builder(context, "other").setOptional(true).setView(new View(context)).build()));
        });
        // Only one overlay view, so the refused alerts added none.
        assertEquals(1, overlayViews(service).size());
        assertNotNull(WindowAlertManager.getInstance().getAlert("steps"));

        // After 5000 ms of looper time the duration ends: the view is removed and the id no longer
        // resolves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(overlayViews(service).isEmpty());
        assertNull(WindowAlertManager.getInstance().getAlert("steps"));
    }

    @Test
    public void tapDismissesAndDragSticksToTheNearerEdge() {
        ShadowSettings.setCanDrawOverlays(true);
        WindowAlertService service = bindableService();
        RecordingView tapped = new RecordingView(context);
        RecordingView dragged = new RecordingView(context);
        inTransaction(() -> {
            WindowAlertManager.getInstance().addAlert(new WindowAlert.Builder(context, "tap").setView(tapped).build());
            // "drag" is not optional, so it is added next to "tap". It is not dismissable, so it
            // stays after a touch, and it sits at 900,100, where the drag starts.
            WindowAlertManager.getInstance().addAlert(new WindowAlert.Builder(context, "drag")
                    .setOptional(false).setDismissable(false).setPosition(900, 100).setView(dragged).build());
        });

        // Touch events are built by hand and sent straight to the views; all use the same down
        // time t.
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, which dismisses this alert.
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tapped.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(List.of("dismissed:tap"), tapped.calls);

        // The drag moves from x 900 to x 100, ending nearer the start edge, so the alert sticks to
        // START and stays shown.
        dragged.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 100, 0));
        dragged.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        dragged.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(List.of("sticked:start"), dragged.calls);
        // Only the dragged view is left, since the tapped alert's view was removed.
        assertEquals(List.of(dragged), overlayViews(service));
    }
}
