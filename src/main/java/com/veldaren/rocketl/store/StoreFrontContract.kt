/*
 * Defines a store front as two lists, featured items and regular store items. Each list has its
 * own fetch, getter, and paired success and error callbacks on the View passed through setView.
 */
package com.veldaren.rocketl.store

import com.veldaren.rocketl.store.ui.StoreFeatureItem
import com.veldaren.rocketl.store.ui.StoreFrontItem

class StoreFrontContract {
    interface Presenter {
        fun fetchFeatureItems()
        fun fetchStoreItems()
        fun setView(view: View)
        fun getFeatureItems(): List<StoreFeatureItem>
        fun getStoreItems(): List<StoreFrontItem>
    }

    interface View {
        fun onFeaturedItemsFetched(items: List<StoreFeatureItem>)
        fun onFeaturedItemsError(error: Throwable)
        fun onStoreItemsFetched(items: List<StoreFrontItem>)
        fun onStoreItemsError(error: Throwable)
    }
}
