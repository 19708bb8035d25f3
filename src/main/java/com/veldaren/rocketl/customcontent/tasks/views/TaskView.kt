/*
 * An EditText with no background that shows a task's title, struck through when the task is
 * completed. Assigning task refreshes both the text and the strike-through, while assigning null
 * leaves the previous text on screen.
 */
package com.veldaren.rocketl.customcontent.tasks.views

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.EditText

import com.veldaren.rocketl.customcontent.tasks.model.Task

class TaskView : EditText {
    var task: Task? = null
        set(value) {
            field = value
            value?.let { task ->
                setText(task.title)
                // Only the strike-through bit is set or cleared, so any other paint flags on the
                // view keep their values.
                if (task.isCompleted) {
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundResource(android.R.color.transparent)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(android.R.color.transparent)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Moving the cursor to the end on focus lets the user keep typing after the existing title
        // instead of wherever the tap landed.
        if (focused) {
            setSelection(text.length)
        }
    }
}
