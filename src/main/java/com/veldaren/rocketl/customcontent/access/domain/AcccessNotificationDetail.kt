/*
 * Holds one notification's package name, tap intent, title, text, custom view and post time, and
 * moves them through a Parcel. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them: string, PendingIntent, two strings, RemoteViews, long. Changing one
 * side without the other misaligns every later field.
 */
package com.veldaren.rocketl.customcontent.access.domain

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews

data class AcccessNotificationDetail(
        private val packageName: String,
        val contentIntent: PendingIntent?,
        val title: String?,
        val content: String?,
        val contentView: RemoteViews?,
        private val postTime: Long
): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(PendingIntent::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(RemoteViews::class.java.classLoader),
            parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        // writeParcelable records a null marker when there is no intent, so readParcelable on the
        // other side returns null instead of failing.
        parcel.writeParcelable(contentIntent, flags)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeParcelable(contentView, flags)
        parcel.writeLong(postTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it as the Parcelable.Creator static field when it rebuilds
     * instances.
     */
    companion object CREATOR: Parcelable.Creator<AcccessNotificationDetail> {
        override fun createFromParcel(parcel: Parcel): AcccessNotificationDetail {
            return AcccessNotificationDetail(parcel)
        }

        override fun newArray(size: Int): Array<AcccessNotificationDetail?> {
            return arrayOfNulls(size)
        }

    }
}
