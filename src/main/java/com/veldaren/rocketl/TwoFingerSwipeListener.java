/*
 * Detects one- and two-finger swipes from raw touch events and reports a direction to an
 * OnSwipeEvent receiver. A down event records the start point, move events keep updating the end
 * point from the first pointer, and the release decides the swipe. A second finger going up ends a
 * two-finger gesture, which may be vertical or horizontal, while the last finger going up ends a
 * one-finger gesture, which is checked only vertically. The shared mode field keeps the final
 * finger-up of a two-finger gesture from also firing a one-finger swipe.
 */
package com.veldaren.rocketl;

import android.view.MotionEvent;
import android.view.View;

import timber.log.Timber;

public class TwoFingerSwipeListener implements View.OnTouchListener {

    /**
     * Travel in pixels that the dominant axis must exceed before a swipe is reported; a travel of
     * exactly 150 is not enough.
     */
    private static final int MIN_DISTANCE = 150;
    OnSwipeEvent onSwipeEvent;
    private float startY, startX;
    private float stopY, stopX;
    /**
     * 0 means no gesture in progress, 1 a single finger is down, 2 a second finger has joined.
     */
    private int mode = 0;

    public TwoFingerSwipeListener(OnSwipeEvent onSwipeEvent) {
        this.onSwipeEvent = onSwipeEvent;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch ((event.getActionMasked())) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                startY = event.getY(0);
                startX = event.getX(0);
                // Seeding the end point with the start point means a tap without any move gives
                // zero distance, so no swipe fires.
                stopY = startY;
                stopX = startX;
                Timber.i("One finger touch started at Y = %f", startY);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = 2;
                // The start point is taken again when the second finger lands, so any one-finger
                // travel before then is not counted toward the two-finger swipe.
                startY = event.getY(0);
                startX = event.getX(0);
                Timber.i("Two finger touch started at Y = %f", startY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Timber.i("Two finger touch finished at Y = %f", stopY);
                float verticalDistance = Math.abs(startY - stopY);
                float horizontalDistance = Math.abs(startX - stopX);
                // The larger axis wins, and a tie fires nothing. For example, start Y 500 and end
                // Y 300 with X moving 40 gives a vertical travel of 200, which is over 40 and over
                // 150; start Y is greater than end Y, so TOP is reported.
                if (verticalDistance > horizontalDistance && verticalDistance > MIN_DISTANCE) {
                    if (startY > stopY)
                        onSwipeEvent.onTwoFingerSwipe(OnSwipeEvent.TOP);
                    else
                        onSwipeEvent.onTwoFingerSwipe(OnSwipeEvent.BOTTOM);
                }
                if (horizontalDistance > verticalDistance && horizontalDistance > MIN_DISTANCE) {
                    if (startX > stopX)
                        onSwipeEvent.onTwoFingerSwipe(OnSwipeEvent.LEFT);
                    else
                        onSwipeEvent.onTwoFingerSwipe(OnSwipeEvent.RIGHT);
                }

                // Resetting the mode here stops the ACTION_UP of the remaining finger from being
                // read as a one-finger swipe.
                mode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                stopY = event.getY(0);
                stopX = event.getX(0);
                Timber.i("Swipe moved to Y = %f", stopY);
                return true;
            case MotionEvent.ACTION_UP:
                // This only holds when no second finger was involved, because a pointer-up has
                // already set the mode back to 0.
                if (mode == 1) {
                    Timber.i("One finger touch finished at Y = %f", stopY);
                    // Only vertical travel is considered for one finger, so horizontal one-finger
                    // drags are ignored.
                    float vDistance = Math.abs(startY - stopY);
                    float hDistance = Math.abs(startX - stopX);
                    if (vDistance > hDistance && vDistance > MIN_DISTANCE) {
                        if (startY > stopY)
                            onSwipeEvent.onOneFingerSwipe(OnSwipeEvent.TOP);
                        else
                            onSwipeEvent.onOneFingerSwipe(OnSwipeEvent.BOTTOM);
                    }
                    mode = 0;
                }
        }
        return false;
    }

    interface OnSwipeEvent {
        int TOP = 0;
        int BOTTOM = 1;
        int LEFT = 2;
        int RIGHT = 3;

        public boolean onTwoFingerSwipe(int direction);
        public boolean onOneFingerSwipe(int direction);
    }
}
