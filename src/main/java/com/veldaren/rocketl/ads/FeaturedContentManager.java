/*
 * Loads featured articles page by page for a paginated feed and reports each new page to a
 * listener. onMore cancels any earlier page request and waits for event parameters from Utils. It
 * then subscribes to an observable that runs a blocking HTTP GET on an IO thread and parses the
 * "Content" array into FeaturedContent objects. Back on the main thread it appends only unseen
 * items to the inherited items list and id set. The size of items is the skip offset of the next
 * request, so each request depends on earlier pages having been appended. callImpression
 * separately sends impression URLs through a shared asynchronous client.
 */
package com.veldaren.rocketl.ads;

import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.adfeed.presenters.PaginationFeedController;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class FeaturedContentManager extends PaginationFeedController<FeaturedContent> {

    /**
     * Page size, sent as count in every content request URL.
     */
    private static int ITEMS_COUNT = 4;
    private Disposable featuresDisposable;
    /**
     * Shared asynchronous client, used only for impression pings, so starting a ping does not
     * block the caller.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Impression responses and failures are both ignored, so a ping is sent once with no retry or
     * reporting.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            //do nothing
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            //do nothing
        }
    };


    @Override
    public void startFeed(OnPaginationListener<FeaturedContent> listener, String employer) {
        super.startFeed(listener, employer);
    }

    @Override
    public void onMore(OnPaginationListener<FeaturedContent> listener, String employer) {
        try {
            // Disposing the previous subscription means only the latest onMore call delivers a
            // page; an older result still in flight never reaches the listener.
            if (featuresDisposable != null && !featuresDisposable.isDisposed()) {
                featuresDisposable.dispose();
            }
            // The request is built only once the event parameters are ready, since they are
            // appended to the query string.
            Utils.getEventParams(true, new Utils.ParamsCallback() {
                        @Override
                        public void onReady(String eventParams) {
                            featuresDisposable = createObservable(eventParams, listener, employer).subscribe();
                        }
                    }

            );
        } catch (RejectedExecutionException | IllegalStateException e) {
            // If one of these exceptions escapes while starting, it is printed and no page is
            // requested for this call.
            e.printStackTrace();
        }
    }


    public void callImpression(FeaturedContent featuredContent) {
        String url = featuredContent.getImpressionUrl();

        // Skips a null URL, the text "null" in any letter case, and an empty string; the null test
        // comes first so the other calls cannot throw.
        if (url != null && !url.equalsIgnoreCase("null") && !url.isEmpty()){
            Timber.v("Calling Featured Content Impression For %s: %s", featuredContent.getContentId(), url);
            client.get(LauncherApp.application, url, responseHandler);
        }
    }

    /**
     * Returns a cold observable, so nothing is requested until onMore subscribes. It emits one
     * Optional, absent only if a later step throws.
     */
    private Observable<Optional<List<FeaturedContent>>> createObservable(String eventParams, OnPaginationListener<FeaturedContent> listener, String employer) {
        return Observable.fromCallable(new Callable<Optional<List<FeaturedContent>>>() {
            @Override
            public Optional<List<FeaturedContent>> call() throws Exception {
                final List<FeaturedContent> featured = new ArrayList<>();
                try {
                    // A synchronous client blocks this IO thread until the response is handled, so
                    // the featured list is filled before call returns.
                    AsyncHttpClient client = new SyncHttpClient();
                    RequestParams params = new RequestParams();
                    AsyncHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, String resp) {
                            try {
                                JSONObject jsonResponse = new JSONObject(resp);
                                JSONArray ads = jsonResponse.optJSONArray("Content");
                                if (ads != null) {
                                    // Each parsed item is added as it goes, so if one entry
                                    // throws, the items before it are still returned.
                                    for (int j = 0; j < ads.length(); j++) {
                                        JSONObject featuredObject = ads.getJSONObject(j);
                                        FeaturedContent featuredContent = new FeaturedContent(featuredObject);
                                        featured.add(featuredContent);
                                    }
                                }
                            } catch (Exception e) {
                                Timber.e(e, "onSuccess(): EXCEPTION -> %s", e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String rawJsonString, Throwable throwable) {
                            // The failure report is posted to the main looper instead of being
                            // sent from this IO thread.
                            Handler mainHandler = new Handler(LauncherApp.application.getMainLooper());

                            mainHandler.post(() -> {
                                Map<String, String> params = new HashMap<>();
                                if (throwable != null) {
                                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                                        params.put("error", throwable.getMessage());
                                    }
                                }
                                if (!TextUtils.isEmpty(rawJsonString)) {
                                    params.put("adpresponse", rawJsonString);
                                }
                                Utils.trackEvent("adp_content_failure", null, params, false);
                            });
                        }
                    };
                    // Runs the handler callbacks on the calling thread instead of posting them,
                    // which keeps parsing inside call.
                    responseHandler.setUseSynchronousMode(true);

                    // A sports launcher always uses the sports endpoint. Otherwise an employer
                    // that is neither null nor "default" selects the tagged endpoint with the
                    // employer as tag, and anything else uses the default featured endpoint. With
                    // four items already held, skip is 4 and the next four are requested.
                    String url;
                    if (LauncherUtils.isSportsLauncher()) {
                        url = "https://articles.scorehub.example/content/articles?"
                                + "count=" + ITEMS_COUNT
                                + "&skip=" + items.size()
                                + eventParams; //Sports Content Endpoint
                    } else {
                        if (employer != null && !employer.equals("default")) {
                            url = "https://api.feedhost.example/articletag?tags="
                                    + employer
                                    + "&count=" + ITEMS_COUNT
                                    + "&skip=" + items.size()
                                    + "&eventsource=com.zaldario.sms"
                                    + eventParams; //Tagged Articles Endpoint
                        } else {
                            url = "https://api.feedhost.example/content/featured?count=" + ITEMS_COUNT
                                    + "&skip=" + items.size()
                                    + eventParams; //Default Featured Content Endpoint
                        }
                    }

                    Timber.d("Featured Content URL: %s", url);
                    client.get(url, params, responseHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed request or parse still yields a present, possibly empty list.
                return Optional.of(featured);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnNext(featuredAds -> {
                    // Collects only the items that are new in this response, so the listener gets
                    // just the added page.
                    List<FeaturedContent> tempAdded = new ArrayList<>();
                    List<FeaturedContent> contentList = featuredAds.or(new ArrayList<>());

                    for (FeaturedContent ad : contentList) {
                        // Null entries and items whose content id is already in itemIdHashSet are
                        // dropped. For example, if the server returns ids A, B, C and A was loaded
                        // before, only B and C are added and reported.
                        if (ad != null
                                && !itemIdHashSet.contains(ad.getContentId())) {
                            tempAdded.add(ad);
                            items.add(ad);
                            itemIdHashSet.add(ad.getContentId());
                        }
                    }

                    // The listener is called even when nothing new was found, and then gets an
                    // empty list.
                    if (listener != null) {
                        listener.onMoreLoaded(tempAdded);
                    }
                })
                .onErrorReturn(throwable -> Optional.absent());
    }

}
