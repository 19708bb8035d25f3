/*
 * Builds a swipe-in productivity panel where a bottom navigation bar drives a three-page
 * ViewPager: page 0 is the email inbox or an OAuth fallback page, page 1 is tasks and page 2 is
 * reminders. init runs on attach. It inflates the layout, sizes margins for the system bars and
 * wires tab clicks to the navTo methods, which move the pager and notify the page's fragment. The
 * inner adapter creates fragments lazily and stores them in this class's fragment fields, which
 * the shown, hidden and back callbacks then use. A stored "hasOAuthFailed" flag, written by
 * onOAuthFailed, makes later inits use the fallback page and label the first tab "Feed".
 */
package com.veldaren.rocketl.customcontent.email

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.R
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.customcontent.RightSwipeContentView
import com.veldaren.rocketl.customcontent.productivity.fallback.OauthFallbackFragment
import com.veldaren.rocketl.customcontent.reminders.ReminderFragment
import com.veldaren.rocketl.customcontent.tasks.views.TaskItemFragment
import com.veldaren.rocketl.experiments.ExperimentManager
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

/**
 * Acts as the inbox fragment's OAuth-failure listener, so a failed sign-in can swap page 0 for the
 * fallback page at runtime.
 */
class ProductivityCustomContentView(
        context: Context, attrs: AttributeSet?, defStyle: Int
) : RightSwipeContentView(context, attrs, defStyle), EmailInboxFragment.OnOAuthFailedListener {


    /**
     * Assigned only in init, so any method that reads it before the first attach throws for an
     * uninitialized lateinit.
     */
    private lateinit var customRootView: View
    /**
     * These four fields are filled by the adapter's getItem and stay null until the pager builds
     * that page, which is why every use goes through a safe call.
     */
    private var inboxFragment: EmailInboxFragment? = null
    private var oauthFallbackFragment: OauthFallbackFragment? = null
    private var tasksFragment: TaskItemFragment? = null
    private var remindersFragment: ReminderFragment? = null

    /**
     * True only between onContentShown and onContentHidden; tab clicks pass it to navToInbox, so
     * inbox ads refresh only while the panel is visible.
     */
    private var shouldShowAds = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        init(context)
    }

    // Back returns to the inbox tab instead of closing the content when another tab is selected
    override fun onBackPressed(): Boolean {
        val navigationView: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)

        // The !! throws if the layout has no bottom navigation view.
        if (navigationView!!.selectedItemId != R.id.prod_bottom_nav_inbox) {
            showInbox()
            return true
        }

        return super.onBackPressed()
    }

    internal fun init(context: Context) {
        val inflater = LayoutInflater.from(context)

        // Because attachToRoot is true, inflate returns this view itself, so customRootView
        // lookups search the whole panel.
        customRootView = inflater.inflate(com.zaldario.sms.R.layout.layout_productivity_custom_content, this, true)

        val preferences = PreferenceManager.getDefaultSharedPreferences(LauncherApp.application)
        // Written by onOAuthFailed; a value stored in an earlier session makes page 0 start as the
        // fallback page.
        val hasOauthFailed = preferences.getBoolean("hasOAuthFailed", false)

        val navigationView: BottomNavigationView = customRootView.findViewById(R.id.bn_productivity_custom_content)

        val viewPager: ViewPager = customRootView.findViewById(R.id.vp_productivity_custom_content)


        // Posting delays the margin work to a later pass of the main loop, after attachment, so
        // the layout params are in place. With software keys, if getBottomNavBarHeight gave 126
        // and convertDpToPixels(48) gave 144, the pager would end 270 px above the bottom and the
        // bar 144 px above it.
        navigationView.post {
            if (hasSoftwareKeys(context)) {
                val params: CoordinatorLayout.LayoutParams? = viewPager.layoutParams as CoordinatorLayout.LayoutParams
                params?.bottomMargin = Utilities.getBottomNavBarHeight(context) + Utils.convertDpToPixels(48)
                viewPager.layoutParams = params

                val navWouldBeParams: CoordinatorLayout.LayoutParams? = navigationView.layoutParams as CoordinatorLayout.LayoutParams
                navWouldBeParams?.bottomMargin = Utils.convertDpToPixels(48)
                navigationView.layoutParams = navWouldBeParams

                // The two background views are made visible only in the software-keys branch,
                // behind the raised bar.
                customRootView.findViewById<View>(R.id.v_productivity_custom_content_nav_bg_lower).visibility = View.VISIBLE
                customRootView.findViewById<View>(R.id.v_productivity_custom_content_nav_bg_higher).visibility = View.VISIBLE
            } else {
                val params: CoordinatorLayout.LayoutParams? = viewPager.layoutParams as CoordinatorLayout.LayoutParams
                params?.bottomMargin = Utilities.getBottomNavBarHeight(context)
                viewPager.layoutParams = params
            }
        }


        val view: View = customRootView.findViewById(R.id.v_productivity_custom_statusbar_bg)
        // Sizes the status bar background to the status bar height once layout params exist.
        view.post {
            val params: CoordinatorLayout.LayoutParams? = view.layoutParams as CoordinatorLayout.LayoutParams
            params?.height = Utilities.getStatusBarHeight(context)
            view.layoutParams = params
        }

        // All three views get the same 4 dp elevation, so the bar and its backgrounds cast
        // matching shadows.
        val shadowSize = Utils.convertDpToPixels(4)
        navigationView.elevation = shadowSize.toFloat()
        customRootView.findViewById<View>(R.id.v_productivity_custom_content_nav_bg_lower).elevation = shadowSize.toFloat()
        customRootView.findViewById<View>(R.id.v_productivity_custom_content_nav_bg_higher).elevation = shadowSize.toFloat()

        // Returning true for every item lets the tapped tab become selected; each branch logs a
        // click event and then moves to its page.
        navigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.prod_bottom_nav_inbox -> {
                    Utils.trackEvent("inbox_bttm_nav_inbox_clicked", context)
                    navToInbox(shouldShowAds)
                }
                R.id.prod_bottom_nav_tasks -> {
                    Utils.trackEvent("inbox_bttm_nav_tasks_clicked", context)
                    navToTasks(true)
                }
                R.id.prod_bottom_nav_reminders -> {
                    Utils.trackEvent("inbox_bttm_nav_reminders_clicked", context)
                    navToReminders(true)
                }
                else -> {
                }
            }

            true
        }

        // Throws if the context is not an AppCompatActivity, since getFragmentManager returns null
        // then.
        val fragmentManager = getFragmentManager()!!
        val pagerAdapter = ProductivityFragmentsStatePagerAdapter(fragmentManager)

        val experimentManager: ExperimentManager = LauncherAppState.getInstance().experimentManager
        // The experiment value is compared with the string "false", so the fallback page is used
        // only when the stored flag is set and the experiment returns exactly that text.
        if (hasOauthFailed && experimentManager.setEmailForceRequestOAuth() == false.toString()) {
            val menuItem: MenuItem = navigationView.menu.getItem(0)
            menuItem.title = "Feed"
            pagerAdapter.setShowSearch(true)
        }

        // With three pages and an offscreen limit of 2, every page stays within reach of the
        // current one, so scrolling alone does not destroy any page.
        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = 2
    }

    /**
     * Inbox moves with a smooth scroll, while tasks and reminders jump; here the flag only decides
     * whether ads refresh.
     */
    private fun navToInbox(animate: Boolean) {
        val viewPager: ViewPager? = customRootView.findViewById(R.id.vp_productivity_custom_content)
        viewPager!!.setCurrentItem(0, true)
        if (animate) {
            inboxFragment?.refreshAds()
        }
    }

    private fun navToTasks(animateAds: Boolean) {
        val viewPager: ViewPager? = customRootView.findViewById(R.id.vp_productivity_custom_content)
        viewPager!!.setCurrentItem(1, false)
        tasksFragment?.onTasksShown(animateAds)
    }

    private fun navToReminders(animateAds: Boolean) {
        val viewPager: ViewPager? = customRootView.findViewById(R.id.vp_productivity_custom_content)
        viewPager!!.setCurrentItem(2, false)
        remindersFragment?.onRemindersShown(animateAds)
    }

    /**
     * Used by back handling and onContentHidden: no ad refresh and no hiding of unread mail.
     */
    private fun showInbox() {
        showInbox(false, false)
    }

    fun showInbox(animate: Boolean, hideUnread: Boolean) {
        val navigationView: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)
        // Setting selectedItemId fires the selection listener, so the inbox click event and
        // navToInbox(shouldShowAds) run before the direct navToInbox(animate) below.
        navigationView!!.selectedItemId = R.id.prod_bottom_nav_inbox
        inboxFragment?.setFirstLoad(hideUnread)
        navToInbox(animate)
    }

    fun showTasks() {
        val navigationView: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)
        navigationView!!.selectedItemId = R.id.prod_bottom_nav_tasks
        navToTasks(false)
    }

    fun showReminders() {
        val navigationView: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)
        navigationView!!.selectedItemId = R.id.prod_bottom_nav_reminders
        navToReminders(false)
    }

    override
    /**
     * Forwards to the fragment found by the "email_inbox_fragment" tag in the activity's fragment
     * manager and does nothing when there is none.
     */
    fun invalidate() {
        getFragment()?.invalidate()
    }

    override
    fun onContentShown(animateAds: Boolean): Boolean {
        // Tells the current tab's fragment it is visible; on the inbox tab a null inboxFragment
        // means page 0 holds the fallback page, so that page is told instead.
        shouldShowAds = true

        val selectedNavItem: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)
        when (selectedNavItem!!.selectedItemId) {
            R.id.prod_bottom_nav_inbox -> {
                if (inboxFragment == null) {
                    oauthFallbackFragment?.onProductivityCustomContentViewShown()
                } else {
                    inboxFragment?.onInboxShown()
                }
            }
            R.id.prod_bottom_nav_tasks -> {
                tasksFragment?.onTasksShown(false)
            }
            R.id.prod_bottom_nav_reminders -> {
                remindersFragment?.onRemindersShown(false)
            }
        }

        return super.onContentShown(animateAds)
    }

    override
    fun onContentHidden(): Boolean {
        // Notifies the tasks or reminders fragment that it is hidden, then switches back to the
        // inbox tab so the panel reopens on the inbox.
        shouldShowAds = false

        val viewPager: ViewPager? = customRootView.findViewById(R.id.vp_productivity_custom_content)
        viewPager?.clearFocus()

        val selectedNavItem: BottomNavigationView? = customRootView.findViewById(R.id.bn_productivity_custom_content)
        if (selectedNavItem != null) {
            when (selectedNavItem.selectedItemId) {
                R.id.prod_bottom_nav_tasks -> {
                    tasksFragment?.onTasksHidden()
                }
                R.id.prod_bottom_nav_reminders -> {
                    remindersFragment?.onRemindersHidden()
                }
            }
            if (selectedNavItem.selectedItemId != R.id.prod_bottom_nav_inbox) {
                showInbox()
            }
        }

        return super.onContentHidden()
    }

    override
    /**
     * Passes the result to the inbox fragment first, then lets the base class handle it.
     */
    fun onActivityResult_2(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        inboxFragment?.onActivityResult(requestCode, resultCode, data)
        return super.onActivityResult_2(requestCode, resultCode, data)
    }

    fun chooseAccount(reauth: Boolean) {
        inboxFragment?.chooseAccount(reauth)
    }

    private fun getFragment(): EmailInboxFragment? {
        val activity = context as? AppCompatActivity
        if (activity != null) {
            val fragment = activity.supportFragmentManager.findFragmentByTag("email_inbox_fragment")
            return fragment as? EmailInboxFragment
        }
        return null
    }

    private fun getFragmentManager(): FragmentManager? {
        val activity = context as? AppCompatActivity
        if (activity != null) {
            return activity.supportFragmentManager
        }
        return null
    }

    override
    /**
     * Switches page 0 to the fallback: notifyDataSetChanged makes the pager ask getItemPosition,
     * which drops the inbox fragment. destroyItem then clears slot 0, and getItem(0) builds a
     * fallback page that it stores in oauthFallbackFragment.
     */
    fun onOAuthFailed() {
        Timber.d("oAuth: stuff onOAuthFailed")
        oauthFallbackFragment = OauthFallbackFragment()
        val viewPager: ViewPager = customRootView.findViewById(R.id.vp_productivity_custom_content)
        val adapter = viewPager.adapter as ProductivityFragmentsStatePagerAdapter
        adapter.setShowSearch(true)
        adapter.notifyDataSetChanged()

        val navigation: BottomNavigationView = customRootView.findViewById(R.id.bn_productivity_custom_content)
        val menu = navigation.menu
        val menuItem = menu.getItem(0)
        menuItem.title = "Feed"

        // Persists the failure, so the next init starts on the fallback page with the "Feed"
        // label.
        PreferenceManager.getDefaultSharedPreferences(LauncherApp.application).edit().putBoolean("hasOAuthFailed", true).apply()

        Utils.trackEvent("oauth_fallback_triggered", context)
        Crashlytics.log("OAuth fallback triggered")
    }


    inner class ProductivityFragmentsStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var showSearch = false
        /**
         * One slot per page; getCount returns this array's size, so the pager always has exactly
         * three pages.
         */
        private val registeredFragments: Array<Fragment?> = arrayOfNulls(3)

        fun setShowSearch(showSearch: Boolean) {
            this.showSearch = showSearch
        }

        override
        fun getItem(position: Int): Fragment {
            Timber.d("oAuth: stuff getItem")
            // A slot is filled only when empty, so a page keeps its fragment until destroyItem
            // clears the slot; positions outside 0..2 would throw for the array.
            if (registeredFragments[position] == null) {
                when (position) {
                    0 -> {
                        if (showSearch) {
                            registeredFragments[position] = OauthFallbackFragment()
                            oauthFallbackFragment = registeredFragments[position] as OauthFallbackFragment
                            // Nulling the inbox field makes onContentShown route to the fallback
                            // page.
                            inboxFragment = null
                        } else {
                            registeredFragments[position] = EmailInboxFragment()
                            inboxFragment = registeredFragments[position] as EmailInboxFragment
                            inboxFragment!!.setOnOAuthFailedListener(this@ProductivityCustomContentView)
                        }
                    }
                    1 -> {
                        registeredFragments[position] = TaskItemFragment()
                        tasksFragment = registeredFragments[position] as TaskItemFragment
                    }
                    2 -> {
                        registeredFragments[position] = ReminderFragment()
                        remindersFragment = registeredFragments[position] as ReminderFragment
                    }
                }
            }

            return registeredFragments[position]!!
        }

        // Drops the inbox page so the fallback page replaces it
        override
        fun getItemPosition(obj: Any): Int {
            if (obj is EmailInboxFragment && showSearch) {
                return POSITION_NONE
            }
            // Every other fragment keeps the base class's answer for its position.
            return super.getItemPosition(obj)
        }

        override
        fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Emptying the slot makes the next getItem for this position build a new fragment.
            registeredFragments[position] = null
            super.destroyItem(container, position, obj)
        }

        override
        fun getCount(): Int {
            return registeredFragments.size
        }
    }

    override
    fun getCustomScreenId(): Long {
        return -301L
    }

    override
    fun getType(): String {
        return "email"
    }

    companion object
}
