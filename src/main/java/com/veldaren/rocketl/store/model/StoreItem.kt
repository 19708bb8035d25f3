/*
 * Holds one store listing, which Gson fills through the serialized field names and screens pass to
 * each other as a Parcelable. writeToParcel and the Parcel constructor must use the same order:
 * first the eight constructor values, then packageName and itemType. category is never written to
 * the parcel, so a rebuilt item carries whatever category its class defines by default.
 */
package com.veldaren.rocketl.store.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.veldaren.rocketl.store.ui.StoreFrontItem

open class StoreItem : Parcelable, StoreFrontItem {

    @SerializedName("title") val title: String

    @SerializedName("description") val description: String

    @SerializedName("developer") val developer: String

    /**
     * Price in cents held as a Double. The adapters show 0.0 as "Free" and divide any other value
     * by 100, so 199.0 is shown as "$1.99".
     */
    @SerializedName("price_in_cents") val priceInCents: Double

    @SerializedName("play_store_url") val playStoreUrl: String

    @SerializedName("icon_url") val iconUrl: String

    @SerializedName("feature_image_url") val featuredImageUrl: String?

    @SerializedName("screenshots") val screenshots: String?

    @SerializedName("package_name") var packageName: String? = null

    /**
     * The "Application" default holds only for items built with the Kotlin constructor. The Parcel
     * constructor overwrites it with the stored value, which may be null.
     */
    @SerializedName("item_type") open var itemType: String? = "Application"

    @SerializedName("category") open val category: String = "Icon Pack"

    constructor(title: String, description: String, developer: String, priceInCents: Double,
                playStoreUrl: String, iconUrl: String, featuredImageUrl: String?, screenshots: String?) {
        this.title = title
        this.description = description
        this.developer = developer
        this.priceInCents = priceInCents
        this.playStoreUrl = playStoreUrl
        this.iconUrl = iconUrl
        this.featuredImageUrl = featuredImageUrl
        this.screenshots = screenshots
    }

    /**
     * Reads the values in the order writeToParcel wrote them. A null string falls back to an empty
     * string here, so a null featuredImageUrl comes back as "" rather than null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "") {
        // Reading these two after the delegated constructor keeps the parcel order intact, and it
        // replaces the itemType default.
        packageName = parcel.readString()
        itemType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(developer)
        parcel.writeDouble(priceInCents)
        parcel.writeString(playStoreUrl)
        parcel.writeString(iconUrl)
        parcel.writeString(featuredImageUrl)
        // A null screenshots value is stored as "", which matches the reader's fallback for this
        // slot.
        parcel.writeString(screenshots ?: "")
        parcel.writeString(packageName)
        parcel.writeString(itemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild StoreItem instances. newArray hands
     * back an array filled with nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<StoreItem> {
        override fun createFromParcel(parcel: Parcel): StoreItem {
            return StoreItem(parcel)
        }

        override fun newArray(size: Int): Array<StoreItem?> {
            return arrayOfNulls(size)
        }
    }
}
