/*
 * Hosts a swipe-refreshable, endlessly scrolling feed of content and ad items, built once the view
 * exists and torn down with it. initRecyclerView creates a FeedAdapter and an AdFeedPresenter and
 * hands both the same items list. Scrolling near the end asks the presenter for more, and the
 * presenter reports changes through the notifyAdapterOf callbacks, which are passed on to the
 * adapter by position. Pull-to-refresh reloads buzz words and resets paging, and clicking featured
 * content shows an interstitial if one has loaded.
 */
package com.veldaren.rocketl.customcontent.productivity.fallback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.veldaren.rocketl.R
import com.veldaren.rocketl.Utilities
import com.veldaren.rocketl.ads.AdmobInterstitialManager
import com.veldaren.rocketl.ads.FeaturedContent
import com.veldaren.rocketl.ads.Placement.OAUTH_FALLBACK
import com.veldaren.rocketl.views.EndlessRecyclerOnScrollListener
import com.veldaren.rocketl.views.SlowerRecyclerLayoutManager
import com.veldaren.rocketl.views.adfeed.adapters.FeedAdapter
import com.veldaren.rocketl.views.adfeed.interfaces.FeedItem
import com.veldaren.rocketl.views.adfeed.presenters.AdFeedPresenter
import timber.log.Timber

/**
 * This class represents the OauthFallback home screen which shows a News Feed blended with buzz words
 * and ads. It is scrollable feed.
 */
class OauthFallbackFragment: Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    FeedAdapter.OnFeaturedContentListener,
    AdFeedPresenter.AdFeedPresenterEvent {

    private lateinit var adMobInterstitialManager: AdmobInterstitialManager
    /**
     * The same list instance is passed to both the adapter and the presenter.
     */
    private var items: MutableList<FeedItem> = mutableListOf()
    /**
     * Nullable, so the ?. calls made through it do nothing once onDestroyView clears it.
     */
    private var adFeedPresenter: AdFeedPresenter? = null
    private lateinit var recyclerViewAdapter: FeedAdapter
    /**
     * Assigned only in initRecyclerView when the RecyclerView is found; onRefresh reads it, so a
     * refresh before that throws UninitializedPropertyAccessException.
     */
    private lateinit var endlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context!! throws if the fragment is not attached; onProductivityCustomContentViewShown
        // may replace this manager later.
        adMobInterstitialManager = AdmobInterstitialManager(context!!, OAUTH_FALLBACK)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.d("onCreateView(): OauthFallbackFragment")
        return inflater.inflate(com.zaldario.sms.R.layout.fragment_oauth_fallback,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scrolls back to position 0; the scroll listener in initRecyclerView decides when this
        // button is visible.
        view.findViewById<FloatingActionButton>(R.id.oauth_fallback_fabtotop)
            .setOnClickListener {
                view.findViewById<RecyclerView>(R.id.oauth_fallback_recyclerview)
                    .smoothScrollToPosition(0)
            }

        //set height of statusbar
        view.findViewById<View>(R.id.v_fragment_oauth_fallback_statusbar_bg)
            .post {
                // post defers the change until the view is laid out, so its layout params exist;
                // the cast throws ClassCastException unless the bar's parent is a RelativeLayout.
                view.findViewById<View>(R.id.v_fragment_oauth_fallback_statusbar_bg)
                    .layoutParams = (view.findViewById<View>(R.id.v_fragment_oauth_fallback_statusbar_bg)
                    .layoutParams as RelativeLayout.LayoutParams).apply {
                    height = Utilities.getStatusBarHeight(context)
                }
            }

        initRecyclerView()
    }

    override fun onDestroyView() {
        // The adapter is released and detached before super, while view!! is still non-null.
        recyclerViewAdapter.onDestroy()
        adFeedPresenter = null
        view!!.findViewById<RecyclerView>(R.id.oauth_fallback_recyclerview)
            .adapter = null
        super.onDestroyView()
    }

    private fun initRecyclerView(){
        val linearLayoutManger = SlowerRecyclerLayoutManager(context!!)
        view?.findViewById<SwipeRefreshLayout>(R.id.oauth_fallback_swipe_refresh)
            ?.setOnRefreshListener(this)
        view?.findViewById<RecyclerView>(R.id.oauth_fallback_recyclerview)
                ?.apply {
                    setHasFixedSize(true)
                    layoutManager = linearLayoutManger
                    // A pool size of 0 for view types 3 and 1 means views of those types are
                    // discarded rather than reused.
                    this.recycledViewPool.setMaxRecycledViews(3, 0)
                    this.recycledViewPool.setMaxRecycledViews(1, 0)
                    // Stops any running fling on finger down and up; returning false never claims
                    // the gesture, so child views still receive it.
                    addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                        override fun onInterceptTouchEvent(rv: RecyclerView, ev: MotionEvent): Boolean {
                            when(ev.action) {
                                MotionEvent.ACTION_DOWN -> {
                                    rv.stopScroll()
                                }

                                MotionEvent.ACTION_UP -> {
                                    rv.stopScroll()
                                }

                                else -> {
                                    //nth
                                }
                            }

                            return false
                        }

                        override fun onTouchEvent(rv: RecyclerView, ev: MotionEvent) {
                        }

                        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                        }

                    })

                    // Forwards page requests to the presenter and ignores the page number.
                    endlessRecyclerOnScrollListener = object: EndlessRecyclerOnScrollListener(linearLayoutManger) {
                        override fun onLoadMore(current_page: Int) {
                            adFeedPresenter?.onLoadMore()
                        }
                    }
                    addOnScrollListener(endlessRecyclerOnScrollListener)
                    addOnScrollListener(object: RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // canScrollVertically(-1) is true while content lies above, so the
                            // button shows only away from the top; it is checked on scroll-state
                            // changes, not on every offset.
                            if (view!!.findViewById<RecyclerView>(R.id.oauth_fallback_recyclerview)
                                    .canScrollVertically(-1)) {
                                view!!.findViewById<FloatingActionButton>(R.id.oauth_fallback_fabtotop)
                                    .show()
                            } else {
                                view!!.findViewById<FloatingActionButton>(R.id.oauth_fallback_fabtotop)
                                    .hide()
                            }
                        }
                    })

                    // The presenter is created after the adapter is set, so any callback it makes
                    // finds recyclerViewAdapter already initialized.
                    recyclerViewAdapter = FeedAdapter(activity!!, items, OAUTH_FALLBACK, this@OauthFallbackFragment)
                    this.adapter = recyclerViewAdapter

                    adFeedPresenter = AdFeedPresenter(OAUTH_FALLBACK, items,  this@OauthFallbackFragment)
                }
    }

    fun onProductivityCustomContentViewShown() {
        if (context != null) {
            // Replaces the manager only while attached; with no context the previous one is kept.
            adMobInterstitialManager = AdmobInterstitialManager(context!!, OAUTH_FALLBACK)
        }
    }

    override fun onFeaturedContentShown(featuredContent: FeaturedContent) {
        adFeedPresenter?.onFeaturedContentShown(featuredContent)
    }

    override fun onFeaturedContentClick() {
        //Handle an ad being clicked
        if (adMobInterstitialManager.isAdLoaded()) {
            adMobInterstitialManager.show()
        }
    }

    override fun onRefresh() {
        //reset the feed if refreshed
        adFeedPresenter?.loadBuzzWords()
        // Resetting lets the endless listener page from the start again; the spinner is cleared at
        // once, not when loading finishes.
        endlessRecyclerOnScrollListener.reset()
        view!!.findViewById<SwipeRefreshLayout>(R.id.oauth_fallback_swipe_refresh)
            .isRefreshing = false
    }

    override fun notifyAdapterOfChange(position: Int, items: List<FeedItem>) {
        // Like the other notify callbacks, this ignores the items argument and passes only
        // positions to the adapter.
        recyclerViewAdapter.notifyItemChangedSafe(position)
    }

    override fun notifyAdapterOfNewItem(position: Int, items: List<FeedItem>) {
        recyclerViewAdapter.notifyItemInserted(position)
    }

    override fun notifyAdapterOfRangeInserted(positionStart: Int, itemCount: Int, items: List<FeedItem>) {
        // For example, positionStart 10 and itemCount 5 mark rows 10 through 14 as new.
        recyclerViewAdapter.notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun notifyAdapterOfRemovedItem(position: Int, items: List<FeedItem>) {
        recyclerViewAdapter.notifyItemRemoved(position)
    }
}
