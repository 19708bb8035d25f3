/*
 * Halts any running scroll or fling of the RecyclerView whenever a finger goes down or lifts,
 * without consuming the touch.
 */
package com.veldaren.rocketl.customcontent.weather

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class MainRecyclerTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(recycler: RecyclerView, me: MotionEvent): Boolean {
        when (me.action) {
            MotionEvent.ACTION_DOWN -> recycler.stopScroll()
            MotionEvent.ACTION_UP -> recycler.stopScroll()
            else -> {
                //do nothing
            }
        }
        // Because interception is never claimed, RecyclerView never routes events to onTouchEvent
        // here, and item views get touches as usual.
        return false //allows the TouchEvents to still propagate through
    }

    override fun onTouchEvent(recycler: RecyclerView, me: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(boolean: Boolean) {}
}
