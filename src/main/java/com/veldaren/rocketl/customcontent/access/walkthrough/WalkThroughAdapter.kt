/*
 * Builds the walkthrough pages as plain views for a ViewPager. The count passed in sets both the
 * page count and which layout page 0 uses. With 1, the only page holds btn_finish. With 2, page 0
 * holds btn_next and page 1 is a setup page with two numbered steps and btn_start. Every page
 * button is wired to this adapter, whose onClick forwards the view to the listener given in the
 * constructor, so the activity tells actions apart by view id.
 */
package com.veldaren.rocketl.customcontent.access.walkthrough

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zaldario.sms.R

class WalkThroughAdapter(private val context: Context, private val indicatorCount: Int, private val onClickListener: View.OnClickListener) : PagerAdapter(), View.OnClickListener {

    /**
     * The page key returned by instantiateItem is the page view itself, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = indicatorCount

    override fun instantiateItem(container: View, position: Int): Any {
        val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val view = if (position == 0) {
            if (indicatorCount == 1) {
                (service as LayoutInflater).inflate(R.layout.layout_access_notification_walk_though_0, null).apply {
                    findViewById<Button>(R.id.btn_finish).setOnClickListener(this@WalkThroughAdapter)
                }
            } else {
                (service as LayoutInflater).inflate(R.layout.layout_access_notification_walk_though_1, null).apply {
                    findViewById<Button>(R.id.btn_next).setOnClickListener(this@WalkThroughAdapter)
                }
            }
        } else {
            (service as LayoutInflater).inflate(R.layout.layout_access_notification_walk_though_2, null).apply {
                val string1 = SpannableStringBuilder("1.").run {
                    // The span covers indices 0 to 2, exactly "1.". Exclusive on both ends, so the
                    // text appended next is not bold. run returns append's result, which is the
                    // same builder.
                    setSpan(StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(" Find \"My Simple Home\" and toggle notification permissions on.")
                }
                val string2 = SpannableStringBuilder("2.").run {
                    setSpan(StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(" Click on the \"Back\" Button to return to this page.")
                }
                findViewById<TextView>(R.id.access_notification_walkthrough_step_2).text = string1
                findViewById<TextView>(R.id.access_notification_walkthrough_step_3).text = string2
                findViewById<Button>(R.id.btn_start).setOnClickListener(this@WalkThroughAdapter)
            }
        }
        (container as ViewPager).addView(view)
        return view
    }

    /**
     * obj is the view that instantiateItem returned for this position, so the cast holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
            (container as ViewPager).removeView(obj as View)

    /**
     * Forwards the click unchanged, so the constructor's listener receives the page button itself.
     */
    override fun onClick(v: View) {
        onClickListener.onClick(v)
    }
}
