/*
 * Fetches keyword-block ads for one placement, applies display settings sent with the response,
 * caches the result and passes it to registered listeners. A constructor resolves the placement id
 * and endpoint, then init creates the TKMExtension helper and opens the keyword-block database;
 * fetchKeywords and clearCache delegate to that helper. loadADP starts a request: once event
 * parameters arrive, a blocking GET runs on an IO thread. The "SearchBuzz" object updates the
 * settings fields, and the "Ads" array becomes BuzzWordAd objects with palette colors and
 * color-tagged URLs. On the main thread the shared buzzWordAds list is replaced, stored as JSON
 * through the helper and handed to each listener.
 */
package com.veldaren.rocketl.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.ads.db.KwbDatabase;
import com.veldaren.rocketl.ads.models.KwbCache;
import com.veldaren.rocketl.ads.placements.AdPlacementFormats;
import com.veldaren.rocketl.ads.placements.AdsPlacements;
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

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class TrendingKeywordsManager {
    protected String placementId;
    private Context context = null; //Context used to get the KWB Cache.
    private TKMExtension extension = null; //Handles fetching and caching of keyword blocks.
    protected KwbDatabase kwbCacheDB = null; //Database with cached KeywordBlocks

    private AdPlacementFormats adFormat = null;
    private Disposable buzzDisposable;

    /**
     * The four URL formats hold the latest server-provided values. A JSON null comes back from
     * optString as the text "null", so it is stored as Java null.
     */
    private String genericImpressionUrlFormat = null;


    private String genericClickUrlFormat = null;

    private String secondaryImpressionUrlFormat = null;

    private String secondaryClickUrlFormat = null;
    /**
     * Palettes of color strings for Color.parseColor. Each is replaced only when a response
     * carries a non-empty array; otherwise the previous palette stays.
     */
    private String[] sponsoredColors = null;
    private String[] organicColors = null;
    /**
     * The coloring, ordering, term count and category settings start with these defaults. They
     * change only when a response's SearchBuzz object has the key, so a value persists across
     * later requests that omit it.
     */
    private boolean shouldColorTerms = true;
    private boolean shouldSortYahooTerms = true;
    private boolean shouldShowYahooTerms = false;
    private int yahooTermsToRequest = 8;
    private String yahooTrendingCategory = "default";
    private AdsEndpoint endpoint;
    protected  List<OnKeywordsLoadedListener> listeners;
    /**
     * Holds the last non-empty result. This same list object is handed to listeners and is cleared
     * and refilled by later fetches.
     */
    private ArrayList<BuzzWordAd> buzzWordAds = new ArrayList<>();


    public interface OnKeywordsLoadedListener {
        void onKeywordsLoaded(List<BuzzWordAd> buzzWordAds);
    }

    /**
     * Looks up the placement id in AdsPlacements using the format and employer. A null format is
     * turned into KEYWORD_BLOCK first, so neither the lookup nor the endpoint choice sees null.
     * Only INTERSTITIAL maps to the interstitial endpoint; every other format uses the
     * keyword-block endpoint.
     */
    public TrendingKeywordsManager(Context context, String employer, AdPlacementFormats adFormat) {
        buzzWordAds = new ArrayList<>();
        listeners = new ArrayList<>();

        this.context = context;
        this.adFormat = adFormat;
        if (adFormat == null) {
            this.adFormat = AdPlacementFormats.KEYWORD_BLOCK;
        }
        AdsPlacements adsPlacements = new AdsPlacements(context);
        placementId = adsPlacements.getPlacementId(this.adFormat, employer);

        if (this.adFormat.equals(AdPlacementFormats.INTERSTITIAL)) {
            endpoint = AdsEndpoint.INTERSTITIAL;
        } else {
            endpoint = AdsEndpoint.KEYWORD_BLOCK;
        }
        init();
    }

    /**
     * Takes the placement id and endpoint as given; adFormat stays null on this path.
     */
    public TrendingKeywordsManager(Context context, String placementId, AdsEndpoint endpoint){
        buzzWordAds = new ArrayList<>();
        listeners = new ArrayList<>();

        this.context = context;
        this.placementId = placementId;
        this.endpoint = endpoint;
        init();
    }

    /**
     * Must run after context is set, because the database lookup uses it. If the lookup throws,
     * kwbCacheDB stays null and only a debug line is logged.
     */
    private void init(){
        extension = new TKMExtension(this);

        try {
            kwbCacheDB = KwbDatabase.Companion.getInstance(context);
        } catch (Exception ex) {
            Timber.d("Unable to init kwb cache!");
        }
    }

    public void fetchKeywords(){
        extension.fetchKeywords();
    }


    /**
     * Disposing the prior subscription first means a newer request supersedes an older one still
     * in flight; the older result then never reaches the cache or the listeners.
     */
    protected void loadADP() {
        try {
            if (buzzDisposable != null && !buzzDisposable.isDisposed()) {
                buzzDisposable.dispose();
            }
            // The request is built only once event parameters are available, because they become
            // part of the URL. A RejectedExecutionException or IllegalStateException while
            // starting is printed and the request is skipped.
            Utils.getEventParams(false, new Utils.ParamsCallback() {
                        @Override
                        public void onReady(String eventParams) {
                            buzzDisposable = getBuzzObservable(eventParams).subscribe();
                        }
                    }
            );
        } catch (RejectedExecutionException | IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * The result depends only on how dark the background is. Dark backgrounds get -1, which is
     * opaque white as an Android color int, and light ones get #222222.
     */
    private int getTextColor(BuzzWordAd ad) {
        int textColor = -1;
        if (!ad.isSponsored) {
            textColor = isColorDark(ad.bgColor) ? -1 : Color.parseColor("#222222");
        } else {
            if (isColorDark(ad.bgColor)) {
                textColor = -1;
            } else {
                textColor = Color.parseColor("#222222");
            }
        }
        return textColor;
    }

    public void clearCache() {
        extension.clearCachedKwbs();
    }

    public boolean isColorDark(int color) {
        // Computes darkness from the luma weights 0.299, 0.587 and 0.114 over channel values 0 to
        // 255, giving 0 for white and 1 for black. Mid grey (128,128,128) gives 1 − 128/255 ≈
        // 0.50, at or above the 0.4 cut-off, so it counts as dark. (200,200,200) gives about 0.22
        // and counts as light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.4) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Returns a cold observable; each subscription makes one request and emits one Optional,
     * absent only if a downstream step throws.
     */
    private Observable<Optional<List<BuzzWordAd>>> getBuzzObservable(String eventParams) {
        return Observable.fromCallable(new Callable<Optional<List<BuzzWordAd>>>() {
            @Override
            public Optional<List<BuzzWordAd>> call() throws Exception {
                final List<BuzzWordAd> mBuzzWordAds = new ArrayList<>();
                try {
                    // A blocking client combined with synchronous mode runs the response callbacks
                    // on this IO thread before get returns, so mBuzzWordAds is complete when call
                    // returns.
                    AsyncHttpClient client = new SyncHttpClient();
                    RequestParams params = new RequestParams();
                    AsyncHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, String resp) {
                            try {
                                JSONObject jsonResponse = new JSONObject(resp);
                                // The settings fields are written here on the IO thread, before
                                // the main-thread step runs.
                                JSONObject extra = jsonResponse.optJSONObject("SearchBuzz");
                                if (extra != null) {
                                    yahooTrendingCategory = extra.optString("TrendingCategory", yahooTrendingCategory);
                                    shouldColorTerms = extra.optBoolean("Colorize", shouldColorTerms);
                                    shouldSortYahooTerms = extra.optBoolean("Reorder", shouldSortYahooTerms);
                                    yahooTermsToRequest = extra.optInt("TermCount", yahooTermsToRequest);

                                    genericClickUrlFormat = extra.optString("ClickUrl", genericClickUrlFormat);
                                    if ("null".equals(genericClickUrlFormat))
                                        genericClickUrlFormat = null;

                                    secondaryClickUrlFormat = extra.optString("SecondaryClickUrl", secondaryClickUrlFormat);
                                    if ("null".equals(secondaryClickUrlFormat))
                                        secondaryClickUrlFormat = null;

                                    genericImpressionUrlFormat = extra.optString("ImpressionUrl", genericImpressionUrlFormat);
                                    if ("null".equals(genericImpressionUrlFormat))
                                        genericImpressionUrlFormat = null;

                                    secondaryImpressionUrlFormat = extra.optString("SecondaryImpressionUrl", secondaryImpressionUrlFormat);
                                    if ("null".equals(secondaryImpressionUrlFormat))
                                        secondaryImpressionUrlFormat = null;

                                    // These local arrays shadow the palette fields, which is why
                                    // the copy goes through the qualified field reference.
                                    JSONArray organicColors = extra.optJSONArray("OrganicColors");
                                    if (organicColors != null && organicColors.length() != 0) {
                                        TrendingKeywordsManager.this.organicColors = new String[organicColors.length()];
                                        for(int j=0;j<organicColors.length();j++){
                                            TrendingKeywordsManager.this.organicColors[j] = organicColors.getString(j);
                                        }
                                    }
                                    JSONArray sponsoredColors = extra.optJSONArray("SponsoredColors");
                                    if (sponsoredColors != null && sponsoredColors.length() != 0) {
                                        TrendingKeywordsManager.this.sponsoredColors = new String[sponsoredColors.length()];
                                        for(int j=0;j<sponsoredColors.length();j++){
                                            TrendingKeywordsManager.this.sponsoredColors[j] = sponsoredColors.getString(j);
                                        }
                                    }
                                }

                                // Ads are parsed only while the show-terms flag is false;
                                // otherwise the returned list stays empty.
                                if (shouldShowYahooTerms == false) {
                                    JSONArray ads = jsonResponse.optJSONArray("Ads");

                                    if (ads != null) {
                                        for (int j = 0; j < ads.length(); j++) {
                                            JSONObject buzzAdObject = ads.getJSONObject(j);
                                            BuzzWordAd buzzWordAd = new BuzzWordAd(buzzAdObject);

                                            // A sponsored ad takes a sponsored color when that
                                            // palette is non-empty. Every other ad, including a
                                            // sponsored one when no sponsored palette is set,
                                            // falls back to the organic palette. The index cycles
                                            // through the palette by position in the response:
                                            // with three colors, the ad at index 4 gets color 1. A
                                            // color string that fails to parse leaves the ad's
                                            // colors unchanged.
                                            if (shouldColorTerms == true) {
                                                if (buzzWordAd.isSponsored && sponsoredColors != null && sponsoredColors.length != 0) {
                                                    int colorIndex = j % sponsoredColors.length;
                                                    try {
                                                        buzzWordAd.bgColor = Color.parseColor(sponsoredColors[colorIndex]);
                                                        buzzWordAd.textColor = getTextColor(buzzWordAd);
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    if (organicColors != null && organicColors.length != 0) {
                                                        int colorIndex = j % organicColors.length;
                                                        try {
                                                            buzzWordAd.bgColor = Color.parseColor(organicColors[colorIndex]);
                                                            buzzWordAd.textColor = getTextColor(buzzWordAd);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                            // The color is sent as lowercase ARGB hex: #FF0000
                                            // parses to 0xFFFF0000 and becomes "ffff0000". With no
                                            // background color, the text "null" is sent.
                                            String backgroundColor = buzzWordAd.bgColor != null ? Integer.toHexString(buzzWordAd.bgColor) : "null";

                                            // Both tracking URLs get the same color query
                                            // parameter, appended after any parameters they
                                            // already have.
                                            buzzWordAd.impressionUrl = Uri.parse(buzzWordAd.impressionUrl).buildUpon()
                                                    .appendQueryParameter("color", backgroundColor)
                                                    .toString();

                                            buzzWordAd.clickUrl = Uri.parse(buzzWordAd.clickUrl).buildUpon()
                                                    .appendQueryParameter("color", backgroundColor)
                                                    .toString();

                                            mBuzzWordAds.add(buzzWordAd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception stops parsing of the remaining ads, but the ads
                                // already added are still returned; the failure is tracked as
                                // adp_buzz_failure.
                                e.printStackTrace();
                                Map<String, String> params = new HashMap<>();
                                params.put("error", e.getMessage());
                                Utils.trackEvent("adp_buzz_failure", null, params, false);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, final String rawJsonString, final Throwable t) {
                            Timber.d("FAIL! With Response: " + rawJsonString);
                            // The failure event is posted to the main looper. It carries the error
                            // message and the raw response, each only when non-empty.
                            Handler mainHandler = new Handler(LauncherApp.application.getMainLooper());

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> params = new HashMap<>();
                                    if (t != null) {
                                        if (!TextUtils.isEmpty(t.getMessage())) {
                                            params.put("error", t.getMessage());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(rawJsonString)) {
                                        params.put("adpresponse", rawJsonString);
                                    }
                                    Utils.trackEvent("adp_buzz_failure", null, params, false);
                                }
                            });
                        }
                    };
                    // Callbacks run inline on this thread, as for the blocking client above.
                    responseHandler.setUseSynchronousMode(true);

                    String placementString = "&PlacementId=" + placementId;
                    // The URL is built in this order: ad domain, endpoint path, event parameters,
                    // placement id.
                    String url = Utils.adpDomainUrl() +  endpoint.getUrl() + eventParams + placementString;
                    Timber.d("AdRequest for " + placementId + " :: " + url);

                    client.get(url, params, responseHandler);
                } catch (Exception e) {
                    // Exceptions while building or sending the request are tracked the same way as
                    // parse failures, and an empty list is still returned.
                    e.printStackTrace();

                    Map<String, String> params = new HashMap<>();
                    params.put("error", e.getMessage());
                    Utils.trackEvent("adp_buzz_failure", null, params, false);
                }
                return Optional.of(mBuzzWordAds);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnNext(new Consumer<Optional<List<BuzzWordAd>>>() {
                    @Override
                    public void accept(Optional<List<BuzzWordAd>> buzzWordAds) throws Exception {
                        if (shouldShowYahooTerms == false) {
                            List<BuzzWordAd> trendingKeywords = buzzWordAds.or(new ArrayList<>());
                            // An empty result leaves the previous ads in place, so listeners still
                            // receive the last good list after a failed or empty fetch.
                            if(trendingKeywords.size() > 0) {
                                TrendingKeywordsManager.this.buzzWordAds.clear();
                                TrendingKeywordsManager.this.buzzWordAds.addAll(trendingKeywords);
                                // The cache entry pairs the placement id with the Gson JSON of the
                                // whole list and the current time in milliseconds.
                                String adsForCache = new Gson().toJson(TrendingKeywordsManager.this.buzzWordAds);
                                KwbCache kwbCache = new KwbCache(placementId, adsForCache, System.currentTimeMillis());
                                KWBCacheStoreCallback kwbCacheStore = new KWBCacheStoreCallback() {
                                    @Override
                                    public void success() {
                                        Timber.d("KeywordBlock :: Saved cache keywords for " + placementId + " successfully");
                                    }
                                    @Override
                                    public void error() {
                                        Timber.d("KeywordBlock :: Failed to save cache keywords for %s", placementId);
                                    }
                                };
                                extension.storeCachedKwbs(kwbCache, kwbCacheStore);
                            }

                            // Iterating from the end lets a listener remove itself during its
                            // callback without another listener being skipped.
                            for (int i = listeners.size() - 1; i >= 0; i--) {
                                listeners.get(i).onKeywordsLoaded(TrendingKeywordsManager.this.buzzWordAds);
                            }
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, Optional<List<BuzzWordAd>>>() {
                    // Errors become an absent value, so the subscription in loadADP, which has no
                    // error handler, ends normally instead of signalling an error.
                    @Override
                    public Optional<List<BuzzWordAd>> apply(Throwable throwable) throws Exception {
                        return Optional.absent();
                    }
                });

    }

    /**
     * Duplicates, compared by equals, are ignored, so each listener is notified once per load.
     */
    public void addCompletionListener(OnKeywordsLoadedListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeCompletionListener(OnKeywordsLoadedListener listener) {
        listeners.remove(listener);
        // When the last listener is removed, any request still running is cancelled, since no
        // listener is left to receive it.
        if (listeners.isEmpty()) {
            if (buzzDisposable != null && !buzzDisposable.isDisposed()) {
                buzzDisposable.dispose();
            }
        }
    }
}
