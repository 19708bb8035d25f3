/*
 * Shows a right-swipe panel that hosts the access notification feed fragment and a bottom
 * navigation of app categories. While it is built, it gets a view model scoped to the hosting
 * MainLauncher, inflates the layout, sizes the system bar spacers, puts the feed into
 * content_frame and starts observing category results. A category tap asks the view model for that
 * category's apps, and each list it posts opens a category dialog. The show and hide callbacks
 * decide when the feed is told that it is visible again.
 */
package com.veldaren.rocketl.customcontent.access

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.FacebookSdk
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.customcontent.RightSwipeContentView
import com.veldaren.rocketl.customcontent.access.domain.AccessCategory
import com.veldaren.rocketl.customcontent.access.notification.AccessNotificationFeedFragment
import com.veldaren.rocketl.search.SearchActivity
import com.veldaren.rocketl.util.DisplayCutoutSupport
import com.veldaren.rocketl.util.Utils
import kotlinx.android.synthetic.main.layout_access_notification_product_screen.view.*

/**
 * Right-swipe panel that hosts the access notification feed and the category navigation.
 */
class AccessNotificationPanelView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : RightSwipeContentView(context, attrs, defStyleAttr), View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    // Scoped to the MainLauncher activity through ViewModelProviders, so it outlives this view and
    // is shared with anything else that asks that activity for the same class.
    private lateinit var panelViewModel: AccessNotificationPanelViewModel
    // Kept in a field so that onDetachedFromWindow removes the same instance that init registered.
    private var categoryObserver: Observer<ArrayList<AccessCategory>>? = null
    // True only until the first onContentShown call, which logs a first-load event instead of
    // notifying the feed.
    private var firstLoad = true
    // Set by onContentHidden so that the next show notifies the feed.
    private var isHiddenBefore = false

    init {
        init(context)
    }

    /**
     * Handles event when content shown.
     *
     * @param force Notifies the feed even if the panel was not hidden before
     */
    override fun onContentShown(force: Boolean): Boolean {
        // After the first show, the feed is notified only if the panel was hidden since then or
        // the caller forces it. The flag is flipped, not cleared: a hide followed by a show goes
        // from true to false, while a forced show without a hide goes from false to true, so the
        // following show also notifies.
        if (!firstLoad) {
            if (isHiddenBefore || force) {
                getContentFragment("TAG_ACCESS_NOTIFICATION_FEED_FRAGMENT")?.let {
                    (it as AccessNotificationFeedFragment).onContentShown()
                }

                isHiddenBefore = !isHiddenBefore
            }
        } else {
            Utils.trackEvent("request_ad_set", context, "access_notification_first_load", false)
        }

        firstLoad = false
        Utils.trackEvent("app_impression", context, "access_notification_panel", false)
        return super.onContentShown(force)
    }

    override fun invalidate() {

    }

    override fun getCustomScreenId(): Long = -308L

    /**
     * Handles event when content hidden.
     */
    override fun onContentHidden(): Boolean {
        // Marks the hide so that the next onContentShown call reaches the feed fragment.
        isHiddenBefore = true
        return super.onContentHidden()
    }

    override fun getType(): String {
        return "access notification"
    }

    private fun init(context: Context) {
        // This cast and the later ones need the view to be built with a MainLauncher context. Any
        // other context throws ClassCastException here.
        panelViewModel = ViewModelProviders.of(context as MainLauncher,
            AccessNotificationPanelViewModelFactory(context)).get(AccessNotificationPanelViewModel::class.java)
        val layoutInflater = LayoutInflater.from(context)
        val layout: View = layoutInflater.inflate(R.layout.layout_access_notification_product_screen,
            this, true)
        initSystemUiView(layout)
        initNotificationFeed(AccessNotificationFeedFragment.newInstance())
        bnv_access.setOnNavigationItemSelectedListener(this)
        // Each list posted to categoryLiveData opens a new category dialog that holds the posted
        // apps.
        categoryObserver = object : Observer<ArrayList<AccessCategory>> {
            override fun onChanged(appList: ArrayList<AccessCategory>) {
                AccessNotificationCategoryDialog.newInstance(context.getString(R.string.access_category_people),
                    appList)
                    .show(context.supportFragmentManager, "TAG_ACCESS_NOTIFICATION_CATEGORY_DIALOG")
            }
        }

        // The activity is the lifecycle owner, so the observer stays registered after this view
        // detaches unless onDetachedFromWindow removes it.
        panelViewModel.categoryLiveData.observe(context as LifecycleOwner,
            categoryObserver as Observer<ArrayList<AccessCategory>>)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (categoryObserver != null) {
            panelViewModel.categoryLiveData.removeObserver(categoryObserver as Observer<ArrayList<AccessCategory>>)
        }
    }

    // Replaces whatever is in content_frame, using the tag that getContentFragment looks up.
    // commitAllowingStateLoss does not throw after the activity has saved its state, but the
    // change can then be lost on restore.
    private fun initNotificationFeed(feed: AccessNotificationFeedFragment) {
        (context as MainLauncher).supportFragmentManager.beginTransaction()
            .replace(com.veldaren.rocketl.R.id.content_frame, feed, "TAG_ACCESS_NOTIFICATION_FEED_FRAGMENT")
            .commitAllowingStateLoss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.veldaren.rocketl.R.id.btn_access_notification -> (context as MainLauncher).setUpNotificationListener()
        }
    }

    // Each category logs an event and requests that category's apps with the ids 1, 2 and 3. The
    // results come back through categoryLiveData to the observer set up in init.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.veldaren.rocketl.R.id.nav_access_search -> {
                ContextCompat.startActivity(context, Intent(context, SearchActivity::class.java), null)
            }
            com.veldaren.rocketl.R.id.nav_access_people -> {
                Utils.trackEvent("access_category_people_clicked", context)
                panelViewModel.getCategoryApps(context.packageManager, 1)
            }
            com.veldaren.rocketl.R.id.nav_access_social -> {
                Utils.trackEvent("access_category_social_clicked", context)
                panelViewModel.getCategoryApps(context.packageManager, 2)
            }
            com.veldaren.rocketl.R.id.nav_access_games -> {
                Utils.trackEvent("access_category_games_clicked", context)
                panelViewModel.getCategoryApps(context.packageManager, 3)
            }
        }
        // Returning false tells BottomNavigationView not to show the tapped item as selected.
        return false
    }

    // Sets the spacers to the system bar heights so the content sits between the status bar and
    // the navigation bar.
    private fun initSystemUiView(rootView: View) {
        v_status_bar.layoutParams = (v_status_bar.layoutParams as LinearLayout.LayoutParams).also {
            it.height = getSystemUiHeight("status_bar_height")
        }

        v_nav_bar.layoutParams = (v_nav_bar.layoutParams as LinearLayout.LayoutParams).also {
            it.height = getSystemUiHeight("navigation_bar_height")
        }

        DisplayCutoutSupport.checkNotch(rootView, v_status_bar)

        // On a device without on-screen navigation keys, the bottom spacer takes no space.
        if (!hasSoftwareKeys(context)) {
            v_nav_bar.visibility = View.GONE
        }
    }

    private fun getContentFragment(tag: String): Fragment? {
        return (context as MainLauncher).supportFragmentManager.findFragmentByTag(tag)
    }

    // getIdentifier returns 0 for a missing android dimen, so the height stays 0. For example, a
    // device with no navigation_bar_height resource gets a zero-height spacer.
    private fun getSystemUiHeight(name: String): Int {
        var result = 0
        val context = FacebookSdk.getApplicationContext()
        val resourceId = context.resources.getIdentifier(name, "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }

        return result
    }

    companion object

}
