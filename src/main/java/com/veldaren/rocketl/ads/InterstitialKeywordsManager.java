/*
 * Keeps a process-wide cache of keyword ads fetched from the ad server and hands it to registered
 * listeners. fetchKeywords serves the cache while it is under five minutes old; otherwise loadADP
 * waits for event parameters from Utils and subscribes to an Observable. That Observable runs a
 * blocking HTTP GET on an io thread, parses display settings and ads from the JSON reply, then on
 * the main thread replaces the cache, stamps the refresh time and notifies listeners. Settings
 * sent by the server, such as colour palettes and term options, stay in fields across refreshes,
 * and removing the last listener disposes any fetch in flight.
 */
package com.veldaren.rocketl.ads;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.util.Utils;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class InterstitialKeywordsManager {

    /**
     * Listeners receive the shared cached list itself, so one that keeps the reference sees its
     * contents replaced on the next refresh.
     */
    public interface OnKeywordsLoadedListener {
        void onKeywordsLoaded(List<BuzzWordAd> ads);
    }

    /**
     * Created on the first getInstance call, with no synchronization around that check.
     */
    private static InterstitialKeywordsManager instance;

    private Map<Integer, Integer> adIdClickMap = new HashMap<>();
    private ArrayList<BuzzWordAd> buzzWordAds = new ArrayList<>();
    private List<OnKeywordsLoadedListener> listeners = new ArrayList<>();
    /**
     * System.nanoTime of the last completed fetch; it is null until the first one, which forces a
     * load.
     */
    private Long lastKeywordsRefresh;
    private String yahooTrendingCategory = "default";
    private int yahooTermsToRequest = 8;
    /**
     * Gates ad parsing and cache replacement: Ads are read and listeners notified only while this
     * is false.
     */
    private boolean shouldShowYahooTerms = false;
    private boolean shouldSortYahooTerms = true;
    private boolean shouldColorTerms = true;
    private String genericImpressionUrlFormat = null;
    private String genericClickUrlFormat = null;
    private Disposable buzzDisposable;

    /**
     * Colour palettes keep their last values when a response omits them or sends empty arrays.
     */
    private String[] sponsoredColors = null;
    private String[] organicColors = null;

    private InterstitialKeywordsManager() {

    }

    public static InterstitialKeywordsManager getInstance() {
        if (instance == null) {
            instance = new InterstitialKeywordsManager();
        }

        return instance;
    }

    public void fetchKeywords() {
        // Within the five-minute window, listeners get the cached list at once in registration
        // order, whereas a refresh notifies them later in reverse order.
        if (lastKeywordsRefresh == null || isBuzzExpired()) {
            loadADP();
        } else {
            for (int i = 0; i < listeners.size(); i += 1) {
                OnKeywordsLoadedListener l = listeners.get(i);
                if (l != null) {
                    l.onKeywordsLoaded(buzzWordAds);
                }
            }
        }
    }

    private void loadADP() {

        Timber.d("Buzz Feed has expired, refreshing...");

        try {
            // A fetch still in flight is disposed so that only the newest request can update the
            // cache.
            if (buzzDisposable != null && !buzzDisposable.isDisposed()) {
                buzzDisposable.dispose();
            }

            // The subscription starts only when Utils delivers the parameter string, which is
            // appended directly after the request path.
            Utils.getEventParams(false, new Utils.ParamsCallback() {
                @Override
                public void onReady(String appViewparams) {
                    buzzDisposable = getBuzzObservable(appViewparams)
                            .subscribe();
                }
            });

        } catch (RejectedExecutionException | IllegalStateException exception) {
            // If starting the fetch fails here, lastKeywordsRefresh stays unchanged, so the next
            // fetchKeywords tries again.
            exception.printStackTrace();
        }
    }

    private int getTextColor(BuzzWordAd ad) {
        // White text on dark backgrounds, near-black otherwise; bgColor must already be set when
        // this is called.
        return isColorDark(ad.bgColor) ? Color.WHITE : Color.parseColor("#222222");
    }

    private boolean isBuzzExpired() {

        // Example: a refresh stamped at time t and checked exactly 300 seconds later meets the
        // threshold and counts as expired.
        return (System.nanoTime() - lastKeywordsRefresh) >= TimeUnit.NANOSECONDS.convert(5, TimeUnit.MINUTES);
    }

    public boolean isColorDark(int color) {
        // Darkness is one minus the weighted luminance on a 0 to 1 scale: pure red gives 1 -
        // 76.2/255 ≈ 0.70 and grey 128 gives about 0.498, both dark, while white gives 0 and is
        // light. Darkness of 0.4 or more counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.4);
    }

    private Observable<Optional<List<BuzzWordAd>>> getBuzzObservable(final String params) {
        return Observable.fromCallable(new Callable<Optional<List<BuzzWordAd>>>() {
            @Override
            public Optional<List<BuzzWordAd>> call() throws Exception {
                // Filled inside the synchronous response handler; it stays empty or partial when
                // the request or parsing fails, and even then it replaces the cache.
                List<BuzzWordAd> localList=new ArrayList<>();
                try {

                    SyncHttpClient client = new SyncHttpClient();
                    RequestParams traffic;
                    TextHttpResponseHandler responseHandler;

                    traffic = new RequestParams();

                    responseHandler = new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            try {
                                JSONObject respObj = new JSONObject(res);

                                JSONObject searchBuzzJSON = respObj.optJSONObject("SearchBuzz");
                                // Each opt call falls back to the field's current value, so a key
                                // missing from the reply keeps the previous server setting.
                                if (searchBuzzJSON != null) {
                                    yahooTrendingCategory = searchBuzzJSON.optString("TrendingCategory", yahooTrendingCategory);
                                    shouldColorTerms = searchBuzzJSON.optBoolean("Colorize", shouldColorTerms);
                                    shouldSortYahooTerms = searchBuzzJSON.optBoolean("Reorder", shouldSortYahooTerms);
                                    yahooTermsToRequest = searchBuzzJSON.optInt("TermCount", yahooTermsToRequest);
                                    genericClickUrlFormat = searchBuzzJSON.optString("ClickUrl", genericClickUrlFormat);

                                    // optString turns a JSON null into the text "null", which is
                                    // mapped back to a real null here and for the impression
                                    // format below.
                                    if ("null".equals(genericClickUrlFormat)) {
                                        genericClickUrlFormat = null;
                                    }
                                    genericImpressionUrlFormat = searchBuzzJSON.optString("ImpressionUrl", genericImpressionUrlFormat);

                                    if ("null".equals(genericImpressionUrlFormat)) {
                                        genericImpressionUrlFormat = null;
                                    }

                                    JSONArray organicColorJSONArray = searchBuzzJSON.optJSONArray("OrganicColors");
                                    // Only a non-empty array replaces the palette; a shorter array
                                    // replaces it entirely and is not merged.
                                    if (organicColorJSONArray != null && organicColorJSONArray.length() != 0) {
                                        organicColors = new String[organicColorJSONArray.length()];

                                        for (int colorIndex = 0; colorIndex < organicColorJSONArray.length(); colorIndex += 1) {
                                            organicColors[colorIndex] = organicColorJSONArray.getString(colorIndex);
                                        }
                                    }

                                    JSONArray sponsoredColorJSONArray = searchBuzzJSON.optJSONArray("SponsoredColors");

                                    if (sponsoredColorJSONArray != null && sponsoredColorJSONArray.length() != 0) {
                                        sponsoredColors = new String[sponsoredColorJSONArray.length()];

                                        for (int colorIndex = 0; colorIndex < sponsoredColorJSONArray.length(); colorIndex += 1) {
                                            sponsoredColors[colorIndex] = sponsoredColorJSONArray.getString(colorIndex);
                                        }
                                    }
                                }

                                if (!shouldShowYahooTerms) {

                                    JSONArray ads = respObj.optJSONArray("Ads");
                                    if (ads != null) {

                                        for (int i = 0; i < ads.length(); i += 1) {

                                            // A JSONException here jumps to the outer catch, which
                                            // ends the loop but keeps the ads already added.
                                            JSONObject jsonObject = ads.getJSONObject(i);
                                            BuzzWordAd ad = new BuzzWordAd(jsonObject);

                                            if (shouldColorTerms) {
                                                if (ad.isSponsored && sponsoredColors != null && sponsoredColors.length != 0) {
                                                    // Colours cycle by position among all ads, not per
                                                    // kind: with three sponsored colours, a sponsored ad
                                                    // at index 4 takes sponsoredColors[1].
                                                    int colorIndex = i % sponsoredColors.length;

                                                    // A colour string that does not parse leaves the
                                                    // ad's existing colours in place.
                                                    try {
                                                        ad.bgColor = Color.parseColor(sponsoredColors[colorIndex]);
                                                        ad.textColor = getTextColor(ad);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                else if (organicColors != null && organicColors.length != 0) {
                                                    int colorIndex = i % organicColors.length;

                                                    try {
                                                        ad.bgColor = Color.parseColor(organicColors[colorIndex]);
                                                        ad.textColor = getTextColor(ad);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }

                                            // The colour added to both tracking URLs is ARGB hex,
                                            // for example ffff0000 for opaque red, or the text
                                            // null when no colour was set.
                                            String colorStr = ad.bgColor != null ? Integer.toHexString(ad.bgColor) : "null";

                                            ad.impressionUrl = Uri.parse(ad.impressionUrl).buildUpon().appendQueryParameter("color", colorStr).toString();
                                            ad.clickUrl = Uri.parse(ad.clickUrl).buildUpon().appendQueryParameter("color", colorStr).toString();

                                            localList.add(ad);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Parsing failures are reported from this worker thread, while
                                // onFailure posts its report to the main looper.
                                e.printStackTrace();
                                Map<String, String> params = new HashMap<>();

                                params.put("error", e.getMessage());
                                Utils.trackEvent("adp_buzz_failure", LauncherApp.application, null, params, false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, final String res, final Throwable t) {

                            Timber.d("FAIL! With Response: " + res);

                            Looper mainLooper = LauncherApp.application.getMainLooper();
                            Handler h = new Handler(mainLooper);
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> params = new HashMap<>();

                                    if (t != null && !TextUtils.isEmpty(t.getMessage()))
                                        params.put("error", t.getMessage());

                                    if (!TextUtils.isEmpty(res))
                                        params.put("adpresponse", res);

                                    Utils.trackEvent("adp_buzz_failure", LauncherApp.application, null, params, false);
                                }
                            });
                        }
                    };
                    // Callbacks run on this worker thread, so localList is filled before returning
                    responseHandler.setUseSynchronousMode(true);

                    // The synchronous client blocks this io thread until one of the callbacks
                    // above has run.
                    client.get(Utils.adpDomainUrl() + "/ad/appviewinterstitial" + params, traffic, responseHandler);

                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("error",e.getMessage());
                    Utils.trackEvent("adp_buzz_failure",LauncherApp.application,null,attributes,false);
                }
                // A list is emitted even after failures, so a failed fetch still counts as a
                // refresh and the next five minutes serve an empty or partial list.
                return Optional.of(localList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnNext(new Consumer<Optional<List<BuzzWordAd>>>() {
                    @Override
                    public void accept(Optional<List<BuzzWordAd>> listOptional) throws Exception {
                        // Runs on the main thread because of observeOn, so the cache and listeners
                        // are only changed there.
                        lastKeywordsRefresh = System.nanoTime();

                        if (!shouldShowYahooTerms) {
                            List<BuzzWordAd> ads = listOptional.or(new ArrayList<BuzzWordAd>());
                            buzzWordAds.clear();
                            buzzWordAds.addAll(ads);

                            // The newest listener is called first; walking backwards lets a
                            // listener remove itself during its callback without skipping the
                            // rest.
                            for (int i = listeners.size() - 1; i >= 0; i -= 1) {
                                listeners.get(i).onKeywordsLoaded(buzzWordAds);
                            }
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, Optional<List<BuzzWordAd>>>() {
                    @Override
                    public Optional<List<BuzzWordAd>> apply(Throwable t) throws Exception {
                        // Errors, including ones thrown by listeners in doOnNext, become an absent
                        // value that the bare subscribe() ignores, and the cache keeps its
                        // previous state.
                        return Optional.absent();
                    }
                });
    }

    public void addCompletionListener(OnKeywordsLoadedListener l) {
        // Duplicates are ignored, so a listener added twice is still notified once per fetch.
        if (instance.listeners.contains(l)) {
            return;
        }

        instance.listeners.add(l);
    }

    public void removeCompletionListener(OnKeywordsLoadedListener l) {
        instance.listeners.remove(l);

        // Removing the last listener cancels a fetch in flight; its results never reach the cache
        // and lastKeywordsRefresh stays unchanged.
        if (instance.listeners.isEmpty() && buzzDisposable != null && !buzzDisposable.isDisposed()) {
            buzzDisposable.dispose();
        }
    }
}
