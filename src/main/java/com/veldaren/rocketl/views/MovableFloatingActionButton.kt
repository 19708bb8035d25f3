package com.veldaren.rocketl.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlin.math.max
import kotlin.math.min

import timber.log.Timber

/**
 * Has only the three-argument constructor, so it cannot be inflated from XML through the
 * two-argument path.
 */
class MovableFloatingActionButton(context: Context, attrs: AttributeSet, defStyle: Int) :
    FloatingActionButton(context, attrs, defStyle), View.OnTouchListener {

    // These values store the offset between the button position and the touch coordinates
    // to allow relative movement of the button, instead of jumping the button to the
    // touch event coordinates
    private var dX = 0f
    private var dY = 0f

    // These values store the raw coordinates of the motion event when the user first
    // touches down to allow us to determine how far the user has dragged their finger
    private var downRawX = 0f
    private var downRawY = 0f

    // The user's finger may slip a bit before they finish their "click" so we want to
    // make a small allowance for the button to shift positions as they interact, before
    // registering it as a click
    private val CLICK_DRAG_TOLERANCE = 10f

    init {
        init()
    }

    private fun init() {
        setOnTouchListener(this)
    }

    /**
     * DOWN and MOVE return true to keep receiving the gesture; UP returns false unless a click was
     * handled.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event!!.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Timber.d("ACTION_DOWN")

                downRawX = event.rawX
                downRawY = event.rawY
                // Storing the offset lets MOVE place the button at rawX + dX, so it does not jump
                // under the finger.
                dX = view!!.x - downRawX
                dY = view.y - downRawY

                return true // Consumed
            }
            MotionEvent.ACTION_UP -> {
                Timber.d("ACTION_UP")

                val upRawX = event.rawX
                val upRawY = event.rawY

                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                // Trigger click if the drag did not exceed our tolerance
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    // Within 10px on both axes the gesture counts as a tap; if performClick
                    // reports it handled, the snap-to-edge step is skipped.
                    if (performClick()) {
                        return true
                    }
                }

                val parent = view!!.parent as View

                var newY = view.y

                // A drop within 20px left of the parent's horizontal centre and within 15px of the
                // top hides the button; the snap animation below still runs.
                if (view.x >= (parent.width / 2) - 20 && view.x <= parent.width / 2 && view.y <= 15) { // Hide the FAB when it is dropped near the top centre of the parent
                    setVisibility(View.GONE)
                }

                // Set X coordinates
                val newX = if (view.x > parent.width / 2) { // If the FAB is more over the right side of the screen
                    // Send it to the right edge
                    max(0f, (parent.right - view.width).toFloat()) -
                            MARGIN.toFloat()
                } else { // If the FAB is more over the left side of the screen
                    // Send it to the left edge of the screen
                    min((parent.width - view.width).toFloat(), parent.left.toFloat()) +
                            MARGIN.toFloat()
                }

                // Set Y coordinates
                if (view.y + parent.top < 0) { // If the FAB is off the top edge of the screen
                    // Send it to the top
                    newY = (parent.top + MARGIN).toFloat()
                }
                // With MARGIN at 0, a button 50px tall at y 980 in a parent with bottom 1000 is
                // 30px past the edge and is moved to y 950.
                if (parent.bottom - view.y - view.height < 0) { // If the FAB is off the bottom edge of the screen
                    // Send it to the bottom
                    newY = (parent.bottom - view.height - MARGIN).toFloat()
                }

                // Set the FAB's new on-screen position
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(
                        400
                    )
                    .start()

                // Returning false after a drag lets the default handling see the UP event.
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // Get the width and height of the FAB
                val width = view!!.width
                val height = view.height

                // Get the parent dimensions
                val parent = view.parent as View
                val parentWidth = parent.width
                val parentHeight = parent.height

                // Set the X and Y coordinates to be either the farthest
                // dragged (on the X, Y axis), or the edge of the parent
                val newX =
                    min(
                        (parentWidth - width).toFloat(),
                        max(0f, event.rawX + dX)
                    )
                // Clamped to 0..(parentHeight - height); with parent 1000 and button 50, a drag to
                // 1200 stops at 950.
                val newY =
                    min(
                        (parentHeight - height).toFloat(),
                        max(0f, event.rawY + dY)
                    )

                // Set the New X, Y coordinates inside the view
                view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(
                        0
                    )
                    .start()

                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    companion object {
        /**
         * Zero means snapped positions sit flush against the parent's edges.
         */
        private const val MARGIN = 0
    }
}
