/*
 * Hosts a bottom sheet with a horizontal row of purchased and top emojis above a tabbed pager of
 * emoji pages. onCreateView opens the preferences, then onViewCreated builds the view model, the
 * recent row, the tabs and the sheet behaviour in that order, and finally expands the sheet. The
 * host drives the sheet afterwards through setEmojiIconClick, which stores isChecked and
 * replyBarHeight for handleBottomSheetBehavior to read.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_DRAGGING
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.sms.SmsPlacement
import com.veldaren.rocketl.customcontent.sms.model.MmsAttachment
import com.veldaren.rocketl.emojistore.EmojiViewModel
import com.veldaren.rocketl.emojistore.Injection
import com.veldaren.rocketl.emojistore.ui.EmojiAdapter
import com.veldaren.rocketl.emojistore.ui.EmojiFragment
import com.veldaren.rocketl.util.Utils
import timber.log.Timber
import java.io.File

class ChatEmojiContainerFragment : Fragment(),
    OnAttachmentListener {
    private var recentEmojisAdapter: EmojiAdapter? = null
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a listener
     * kept nowhere else could be collected and stop firing.
     */
    private var sharedPreferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private lateinit var recentEmojisLayoutManager: LinearLayoutManager
    private lateinit var emojiViewModel: EmojiViewModel
    lateinit var behavior: BottomSheetBehavior<LinearLayout>
    /**
     * Only the two-argument constructor assigns this, and the tab listeners read it for their tint
     * colours, so it must be set before a tab changes.
     */
    lateinit var ctx: Context
    var isChecked = false
    /**
     * Height in pixels of the host's reply bar, used both as the pager's bottom padding and as
     * part of the peek height.
     */
    var replyBarHeight = 0
    private lateinit var sharedPreferences: SharedPreferences

    constructor()

    fun setFrgMng(frgMng: FragmentManager) {
    }

    constructor(fm: FragmentManager, context: Context) {
        setFrgMng(fm)
        ctx = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("onCreateView")
        val view = inflater.inflate(R.layout.fragment_chat_emoji_container, container, false)
        // Must run before onViewCreated, because initEmojiRecyclerView registers a listener on
        // these preferences.
        sharedPreferences = context!!.getSharedPreferences("com.zaldario.sms.prefs", Context.MODE_PRIVATE)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated")
        emojiViewModel = ViewModelProviders.of(this, context?.let {
            Injection.provideViewModelFactory(
                it
            )
        }).get(EmojiViewModel::class.java)
        // The recent row needs the view model and preferences set above; handleBottomSheetBehavior
        // then runs on the sheet's layout state before the sheet is forced expanded.
        initEmojiRecyclerView()
        initTabLayout()

        behavior = BottomSheetBehavior.from(requireView().findViewById(com.veldaren.rocketl.R.id.bottom_sheet))
        handleBottomSheetBehavior()
        behavior.state = STATE_EXPANDED
    }


    override fun onAttachmentSelected(fileName: String, caption: String?, file: File, addSource: String) {

    }

    override fun onAttachmentRemoved(mmsAttachment: MmsAttachment) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.d("onDetach")
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
    }

    /**
     * Must be called after onViewCreated, since behavior is lateinit; it re-applies the sheet rule
     * with the new values and pads the pager bottom by the reply bar height.
     */
    fun setEmojiIconClick(isChecked: Boolean,replyBarHeight:Int) {
        this.isChecked = isChecked
        this.replyBarHeight = replyBarHeight
        handleBottomSheetBehavior()
        // The padding arguments are only evaluated once the pager is found, so a null view skips
        // the whole call and never reaches the !! operators.
        view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)?.setPadding(
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)?.paddingLeft!!,
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)!!.paddingTop,
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)!!.paddingRight,
            replyBarHeight
        )
        view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)?.requestLayout()
    }

    /**
     * Only the expanded and collapsed states act here; dragging, settling and any other state
     * leave the sheet as it is, though the callback below is still installed.
     */
    fun handleBottomSheetBehavior() {
        when (behavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                if (!isChecked) {
                    Timber.d("Was Expanded so Collapse")
                    behavior.state = STATE_COLLAPSED
                }
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                Timber.d("Collapsed")
                behavior.state = STATE_COLLAPSED
                if (isChecked) {
                    // Example: if 85 converts to 170 px and replyBarHeight is 120, the collapsed
                    // sheet peeks 290 px, covering the reply bar plus the exposed part of the
                    // sheet.
                    val expandFragmentHeightInPx = Utils.convertDpToPixels(85)
                    // Add here the amount of pixels used to display the fragment we want to expose
                    //in collapsed state.
                    var peekHeight =
                        replyBarHeight + expandFragmentHeightInPx

                    Timber.d("%s dpi (Reply bar height) + %s dpi (Expose fragment height)= %s dpi (Peek height)",replyBarHeight,expandFragmentHeightInPx,peekHeight)
                    behavior.peekHeight = peekHeight
                }
            }
        }
        // setBottomSheetCallback replaces any earlier callback, so repeated calls do not stack
        // listeners; collapse and expand are reported to analytics.
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> Timber.d("State Collapsed")
                        .also {
                            Utils.trackEvent("sms_chat_emoji_view_collapsed")
                        }
                    STATE_DRAGGING -> if ("SMSLauncher" == "SMSLiteLauncher") {
                        behavior.state = STATE_COLLAPSED
                    }
                    STATE_EXPANDED -> Timber.d("State Expanded").also {
                        Utils.trackEvent("sms_chat_emoji_view_expanded")
                        // context is null once the fragment is detached, in which case only the
                        // Utils event is sent.
                        context?.let { FirebaseAnalytics.getInstance(it).logEvent("sms_chat_emoji_view_expanded", null) }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun initEmojiRecyclerView() {
        Timber.d("initEmojiRecyclerView")
        recentEmojisAdapter = context?.let { EmojiAdapter(it, 1) }
        recentEmojisLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.recent_emoji_rv)
            .layoutManager = recentEmojisLayoutManager
        requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.recent_emoji_rv).adapter =
            recentEmojisAdapter
        // adapterDataObserver is declared below but is a property initialised at construction, so
        // it already exists when this runs from onViewCreated.
        recentEmojisAdapter?.registerAdapterDataObserver(adapterDataObserver)

        // Observing with the fragment as owner ties the subscription to its lifecycle. An empty or
        // null list hides only the label, a non-empty one shows label and row, and the list is
        // submitted either way.
        emojiViewModel.getPurchasedAndTopEmojis().observe(this,
            {
                Timber.d("observing emoji list size: " + it.size)
                if (it.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(com.veldaren.rocketl.R.id.recent_emoji_tv).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(com.veldaren.rocketl.R.id.recent_emoji_rv).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(com.veldaren.rocketl.R.id.recent_emoji_tv).visibility =
                        View.VISIBLE
                }

                recentEmojisAdapter?.submitList(it)
            })
        sharedPreferenceListener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == "pref_enable_iap") {
                    recentEmojisAdapter?.notifyDataSetChanged()
                }
            }
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceListener)
    }

    private val adapterDataObserver: RecyclerView.AdapterDataObserver =
        object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Only inserts at the front scroll the row back to its start, so items added there
                // are visible; inserts elsewhere keep the current scroll position.
                if (positionStart == 0) {
                    recentEmojisLayoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
        }

    private fun initTabLayout() {
        Timber.d("initTabLayout")
        // Uses the fragment manager this fragment was added through, not its child manager, for
        // the pager's pages; the !! throws if it is not yet associated with one.
        val adapter = ViewPagerAdapter(fragmentManager!!)
        if ("SMSLauncher" != "SMSLiteLauncher")
            adapter.addFragment(
                EmojiFragment.create(SmsPlacement.SMS_CHAT.location),
                "Your Emojis"
            )

        view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)?.setPadding(
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)?.paddingLeft!!,
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)!!.paddingTop,
            view?.findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)!!.paddingRight,
            replyBarHeight
        )
        requireView().findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager).adapter = adapter
        // setupWithViewPager builds one tab per adapter page, so tab 0 only exists when the
        // adapter has a page, hence the ?. before setIcon.
        requireView().findViewById<TabLayout>(com.veldaren.rocketl.R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(com.veldaren.rocketl.R.id.viewPager))

        requireView().findViewById<TabLayout>(com.veldaren.rocketl.R.id.tabLayout).getTabAt(0)?.setIcon(R.drawable.ic_blue_emoji)
        requireView().findViewById<TabLayout>(com.veldaren.rocketl.R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Keeps the pager in step with the tab and tints the icon; SRC_IN keeps the icon's
            // shape but replaces its colour.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                requireView().findViewById<ViewPager>(com.veldaren.rocketl.R.id.viewPager)
                    .setCurrentItem(requireView().findViewById<TabLayout>(com.veldaren.rocketl.R.id.tabLayout).selectedTabPosition)
                val color = ContextCompat.getColor(ctx,R.color.emoji_tab_selected)
                tab?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val color = ContextCompat.getColor(ctx,R.color.emoji_tab_diselected)
                tab?.icon?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult")
    }

    override fun onDestroy() {
        super.onDestroy()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener)
    }

    companion object {

    }
}
