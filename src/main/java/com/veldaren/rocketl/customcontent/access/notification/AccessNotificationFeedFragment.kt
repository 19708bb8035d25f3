/*
 * Shows the active notifications and an ad in a list, driven by a view model held at the activity
 * level. Once the view exists, the fragment gets the view model and connects the RecyclerView
 * adapter to the view model's ad manager. It then requests an ad and observes the notification and
 * ad live data, passing each update to the adapter. The clear-all button sends a local cancel
 * broadcast and shows a toast, and it is hidden whenever the notification list is empty. The ad
 * manager is cleared when the view is destroyed.
 */
package com.veldaren.rocketl.customcontent.access.notification

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.ads.AdUnit
import com.veldaren.rocketl.customcontent.access.AccessNotificationPanelViewModel
import com.veldaren.rocketl.customcontent.access.AccessNotificationPanelViewModelFactory
import com.veldaren.rocketl.customcontent.access.domain.AccessNotification
import com.veldaren.rocketl.views.adfeed.adapters.AccessNotificationAdapter

open class AccessNotificationFeedFragment : Fragment(), View.OnClickListener {
    private lateinit var notificationPanelAdapter: AccessNotificationAdapter
    private lateinit var panelViewModel: AccessNotificationPanelViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_access_notification_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the MainLauncher activity gives every fragment of that activity the same view
        // model instance, and the cast requires the host to be a MainLauncher.
        panelViewModel = ViewModelProviders.of((context as MainLauncher),
                AccessNotificationPanelViewModelFactory(requireContext()))
                .get(AccessNotificationPanelViewModel::class.java)

        // Must run after the view model is assigned, because the adapter takes its ad manager. It
        // must also run before the observers, whose callbacks feed the adapter.
        initRecyclerView()
        panelViewModel.getAd()
        panelViewModel.getActiveNotificationLiveData().observe(viewLifecycleOwner, Observer {
            // An empty list hides clear-all, and a list with one notification group makes it
            // visible again.
            if (it.isEmpty())
                requireView().findViewById<Button>(com.veldaren.rocketl.R.id.btn_clear_all).visibility = View.GONE
            else requireView().findViewById<Button>(com.veldaren.rocketl.R.id.btn_clear_all).visibility = View.VISIBLE
            updateNotificationList(it)
        })
        panelViewModel.getAdLiveData().observe(viewLifecycleOwner, Observer {
            updateAdContent(it)
        })


        requireView().findViewById<Button>(com.veldaren.rocketl.R.id.btn_clear_all).setOnClickListener(this)
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_notification).layoutManager = LinearLayoutManager(context)
        // A pool size of zero for view type -2 means holders of that type are never kept for
        // reuse.
        requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_notification).recycledViewPool.setMaxRecycledViews(-2, 0)
        notificationPanelAdapter = AccessNotificationAdapter(requireContext())
        notificationPanelAdapter.setAdManager(panelViewModel.getAdManager())
        // The fragment itself receives item clicks, so they are handled in onClick below.
        notificationPanelAdapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.rv_notification).adapter = notificationPanelAdapter
    }

    private fun updateNotificationList(list: ArrayList<AccessNotification>) {
        // Skips the update if live data arrives before the lateinit adapter exists.
        if (isAdapterInitialized())
            notificationPanelAdapter.updateDataSource(list)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passes the request to the host activity, which must be a MainLauncher.
            com.veldaren.rocketl.R.id.btn_access_notification -> (context as MainLauncher).setUpNotificationListener()
            R.id.btn_clear_all -> {
                // LocalBroadcastManager delivers this only inside the app process, to receivers
                // registered for this action, and the CANCEL_ALL extra is the command they act on.
                val intent = Intent("com.veldaren.rocketl.action.ACCESS_LISTENER")
                intent.putExtra("EXTRA_COMMAND", "CANCEL_ALL")
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                val t = Toast.makeText(context, R.string.access_notification_clear_message, Toast.LENGTH_SHORT)

                // Enlarges the toast's message text to 20sp before it is shown.
                val v: TextView = t.view.findViewById(android.R.id.message)
                v.textSize = 20f
                t.show()
            }
        }
    }

    private fun updateAdContent(adUnit: AdUnit) {
        if (isAdapterInitialized())
            notificationPanelAdapter.updateAddComponents(adUnit, panelViewModel.getAdManager())
    }

    override fun onDestroyView() {
        // onDestroyView can run when onViewCreated never assigned the view model, so the check
        // avoids touching an uninitialized lateinit.
        if (isViewModelInitialized())
           panelViewModel.clearAdManager()

        super.onDestroyView()
    }

    /**
     * Requests a new ad on demand, and does nothing before onViewCreated has assigned the view
     * model.
     */
    fun onContentShown() {
        if (isViewModelInitialized())
            panelViewModel.getAd()
    }

    private fun isViewModelInitialized(): Boolean {
        return ::panelViewModel.isInitialized
    }

    private fun isAdapterInitialized(): Boolean {
        return ::notificationPanelAdapter.isInitialized
    }

    companion object {
        /**
         * Attaches an empty arguments bundle, so no parameters are passed.
         */
        fun newInstance(): AccessNotificationFeedFragment {
            val args = Bundle()

            val fragment = AccessNotificationFeedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
