/*
 * Room database base class holding only a private database file name.
 */
package com.veldaren.rocketl.customcontent.coupons.database

import androidx.room.RoomDatabase

abstract class CouponDb : RoomDatabase() {
    companion object {
        private const val DATABASE_NAME = "coupon_db"
    }
}
