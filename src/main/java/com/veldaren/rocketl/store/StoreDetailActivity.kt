/*
 * Shows the detail page for one store item passed in the launching intent. bindViews fills in the
 * icon, the optional feature image, title, description, developer, screenshot strip and price.
 * Both price buttons open the item's store link through downloadApp. Taps on read more and
 * download are reported through Utils.trackEvent with the package name.
 */
package com.veldaren.rocketl.store

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zaldario.sms.R
import com.veldaren.rocketl.store.model.StoreItem
import com.veldaren.rocketl.store.ui.StoreScreenshotAdapter
import com.veldaren.rocketl.util.Utils
import me.drakeet.support.toast.ToastCompat

class StoreDetailActivity : AppCompatActivity() {

    private var storeItem: StoreItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_detail)

        val toolbar = findViewById<Toolbar>(R.id.storeDetailToolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // A missing intent, extras bundle or key all leave storeItem null.
        storeItem = intent?.extras?.getParcelable<StoreItem>("extra_store_item")
        if (storeItem == null) {
            ToastCompat.makeText(this, R.string.store_generic_error, Toast.LENGTH_SHORT).show()
            // finish() does not return from onCreate, so bindViews still runs and does nothing,
            // because its let block skips a null storeItem.
            finish()
        }

        bindViews()
    }

    private fun bindViews() {
        storeItem?.let { item ->
            Glide.with(this)
                    .load(item.iconUrl)
                    .into(findViewById<ImageView>(R.id.storeDetailIcon))

            // The feature container is hidden when there is no feature image URL, so no empty
            // space is left for it.
            findViewById<ConstraintLayout>(R.id.featureImageContainer).visibility = if (item.featuredImageUrl == null) View.GONE else View.VISIBLE
            item.featuredImageUrl?.let { featureUrl ->
                Glide.with(this)
                        .load(featureUrl)
                        .into(findViewById<ImageView>(R.id.featureImageImageView))
            }

            findViewById<Toolbar>(R.id.storeDetailToolbar).title = item.title

            findViewById<TextView>(R.id.storeDetailTitle).text = item.title
            // Newlines become <br> tags before HTML parsing, because HTML rendering collapses
            // plain line breaks.
            findViewById<TextView>(R.id.storeDetailDescription).text = Html.fromHtml(item.description.replace("\n", "<br>"))
            findViewById<TextView>(R.id.storeDetailDeveloper).text = item.developer
            findViewById<Button>(R.id.storeDetailDescriptionMoreButton).setOnClickListener { view ->
                val packageName = storeItem!!.packageName
                Utils.trackEvent("read_more_click", null, mapOf("detailed_package" to packageName), false)
                // Raising maxLines to 100 expands the text. INVISIBLE, unlike GONE, keeps the
                // button's space, so nearby views do not shift.
                findViewById<TextView>(R.id.storeDetailDescription).maxLines = 100
                view.visibility = View.INVISIBLE
            }

            // isEmpty is true for both null and empty text, so the !! below cannot fail.
            // Screenshots are comma separated, so "a.png,b.png" becomes two pages in a horizontal
            // list.
            if (!TextUtils.isEmpty(item.screenshots)) {
                val screenshotUrls = item.screenshots!!.split(",")
                val adapter = StoreScreenshotAdapter(this, screenshotUrls)
                val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                findViewById<RecyclerView>(R.id.appScreenshotsRecyclerView).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.appScreenshotsRecyclerView).adapter = adapter
            } else {
                findViewById<ConstraintLayout>(R.id.storeDetailScreenshotsContainer).visibility = View.GONE
            }

            // priceInCents holds cents as a Double: 199.0 shows as "$1.99", and exactly 0.0 shows
            // "Free".
            findViewById<Button>(R.id.storeDetailPricingButton).text = if (item.priceInCents == 0.0) "Free" else "$%.2f".format(item.priceInCents/100f)
            findViewById<Button>(R.id.storeDetailPricingButton).setOnClickListener { downloadApp() }

            // The same price, with a 199.0 example, reads "Download for $1.99".
            findViewById<Button>(R.id.bottomDownloadButton).text = if (item.priceInCents == 0.0) "Download" else "Download for $%.2f".format(item.priceInCents/100.toDouble())
            findViewById<Button>(R.id.bottomDownloadButton).setOnClickListener { downloadApp() }
        }
    }

    private fun downloadApp() {
        val packageName = storeItem!!.packageName
        Utils.trackEvent("download_click", null, mapOf("detailed_package" to packageName), false)
        // ACTION_VIEW lets the system pick the handler for the store URL; startActivity throws
        // ActivityNotFoundException if nothing can open it.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(storeItem?.playStoreUrl)
        startActivity(intent)
    }
}
