/*
 * Shows a two-column grid of small GIF previews from the Tenor API, either trending ones or ones
 * matching the search box text, and passes a tapped GIF to the hosting activity. Typing is
 * debounced through a Handler: each edit cancels the pending runnable and reposts it 750 ms later,
 * and the runnable then calls getGifItems with the current text. Each fetch hides the grid, shows
 * a progress view, requests results, and downloads every preview as a file through Glide, keeping
 * only those under 500 KB. The grid appears once the download counter reaches the requested count
 * (20 for search, 30 for trending). Request or parsing errors show the error view instead.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zaldario.sms.R
import com.veldaren.rocketl.customcontent.sms.model.MmsAttachment
import com.tenor.android.core.network.ApiClient
import com.tenor.android.core.network.ApiService
import com.tenor.android.core.network.IApiClient
import com.tenor.android.core.response.impl.GifsResponse
import com.tenor.android.core.response.impl.TrendingGifResponse
import java.io.File
import java.util.Objects
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The host activity must implement CustomGIFFragmentListener. onAttach enforces this and stores
 * the host in callback, and onDetach clears it.
 */
class CustomGIFFragment : Fragment(), OnAttachmentListener {

    lateinit var gifRecycler : RecyclerView
    lateinit var gifAdapter : CustomGIFAdapter
    lateinit var trendingGifLabel : TextView
    lateinit var searchEditText : EditText
    lateinit var searchClearButton : ImageButton
    lateinit var progressIndicator : LinearLayout
    lateinit var errorIndicator : LinearLayout
    /**
     * Time in milliseconds of the latest search edit, set in afterTextChanged and compared by
     * inputFinishChecker.
     */
    var lastEditText: Long = 0

    /**
     * Set only inside the fragment, in onAttach and onDetach, and read by the adapter's click
     * handler.
     */
    var callback: CustomGIFFragmentListener? = null
        private set

    /**
     * Empty initial list handed to the adapter; fetched results are later passed in through
     * setGifItems.
     */
    private val gifList : ArrayList<CustomGIF> = ArrayList()

    /**
     * Implemented by the host activity to receive the GIF the user taps.
     */
    interface CustomGIFFragmentListener {
        fun notifyGifClicked(gif : CustomGIF)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        Timber.d("onCreateView")

        val root = inflater.inflate(R.layout.fragment_custom_gif_view, container, false)

        gifRecycler = root.findViewById(R.id.gifRecyclerView)
        gifAdapter = CustomGIFAdapter(root.context, gifList)
        trendingGifLabel = root.findViewById(R.id.trendingGifLabel)
        searchEditText = root.findViewById(R.id.searchEditText)
        searchClearButton = root.findViewById(R.id.searchClearButton)
        progressIndicator = root.findViewById(R.id.progressIndicator)
        errorIndicator = root.findViewById(R.id.errorIndicator)

        // The watcher is removed again in onDestroyView, so each created view registers it once.
        this@CustomGIFFragment.searchEditText.addTextChangedListener(searchWatcher)

        // Clearing the text goes through searchWatcher like typing does, so it hides the keyboard
        // and, after the delay, reloads trending GIFs because the text is blank.
        searchClearButton.setOnClickListener { this.searchEditText.setText("")  }

        gifRecycler.addItemDecoration(GridSpacingItemDecoration(2, 35, false))
        gifRecycler.layoutManager = GridLayoutManager(context, 2)
        gifRecycler.adapter = gifAdapter
        // Taps on a grid item are forwarded to the host through callback.
        gifAdapter.setGifListener(object: CustomGIFAdapter.GifClickListener{
            override fun onGifClicked(gif: CustomGIF) {
                callback!!.notifyGifClicked(gif)
            }
        })


        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Timber.d("onViewCreated")

        // Initial load with no search text takes the trending path, which is also the only place
        // that calls ApiClient.init.
        getGifItems(null)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the context.
            callback = context as CustomGIFFragmentListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement FragmentListener")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending inputFinishChecker so no fetch starts after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDetach() {
        super.onDetach()
        Timber.d("onDetach")
        callback = null
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
    }

    /**
     * Null or blank text such as "" or "  " selects trending and shows the trending label. Any
     * other text runs a keyword search with the label hidden.
     */
    private fun getGifItems(search : String?) {
        Timber.d("getGifItems")
        if (search.isNullOrBlank()) {
            trendingGifLabel.visibility = View.VISIBLE
            fetchTrendingGifItems()
        } else {
            trendingGifLabel.visibility = View.GONE
            fetchKeywordGifItems(search)
        }
    }

    /**
     * Returns its list at once while the async callbacks fill it later, and getGifItems ignores
     * the return value. The list and counter are local, so each search gets its own pair captured
     * by its callbacks.
     */
    private fun fetchKeywordGifItems(searchKeyword: String?): ArrayList<CustomGIF> {
        val liveGifs = ArrayList<CustomGIF>()
        var counter = 0
        try {
            val context = context
            if (context != null) {
                Timber.d("fetchKeywordGifItems() searching for gif items")

                // The grid and error view stay hidden and the progress view stays shown until the
                // callbacks finish.
                gifRecycler.visibility = View.GONE
                errorIndicator.visibility = View.GONE
                progressIndicator.visibility = View.VISIBLE

                // Asks for 20 results for the keyword. The 20 must match the counter check below
                // for the grid to be revealed.
                val gifSearchResponseCall = ApiClient
                        .getInstance(context)
                        .search(ApiClient
                                .getServiceIds(context), searchKeyword, 20, "")
                gifSearchResponseCall.enqueue(object : Callback<GifsResponse> {
                    override fun onResponse(call: Call<GifsResponse>, response: Response<GifsResponse>) {
                        try {
                            // A null body throws here and, like any parsing error, is caught below
                            // to show the error view.
                            val gifResponse = response.body()!!
                            for (liveGif in gifResponse.results) {
                                val title = liveGif.title
                                // Takes the GIF_TINY format of the first media entry as the
                                // preview URL.
                                val previewUrl = liveGif.getMedias()[0].get("GIF_TINY").url
                                val customLiveGif = CustomGIF(title, previewUrl)
                                Timber.d("tenor keyword gif for $searchKeyword -> ${customLiveGif.url}")
                                        // Glide refuses loads for a destroyed activity, so
                                        // previews are only requested while the host is alive. The
                                        // cast requires the context to be an Activity.
                                        if (!(context as Activity).isDestroyed) {
                                            Glide.with(context)
                                                    .asFile()
                                                    .load(customLiveGif.url)
                                                    .into(object: CustomTarget<File>(){
                                                        override fun onLoadCleared(placeholder: Drawable?) {}
                                                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                                            // Integer division floors the size: 511999 bytes
                                                            // gives 499 and is kept, while 512000 bytes gives
                                                            // 500 and is dropped.
                                                            val byteSize = resource.length()
                                                            val kiloByte = byteSize / 1024
                                                            if (kiloByte < 500) {
                                                                Timber.d("gif size approved ${customLiveGif.title} ${kiloByte}")
                                                                liveGifs.add(customLiveGif)
                                                            }
                                                            // The counter rises for every finished download,
                                                            // kept or not, so the grid appears after the 20th
                                                            // one. With 20 done and 3 oversized, 17 GIFs are
                                                            // shown.
                                                            counter += 1
                                                            if (counter == 20) {
                                                                gifAdapter.setGifItems(liveGifs)
                                                                gifAdapter.notifyDataSetChanged()
                                                                progressIndicator.visibility = View.GONE
                                                                // Search results get 40 px of top padding, while the
                                                                // trending path uses 0.
                                                                gifRecycler.setPadding(0, 40, 0 , 60)
                                                                (gifRecycler.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
                                                                gifRecycler.visibility = View.VISIBLE
                                                            }
                                                        }
                                                    })
                                        }
                            }
                        } catch (e: Exception) {
                            // Reached for a null body or missing media. Downloads that had already
                            // started still run their callbacks.
                            Timber.d("error $e")
                            progressIndicator.visibility = View.GONE
                            errorIndicator.visibility = View.VISIBLE
                        }
                    }

                    // Called when the request itself fails, for example on a network error.
                    override fun onFailure(call: Call<GifsResponse>, t: Throwable) {
                        Timber.d("onFailure $t")
                        progressIndicator.visibility = View.GONE
                        errorIndicator.visibility = View.VISIBLE
                    }

                })
            }
        } catch (e: Exception) {
            // Catches synchronous errors thrown while building or enqueuing the request.
            Timber.d("gif api error $e")
            progressIndicator.visibility = View.GONE
            errorIndicator.visibility = View.VISIBLE
        }
        return liveGifs
    }

    /**
     * Follows the same flow as fetchKeywordGifItems but for 30 trending results, and it
     * initializes ApiClient with an API key before requesting.
     */
    private fun fetchTrendingGifItems(): ArrayList<CustomGIF> {
        val liveGifs = ArrayList<CustomGIF>()

        var counter = 0

        try {
            val context = context
            if (context != null) {
                Timber.d("fetchTrendingGifItems() for trending gif items")

                gifRecycler.visibility = View.GONE
                errorIndicator.visibility = View.GONE
                progressIndicator.visibility = View.VISIBLE

                // ApiClient is initialized on every trending load. The keyword path only calls
                // getInstance.
                val builder = ApiService.Builder(context, IApiClient::class.java)
                builder.apiKey("YOUR_TENOR_API_KEY")
                ApiClient.init(context, builder)
                // Requests 30 results, matching the counter == 30 check that reveals the grid.
                ApiClient.getInstance(context)
                        .getTrending(ApiClient.getServiceIds(context), 30, "")
                        .enqueue(object : Callback<TrendingGifResponse> {

                            override fun onResponse(call: Call<TrendingGifResponse>, response: Response<TrendingGifResponse>) {
                                try {
                                    val trendingGifResponse = response.body()!!
                                    for (liveGif in trendingGifResponse.results) {
                                        val title = liveGif.title
                                        val previewUrl = liveGif.getMedias()[0].get("GIF_TINY").url
                                        val customLiveGif = CustomGIF(title, previewUrl)
                                        Timber.d("tenor trending gif ${customLiveGif.url}")
                                                // Checks the fragment's current context, while
                                                // Glide.with below uses the context captured when
                                                // the fetch began.
                                                if (!(this@CustomGIFFragment.context as Activity).isDestroyed) {
                                                    Glide.with(context)
                                                            .asFile()
                                                            .load(customLiveGif.url)
                                                            .into(object : CustomTarget<File>(){
                                                                override fun onLoadCleared(placeholder: Drawable?) {}
                                                                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                                                    val byteSize = resource.length()
                                                                    val kiloByte = byteSize / 1024
                                                                    if (kiloByte < 500) {
                                                                        Timber.d("gif size approved ${customLiveGif.title} ${kiloByte}")
                                                                        liveGifs.add(customLiveGif)
                                                                    }
                                                                    counter += 1
                                                                    // The grid appears after the 30th finished download.
                                                                    // For example, 30 done with 5 over the limit shows
                                                                    // 25 GIFs.
                                                                    if (counter == 30) {
                                                                        gifAdapter.setGifItems(liveGifs)
                                                                        gifAdapter.notifyDataSetChanged()
                                                                        progressIndicator.visibility = View.GONE
                                                                        gifRecycler.setPadding(0, 0, 0 , 60)
                                                                        (gifRecycler.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
                                                                        gifRecycler.visibility = View.VISIBLE
                                                                    }
                                                                }
                                                            })
                                                }
                                    }
                                } catch (e: Exception) {
                                    Timber.d("error $e")
                                    progressIndicator.visibility = View.GONE
                                    errorIndicator.visibility = View.VISIBLE
                                }
                            }

                            override fun onFailure(call: Call<TrendingGifResponse>, t: Throwable) {
                                Timber.d("tenor error $t")
                                progressIndicator.visibility = View.GONE
                                errorIndicator.visibility = View.VISIBLE
                            }

                        })
            }
        } catch (e: Exception) {
            Timber.d("gif api error $e")
            progressIndicator.visibility = View.GONE
            errorIndicator.visibility = View.VISIBLE
        }
        return liveGifs
    }

    /**
     * Debounces typing: onTextChanged cancels the pending check and afterTextChanged reposts it,
     * so only the last edit of a burst triggers a fetch.
     */
    private val searchWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            p0: CharSequence?,
            p1: Int,
            p2: Int,
            p3: Int
        ) {

        }

        override fun onTextChanged(
            p0: CharSequence?,
            p1: Int,
            p2: Int,
            p3: Int
        ) {
            // p3 is the number of characters just inserted. Zero means a deletion or a clear,
            // which hides the keyboard.
            if (p3 == 0) {
                closeSoftKeyboard()
            }
            //removes the previous delay
            handler.removeCallbacks(inputFinishChecker)
        }

        override fun afterTextChanged(p0: Editable?) {
            // Recorded before posting, so inputFinishChecker can compare against it.
            lastEditText = System.currentTimeMillis()
            handler.postDelayed(inputFinishChecker, delay)
        }
    }

    /**
     * Hides the keyboard using the clear button's window token. With no context, requireNonNull
     * throws a NullPointerException carrying the given message.
     */
    private fun closeSoftKeyboard() {
        val manager =
                if (context == null) null else context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        Objects.requireNonNull<InputMethodManager?>(manager, "null cannot be cast to non-null type android.view.inputmethod.InputMethodManager")
        manager!!.hideSoftInputFromWindow(searchClearButton.getWindowToken(), 0)
    }

    /**
     * Clearing the text triggers the watcher, which hides the keyboard and later reloads trending
     * GIFs.
     */
    fun resetSearchView() {
        searchEditText.setText("")
    }

    //Handler and Runnable to avoid multiple requests while the user is typing
    val delay = 750L
    /**
     * Bound to the looper of the thread that creates the fragment. onDestroy clears its queue.
     */
    val handler : Handler = Handler()

    /**
     * Runs delay ms after the last edit. The check passes once at least 250 ms have passed since
     * lastEditText: an edit at 10000 sets the threshold to 10250, and the post fires at about
     * 10750.
     */
    private val inputFinishChecker = Runnable {
        if (System.currentTimeMillis() > lastEditText + delay - 500) {
            getGifItems(searchEditText.text.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addTextChangedListener in onCreateView, so a recreated view does not get a
        // second watcher.
        searchEditText.removeTextChangedListener(searchWatcher)
    }

    /**
     * Both OnAttachmentListener callbacks are empty, so attachment events have no effect on this
     * fragment.
     */
    override fun onAttachmentSelected(fileName: String, contentType: String?, file: File, addSource: String) {
    }

    override fun onAttachmentRemoved(mmsAttachment: MmsAttachment) {
    }
}
