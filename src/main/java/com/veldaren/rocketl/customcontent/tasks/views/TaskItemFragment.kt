/*
 * Shows the user's tasks in a RecyclerView, with drag to reorder, swipe to archive, a dialog to
 * add tasks and an optional sponsored ad above the list. The presenter is created in onCreate,
 * given this fragment as its view in onResume and released in onPause. The presenter reports back
 * through onTasksLoaded, onTasksUpdated, onTaskArchived and onTaskAdded, which turn into adapter
 * notifications and empty-state changes. For the ad, onTasksShown builds a manager and inflates
 * the ad layout, onAdFetched stores the result, and updateAdView fills the container and then
 * pushes the list below the header. Top margins and the status bar background are sized to the
 * status bar height once the views have been laid out.
 */
package com.veldaren.rocketl.customcontent.tasks.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.ads.AdManager
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.ads.AdpAdManager
import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.customcontent.reminders.ReminderRecyclerViewAdapter
import com.veldaren.rocketl.customcontent.tasks.ITaskView
import com.veldaren.rocketl.customcontent.tasks.TaskPresenterImpl
import com.veldaren.rocketl.customcontent.tasks.model.Task
import com.veldaren.rocketl.util.Utils

import timber.log.Timber

/**
 * A fragment representing a list of Items.
 *
 */
class TaskItemFragment : Fragment(), AdManager.AdCallback,
    ITaskView, AddTaskDialogFragment.OnAddTaskListener {
    private var adapter: ReminderRecyclerViewAdapter? = null
    /**
     * A new manager is made on each onTasksShown call and destroyed in onTasksHidden; updateAdView
     * shows an ad only when both this and adUnit are set.
     */
    private var adManager: AdManager? = null
    /**
     * Assigned in onCreateView, so onAdError and updateAdView must not run before the view exists.
     */
    private lateinit var adViewContainer: FrameLayout
    private var adUnit: AdUnit? = null
    /**
     * Holds the inflated sponsored layout until updateAdView replaces it with the wrapped view.
     */
    private var adView: View? = null
    lateinit var rootView: View
    /**
     * The parent from onCreateView, used only so the ad layout inflates with matching layout
     * params without being attached.
     */
    private var rootContainer: ViewGroup? = null

    /**
     * Set in onCreate, which runs before onViewCreated, where initRecyclerView hands it to the
     * adapter.
     */
    lateinit var presenter: TaskPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = TaskPresenterImpl(LauncherApp.application)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_taskitem_list, container, false)
        rootContainer = container

        adViewContainer = rootView.findViewById(R.id.task_ad_container) as FrameLayout

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view) {
            initRecyclerView()
            initAddButton()
        }

        Utils.trackEvent("task_list_shown", activity)
        // Posting defers the resize until the view is attached and its parent has assigned layout
        // params; the casts depend on the parent being a CollapsingToolbarLayout here and a
        // CoordinatorLayout below.
        requireView().findViewById<View>(R.id.v_fragment_email_tasks_statusbar_bg_primary).post {
            val statusBarBg: View? = requireView().findViewById(R.id.v_fragment_email_tasks_statusbar_bg_primary)
            statusBarBg?.let {
                val layoutParams = it.layoutParams as CollapsingToolbarLayout.LayoutParams
                layoutParams.height = Utilities.getStatusBarHeight(context)
                it.layoutParams = layoutParams
            }
        }

        requireView().findViewById<TextView>(R.id.emptyState).post {
            val emptyState: TextView? = requireView().findViewById(R.id.emptyState)
            emptyState?.let {
                val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.topMargin = Utilities.getStatusBarHeight(context)
                it.layoutParams = layoutParams
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_fragment_tasks_content_wrapper).post {
            val contentWrapper: LinearLayout? = requireView().findViewById(R.id.ll_fragment_tasks_content_wrapper)
            contentWrapper?.let {
                val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.topMargin = Utilities.getStatusBarHeight(context)
                it.layoutParams = layoutParams
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Callbacks can reach the fragment only between resume and pause, and the tasks are
        // reloaded on every resume.
        presenter.setView(this)
        presenter.fetchTasks()
    }

    override fun onPause() {
        super.onPause()
        presenter.setView(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    override fun onAdFetched(ad: AdUnit) {
        adUnit = ad
        updateAdView()
    }

    override fun onAdError(t: Throwable) {
        Timber.e("onAdError(): "+t)
        // Hides the container so a failed request leaves no blank space.
        adViewContainer.visibility = View.GONE
    }

    /**
     * Does nothing when no view has focus; the casts throw if the host is not an
     * AppCompatActivity.
     */
    fun showKeyboard() {
        val focus = (context as AppCompatActivity).currentFocus
        if (focus != null) {
            val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (keyboard != null){
                keyboard.toggleSoftInputFromWindow(
                    (context as AppCompatActivity).currentFocus!!.windowToken,
                    InputMethodManager.SHOW_FORCED, 0
                );
            }
        }
    }

    /**
     * Called from onDismiss with the dialog's view, whose window token identifies the window to
     * hide the keyboard from.
     */
    fun hideKeyboard(view: View) {
        val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (keyboard != null){keyboard.hideSoftInputFromWindow(view.windowToken,0)}
    }

    private fun initAddButton() {
        requireView().findViewById<FloatingActionButton>(R.id.addTaskButton).setOnClickListener {
            Utils.trackEvent("tasks_add_task_open_click", context)
            // Registering this fragment routes the dialog's onAddTask and onDismiss calls back
            // here.
            val dialog = AddTaskDialogFragment.create().also {
                it.setOnAddTaskListener(this)
            }
            dialog.show((context as AppCompatActivity).supportFragmentManager, "addTask")
            showKeyboard()
        }
    }

    /**
     * The presenter stores the text and then calls onTaskAdded to update the list.
     */
    override fun onAddTask(task: String) {
        Utils.trackEvent("tasks_add_task_create_click", context)
        presenter.addTask(task)
    }

    override fun onDismiss(view: View) {
        hideKeyboard(view)
    }

    private fun initRecyclerView() {
        with(requireView().findViewById<RecyclerView>(R.id.list)) {
            layoutManager = LinearLayoutManager(context)
             // Inside with, adapter resolves to the RecyclerView's own property, so this sets the
             // list's adapter, built on the presenter.
             adapter = TaskItemRecyclerViewAdapter(presenter)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // Dragging up or down reorders tasks; swiping toward start or end archives them.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                ItemTouchHelper.START or ItemTouchHelper.END
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    // The presenter reorders its data before the adapter is told, so rebinding
                    // reads the new order; dragging row 2 onto row 0 calls changePosition(2, 0)
                    // and then notifyItemMoved(2, 0).
                    val fromPosition = viewHolder.adapterPosition
                    val toPosition = target.adapterPosition
                    presenter.changePosition(fromPosition, toPosition)
                    this@with.adapter?.notifyItemMoved(fromPosition, toPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The adapter is not notified here; the row is removed when the presenter
                    // answers with onTaskArchived.
                    val swipedPosition = viewHolder.adapterPosition
                    presenter.archiveTask(swipedPosition)
                }
            }).attachToRecyclerView(this)
        }
    }

    /**
     * Every call builds a fresh manager and ad layout, but an ad is requested only when showAd is
     * true.
     */
    fun onTasksShown(showAd: Boolean) {
        val layoutInflater = LayoutInflater.from(context)
        adManager = AdpAdManager(requireContext(), Placement.TASK_TAB)
        adView = layoutInflater.inflate(R.layout.item_productivity_sponsored, rootContainer, false)
        if (showAd) {
            adManager?.getAd(this)
        }

    }

    /**
     * Keeps adUnit, so a later updateAdView still has the old unit but needs a new adView from
     * onTasksShown.
     */
    fun onTasksHidden() {
        adView = null
        adManager?.destroy()
    }

    private fun updateAdView() {
        // Copying the fields to locals lets the null check smart-cast them.
        val ad = adUnit
        val adManager = adManager
        if (ad != null && adManager != null) {
            adViewContainer.removeAllViews()
            adViewContainer.visibility = View.VISIBLE
            adView?.visibility = View.VISIBLE
            // Requires onTasksShown to have inflated adView first; the wrapped result becomes the
            // view added to the container.
            adView = ad.wrapView(adView!!.context, adView!!, adManager)
            adViewContainer.addView(adView)

            // A missing headline, subject or hotspot shows as empty text, and the hotspot is
            // parsed as HTML in legacy mode.
            adView?.findViewById<TextView>(R.id.prod_spon_sender)?.text = ad.headline ?: ""
            adView?.findViewById<TextView>(R.id.prod_spon_subject)?.text = ad.subject ?: ""
            adView?.findViewById<TextView>(R.id.prod_spon_hotspot)?.text = HtmlCompat.fromHtml(ad.hotspot ?: "",
                HtmlCompat.FROM_HTML_MODE_LEGACY)
            adView?.findViewById<Button>(R.id.prod_spon_cta)?.text = ad.callToAction
        } else {
            adViewContainer.visibility = View.GONE
            Timber.d("updateAdView(): adViewContainer visibility set to gone")
        }
        // This runs in both branches: after the next layout the list's top margin becomes the
        // content wrapper's height, so the list starts below the header and any ad. The listener
        // removes itself so it fires only once per call.
        val viewTreeObserver = requireView().findViewById<LinearLayout>(R.id.ll_fragment_tasks_content_wrapper).viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
                val layoutParams = recyclerView.layoutParams as CoordinatorLayout.LayoutParams
                layoutParams.topMargin = requireView().findViewById<LinearLayout>(R.id.ll_fragment_tasks_content_wrapper).height
                recyclerView.layoutParams = layoutParams
            }
        })
    }

    override fun onTasksLoaded(tasks: List<Task>) {
        // The empty state is visible only when there are no tasks, and the whole list is rebound.
        requireView().findViewById<TextView>(R.id.emptyState).visibility = if (tasks.isNotEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
    }

    override fun onTasksUpdated(position: Int) {

        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyItemChanged(position)
    }

    override fun onTaskArchived(originalPosition: Int) {
        // The empty state comes back once the adapter reports zero rows after the removal.
        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyItemRemoved(originalPosition)

        Utils.trackEvent("task_archived", activity)

        if (requireView().findViewById<RecyclerView>(R.id.list).adapter?.itemCount == 0){
            requireView().findViewById<TextView>(R.id.emptyState).visibility = View.VISIBLE
        }

        Snackbar.make(requireView().findViewById<RecyclerView>(R.id.list),"Task Archived", Snackbar.LENGTH_SHORT).show()
    }

    override fun onTaskAdded() {

        Utils.trackEvent("task_created", activity)

        // The insertion is reported at index 0, so the new row appears at the top of the list.
        requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyItemInserted(0)

        val emptyView = requireView().findViewById<TextView>(R.id.emptyState)
        // Hides the empty state once the first task exists.
        if (emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
        }

    }

    companion object
}
