/*
 * Loads the store front through StoreData on the io scheduler and delivers the results to the
 * attached view on the main thread. The latest results are kept in featureItems and storeItems.
 * Store items are grouped into category sections, and each section is a header, then its items,
 * then an ad placeholder. Subscriptions are registered through addDisposable with RxPresenter. If
 * no view is set, results are only stored.
 */
package com.veldaren.rocketl.store

import com.veldaren.rocketl.base.RxPresenter
import com.veldaren.rocketl.store.model.StoreItem
import com.veldaren.rocketl.store.ui.NativeAdItem
import com.veldaren.rocketl.store.ui.StoreFeatureItem
import com.veldaren.rocketl.store.ui.StoreFrontItem
import com.veldaren.rocketl.store.ui.StoreHeader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class StoreFrontPresenterImpl(private val data: StoreData) : RxPresenter(), StoreFrontContract.Presenter {

    private var view: StoreFrontContract.View? = null

    override val featureItems = mutableListOf<StoreFeatureItem>()
    override val storeItems = mutableListOf<StoreFrontItem>()

    fun getView(): StoreFrontContract.View? = view

    override fun setView(view: StoreFrontContract.View?) {
        this.view = view
    }

    override fun fetchFeatureItems() {
        addDisposable(data.fetchFeaturedItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ featuredAppList ->
                    featureItems.clear()
                    featureItems.addAll(featuredAppList)
                    view?.onFeaturedItemsFetched(featureItems)
                }, {
                    Timber.e(it)
                    view?.onFeaturedItemsError(it)
                }))
    }

    override fun fetchStoreItems() {
        // The grouping in map sits above subscribeOn and observeOn, so it runs on the io thread
        // together with the request.
        addDisposable(data.fetchItems("all")
                .map { items ->
                    val rawItemMap = mutableMapOf<String, MutableList<StoreItem>>()
                    items.forEach { app ->
                        if (app.category == null) return@forEach
                        var category = app.category.replace("_", " ")
                        // For example, "icon_packs" becomes "Icon packs": underscores turn into
                        // spaces and only the first letter is upper-cased.
                        category = category.capitalize()
                        if (!rawItemMap.containsKey(category)) {
                            rawItemMap[category] = mutableListOf()
                        }
                        rawItemMap[category]!!.add(app)
                    }

                    return@map rawItemMap
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rawItemMap ->
                    storeItems.clear()
                    rawItemMap.keys.forEach { header ->
                        storeItems.add(StoreHeader(header))
                        storeItems.addAll(rawItemMap[header]!!)
                        // An ad placeholder with empty fields closes each section.
                        storeItems.add(NativeAdItem("", "", "", 0.0, "", "", "", ""))
                    }
                    view?.onStoreItemsFetched(storeItems)
                }, {
                    Timber.e(it)
                    view?.onStoreItemsError(it)
                }))
    }
}
