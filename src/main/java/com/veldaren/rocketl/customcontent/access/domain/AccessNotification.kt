/*
 * Groups the notification details posted by one package under an optional group key and parcels
 * them as one unit. The details list is written with writeList, which flattens each element
 * through its own writeToParcel. It is read back with readArrayList using the detail class's
 * loader, so those elements can be recreated.
 */
package com.veldaren.rocketl.customcontent.access.domain

import android.os.Parcel
import android.os.Parcelable

data class AccessNotification(
        val packageName: String,
        val group: String?,
        val detailList: MutableList<AcccessNotificationDetail>
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: package, group, then the detail list, which is
     * cast to a mutable list.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readArrayList(AcccessNotificationDetail::class.java.classLoader) as MutableList<AcccessNotificationDetail>
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeString(group)
        parcel.writeList(detailList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccessNotification> {
        override fun createFromParcel(parcel: Parcel): AccessNotification {
            return AccessNotification(parcel)
        }

        override fun newArray(size: Int): Array<AccessNotification?> {
            return arrayOfNulls(size)
        }
    }
}
