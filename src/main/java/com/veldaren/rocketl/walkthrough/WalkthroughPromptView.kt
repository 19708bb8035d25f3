package com.veldaren.rocketl.walkthrough

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * The view of one walkthrough step, filling the walkthrough's content area.
 */
class WalkthroughPromptView(context: Context, @LayoutRes layoutRes: Int) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
