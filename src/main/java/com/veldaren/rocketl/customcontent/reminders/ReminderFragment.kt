/*
 * Shows the presenter's reminders in a list, with an optional sponsored card above it, and lets
 * the user open NewTaskReminderActivity to add a reminder. The fragment registers itself as the
 * presenter's view only between onResume and onPause, and it fetches reminders again on every
 * resume. The ad path runs in this order: onRemindersShown builds an AdpAdManager and inflates the
 * card, getAd calls back into onAdFetched or onAdError, and updateAdView fills the card. After the
 * next layout pass, updateAdView sets the list's top margin to the height of the header. Several
 * header views are offset by the status bar height once they are laid out.
 */
package com.veldaren.rocketl.customcontent.reminders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.ads.AdpAdManager
import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.customcontent.tasks.ReminderPresenterImpl
import com.veldaren.rocketl.customcontent.tasks.model.Reminder
import com.veldaren.rocketl.util.Utils

import kotlinx.android.synthetic.main.fragment_taskreminder_list.view.*

import timber.log.Timber

class ReminderFragment : Fragment(), AdManager.AdCallback, IReminderView {

    /**
     * This is the parent passed to onCreateView. It is kept so that onRemindersShown can inflate
     * the ad card with matching layout params, and it stays null until onCreateView runs.
     */
    private var rootContainer: ViewGroup? = null
    private lateinit var adViewContainer: FrameLayout

    private var adapter: ReminderRecyclerViewAdapter? = null

    /**
     * These hold the last fetched ad and its manager. updateAdView shows the card only when both
     * are non-null.
     */
    private var adUnit: AdUnit? = null
    private var adView: View? = null
    private var adManager: AdManager? = null

    /**
     * The presenter is created in onCreate and owns the reminder list. The adapter reads
     * presenter.mReminders directly instead of keeping a copy.
     */
    lateinit var presenter: ReminderPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReminderPresenterImpl(LauncherApp.application)
    }

    override fun onCreateView(
            inflater: LayoutInflater, rootContainer: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        val view = inflater.inflate(R.layout.fragment_taskreminder_list, rootContainer, false)
        this.rootContainer = rootContainer

        adViewContainer = view.findViewById(R.id.rems_ad_container)
        // Set the adapter
        if(view is RecyclerView){
            with(view) {
                layoutManager = LinearLayoutManager(context)
                adapter = ReminderRecyclerViewAdapter(presenter)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initAddButton()
        Utils.trackEvent("reminder_list_shown", activity)
        // post defers the change until the view is attached, so its CollapsingToolbarLayout params
        // exist. The strip then takes the status bar height.
        requireView().v_fragment_email_reminders_statusbar_bg_primary.post {
            val layout: CollapsingToolbarLayout.LayoutParams =
                    requireView().v_fragment_email_reminders_statusbar_bg_primary.layoutParams as CollapsingToolbarLayout.LayoutParams
            layout.height = getStatusBarHeight()
            requireView().v_fragment_email_reminders_statusbar_bg_primary.layoutParams = layout
        }
        // The empty state and the content wrapper are pushed below the status bar in the same
        // deferred way.
        requireView().emptyState.post {
            val layout: CoordinatorLayout.LayoutParams =
                    requireView().emptyState.layoutParams as CoordinatorLayout.LayoutParams
            layout.topMargin = getStatusBarHeight()
            requireView().emptyState.layoutParams = layout
        }
        requireView().ll_fragment_reminders_content_wrapper.post {
            val layout: CoordinatorLayout.LayoutParams =
                    requireView().ll_fragment_reminders_content_wrapper.layoutParams as CoordinatorLayout.LayoutParams
            layout.topMargin = getStatusBarHeight()
            requireView().ll_fragment_reminders_content_wrapper.layoutParams = layout
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching the view only while resumed keeps presenter callbacks away from a paused
        // fragment. Refetching with null on each resume reloads the list after returning from the
        // add screen.
        presenter.setView(this)
        presenter.fetchReminders(null)
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        // Clearing the container releases the ad card views along with the destroyed view
        // hierarchy.
        adViewContainer.removeAllViews()
    }

    override fun onAdFetched(ad: AdUnit) {
        this.adUnit = ad
        updateAdView()
    }

    override fun onAdError(t: Throwable) {
        Timber.e("onAdError(): $t")
        // On a failed ad request the whole ad area collapses, and no retry is made here.
        adViewContainer.visibility = View.GONE
    }

    private fun initAddButton() {
        requireView().addReminderButton.setOnClickListener {
            startActivity(Intent(activity, NewTaskReminderActivity::class.java))
        }
    }

    private fun initRecyclerView() {
        with(requireView().list) {
            layoutManager = LinearLayoutManager(context)
            adapter = ReminderRecyclerViewAdapter(presenter)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Each call builds a new AdpAdManager and inflates a fresh card without attaching it. When
     * loadAd is false no request is sent, so the container stays as it was until an ad arrives.
     * This needs a context and a rootContainer, or the !! operators throw.
     */
    fun onRemindersShown(loadAd: Boolean) {
        val inflater = LayoutInflater.from(context)
        val context = context!!
        adManager = AdpAdManager(
                context,
                Placement.REMINDER_TAB
        )

        adView = inflater.inflate(R.layout.item_productivity_sponsored, rootContainer!!, false)
        if (loadAd) {
            adManager?.getAd(this)
        }
    }

    /**
     * Only the card and the manager's resources are released. The adUnit field keeps the last ad.
     */
    fun onRemindersHidden() {
        adView = null
        adManager?.destroy()
    }

    private fun updateAdView() {
        if (adUnit != null && adManager != null) {
            adViewContainer.removeAllViews()
            adViewContainer.visibility = View.VISIBLE
            adView?.visibility = View.VISIBLE
            // wrapView returns the view that is actually added. The text lookups below therefore
            // search the wrapped view.
            adView = adUnit!!.wrapView(adView!!.context, adView!!, adManager!!)
            adViewContainer.addView(adView)

            // Missing ad fields become empty text. The hotspot is parsed as HTML in legacy mode.
            adView?.findViewById<TextView>(R.id.prod_spon_sender)?.let { it.text = adUnit?.headline ?: "" }
            adView?.findViewById<TextView>(R.id.prod_spon_subject)?.let { it.text = adUnit?.subject ?: "" }
            adView?.findViewById<TextView>(R.id.prod_spon_hotspot)?.let { it ->
                it.text = HtmlCompat.fromHtml(adUnit?.hotspot?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
            adView?.findViewById<Button>(R.id.prod_spon_cta)?.let { it.text = adUnit?.callToAction }
        }
        else {
            adViewContainer.visibility = View.GONE
            Timber.d("updateAdView(): adViewContainer visibility set to gone")
        }
        // The listener removes itself on the first callback, so it runs once per updateAdView.
        // Whether or not an ad is shown, the list's top margin becomes the wrapper's measured
        // height; for example, a 240px wrapper gives a 240px margin, so the list starts below the
        // header.
        val vto = requireView().ll_fragment_reminders_content_wrapper.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                vto.removeOnGlobalLayoutListener(this)

                val layoutParams = requireView().list.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.topMargin = requireView().ll_fragment_reminders_content_wrapper.height
                requireView().list.layoutParams = layoutParams
            }
        })
    }

    override fun onRemindersLoaded(reminders: MutableList<Reminder>) {
        super.onRemindersLoaded(reminders)
        // The empty state is visible only when the presenter returned no reminders.
        requireView().emptyState.visibility = if (reminders.isNotEmpty()) View.GONE else View.VISIBLE
        requireView().list.adapter?.notifyDataSetChanged()
    }

    override fun onReminderAdded(taskReminder: Reminder) {
        super.onReminderAdded(taskReminder)
        // This signals an insertion at position 0, which matches the list only if the presenter
        // inserted the new reminder at the head of mReminders.
        requireView().list.adapter?.notifyItemInserted(0)
    }

    /**
     * The platform's status_bar_height dimen is looked up by name. If it is not found, the height
     * is 0 and the views above get no offset.
     */
    fun getStatusBarHeight(): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var height = 0
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        return height
    }

    companion object
}
