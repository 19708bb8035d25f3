/*
 * Feeds synthetic MotionEvents into TwoFingerSwipeListener and records each reported swipe as
 * "one:" or "two:" plus the direction, in call order. Four gestures run in sequence: a one-finger
 * swipe up, a tap, a two-finger swipe right and a one-finger swipe down. The test expects exactly
 * three entries.
 */
package com.veldaren.rocketl;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoFingerSwipeListenerTest {
    private final List<String> swipes = new ArrayList<>();
    private final TwoFingerSwipeListener listener = new TwoFingerSwipeListener(new TwoFingerSwipeListener.OnSwipeEvent() {
        @Override
        public boolean onTwoFingerSwipe(int direction) {
            // List.add returns true, so each callback reports the swipe as handled.
            return swipes.add("two:" + direction);
        }

        @Override
        public boolean onOneFingerSwipe(int direction) {
            return swipes.add("one:" + direction);
        }
    });

    /**
     * xy packs one x, y pair per pointer; each pointer's id equals its index, and its tool type is
     * finger.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and
        // precision is 1. The view argument is null, so the listener is exercised without a view.
        listener.onTouch(null, MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static int pointer(int action, int index) {
        // Packs the pointer index above the action bits; for example, ACTION_POINTER_DOWN (5) with
        // index 1 gives 5 | 1 << 8 = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    @Test
    public void reportsOneAndTwoFingerSwipeDirectionsAndNoPhantomSwipeOnATap() {
        // y falls from 800 to 300, a 500 px move upward, expected as one:TOP.
        touch(MotionEvent.ACTION_DOWN, 200, 800);
        touch(MotionEvent.ACTION_MOVE, 210, 300);
        touch(MotionEvent.ACTION_UP, 210, 300);

        // Down and up at the same point: no entry may be recorded for this tap.
        touch(MotionEvent.ACTION_DOWN, 210, 800);
        touch(MotionEvent.ACTION_UP, 210, 800);

        // Both fingers move 350 px right and only 20 px down, expected as a single two:RIGHT and
        // not also as a one-finger swipe.
        touch(MotionEvent.ACTION_DOWN, 100, 500);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 100, 500, 200, 500);
        touch(MotionEvent.ACTION_MOVE, 450, 520, 550, 520);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 450, 520, 550, 520);
        touch(MotionEvent.ACTION_UP, 450, 520);

        // y rises by 500 px while x drifts 10 px, expected as one:BOTTOM.
        touch(MotionEvent.ACTION_DOWN, 400, 200);
        touch(MotionEvent.ACTION_MOVE, 390, 700);
        touch(MotionEvent.ACTION_UP, 390, 700);

        assertEquals(List.of("one:" + TwoFingerSwipeListener.OnSwipeEvent.TOP,
                "two:" + TwoFingerSwipeListener.OnSwipeEvent.RIGHT,
                "one:" + TwoFingerSwipeListener.OnSwipeEvent.BOTTOM), swipes);
    }
}
