/*
 * Collects keyboard content from other apps and from Tenor. getPacks finds sticker packs by intent
 * action, and getStickers reads a pack's rows through an authority built from its package name,
 * then filters them by keyword prefix. getTenor sends an asynchronous trending or search request
 * and downloads each result with Glide. Only small files are appended, and they go into a list
 * that getTenor has already returned, so that list fills after the call ends.
 */
package elvatia.com.stickerlibrary.model

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tenor.android.core.model.impl.MediaCollection
import com.tenor.android.core.network.ApiClient
import com.tenor.android.core.network.ApiService
import com.tenor.android.core.network.IApiClient
import com.tenor.android.core.response.impl.GifsResponse
import com.tenor.android.core.response.impl.TrendingGifResponse

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object StickerUtil {
    private const val TENOR_KEY = "YOUR_TENOR_API_KEY"

    fun getStickers(context: Context, pack: StickerPack, keyword: String? = null): List<Sticker> {
        val uri = Uri.parse("content://${pack.pkg}.StickerContentProvider/${Sticker.TABLE_STICKERS}")
        var stickers: List<Sticker> = mutableListOf()

        var cursor: Cursor? = null
        var client: ContentProviderClient? = null
        try {
            client = context.contentResolver.acquireContentProviderClient(uri)
            cursor = client?.query(uri, null, null, null, null)
            while (cursor?.moveToNext() == true) {
                (stickers as MutableList<Sticker>).add(Sticker.fromCursor(cursor))
            }
        } finally {
            cursor?.close()
            client?.close()
        }

        // Keeps a sticker if at least one of its keywords starts with the given text,
        // case-sensitively. For example, "ca" keeps a sticker tagged "cat" but not one tagged
        // "Cat" or "scar". Stickers with null keywords are dropped.
        keyword?.let {
            stickers = stickers.filter { s -> s.keywords?.containsStartWith(keyword) ?: false }.toMutableList()
        }

        return stickers
    }

    fun getGiphys(context: Context, keyword: String? = null): List<Gif> {
        return mutableListOf()
    }

    // Results are added asynchronously as the Tenor requests and file downloads complete.
    fun getTenor(context: Context, keyword: String? = null): List<Gif> {
        var giphys = mutableListOf<Gif>()

        try {
            // The client is built and initialized with the API key on every call, before any
            // request is made.
            val serviceBuilder = ApiService.Builder(context, IApiClient::class.java)
            serviceBuilder.apiKey(TENOR_KEY)
            ApiClient.init(context, serviceBuilder)

            // A null or blank keyword requests trending GIFs with a limit of 30. Any other keyword
            // sends a search with a limit of 20.
            if (keyword.isNullOrBlank()) {
                ApiClient.getInstance(context)
                    .getTrending(ApiClient.getServiceIds(context), 30, "")
                    .enqueue(object : Callback<TrendingGifResponse> {
                        override fun onFailure(call: Call<TrendingGifResponse>, t: Throwable) {
                            t.toString()
                        }

                        override fun onResponse(call: Call<TrendingGifResponse>, response: Response<TrendingGifResponse>) {
                            try {
                                // A response without a body throws here. The catch below then ends
                                // processing of this response, and no items are added.
                                val s = response.body()!!
                                for (r in s.results) {
                                    // Each result contributes only the GIF_TINY variant of its
                                    // first media collection, paired with the result's title.
                                    val img = (r.medias[0] as MediaCollection).get("GIF_TINY")
                                    val tenor = Gif(img.url, r.title)
                                    val url = tenor.url
                                    // The context must be an Activity. Loads are skipped once it
                                    // is destroyed, because Glide cannot start a request for a
                                    // destroyed activity.
                                    if (!(context as Activity).isDestroyed)
                                        Glide.with(context as Activity)
                                            .asFile()
                                            .load(tenor.url)
                                            .into(object : SimpleTarget<File>() {
                                                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                                    // Integer division to kilobytes: 511,999 bytes gives
                                                    // 499 and the item is kept, while 512,000 bytes
                                                    // gives 500 and it is dropped. Items arrive in the
                                                    // order their downloads complete, not in result
                                                    // order.
                                                    val size = resource.length() / 1024
                                                    if (size < 500) { // need to filter kb size
                                                        val label = "${tenor.title!!} $size"
                                                        giphys.add(tenor)
                                                    }
                                                }
                                            })
                                }
                            } catch (e: Exception) {
                                e.toString()
                            }
                        }
                    })
            } else {
                // Search results get the same per-result handling as the trending branch above.
                ApiClient.getInstance(context).search(ApiClient.getServiceIds(context), keyword, 20, "")
                    .enqueue(object : Callback<GifsResponse> {
                        override fun onFailure(call: Call<GifsResponse>, t: Throwable) {
                            t.toString()
                        }

                        override fun onResponse(call: Call<GifsResponse>, response: Response<GifsResponse>) {
                            try {
                                val s = response.body()!!
                                for (r in s.results) {
                                    val img = (r.medias[0] as MediaCollection).get("GIF_TINY")
                                    val tenor = Gif(img.url, r.title)
                                    if (!(context as Activity).isDestroyed)
                                        Glide.with(context as Activity)
                                            .asFile()
                                            .load(tenor.url)
                                            .into(object : SimpleTarget<File>() {
                                                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                                    val size = resource.length() / 1024
                                                    if (size < 500) { // need to filter kb size
                                                        val label = "${tenor.title!!} $size"
                                                        giphys.add(tenor)
                                                    }
                                                }
                                            })
                                }
                            } catch (e: Exception) {
                                e.toString()
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            e.toString()
        }

        // Returned before the enqueued requests complete, so the list is normally empty here and
        // fills later as downloads finish.
        return giphys
    }

    /**
     * Returns true at the first element that starts with s. An empty array gives false, and an
     * empty s matches any element.
     */
    private fun Array<String>.containsStartWith(s: String): Boolean {
        this.forEach {
            if (it.startsWith(s)) {
                return true
            }
        }
        return false
    }

    // Query for all the content providers that implement the intent filter,
    // extract their information (label, icon, package name) and add them to the list.
    fun getPacks(context: Context): List<StickerPack> {
        val pm = context.packageManager
        val intent = Intent("com.elvatia.base.action.STICKERS_PROVIDER")
        // Each matching provider becomes one pack; with none installed, the list is empty.
        val providers = pm.queryIntentContentProviders(intent, 0)
        val packs = mutableListOf<StickerPack>()
        val iterator = providers.iterator()
        while (iterator.hasNext()) {
            val pkg = iterator.next()
            val name = pkg.loadLabel(pm).toString()
            val icon = pkg.loadIcon(pm)
            // getStickers uses this package name to build the provider authority.
            val packageName = pkg.providerInfo.packageName
            packs.add(StickerPack(name, packageName, icon))
        }
        return packs
    }
}
