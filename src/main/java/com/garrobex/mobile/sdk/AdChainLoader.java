/*
 * Loads ads for one request: startLoading sends the request parameters to the endpoint, parses the
 * JSON reply into groups of AdResult entries and passes them to every listener through
 * onEntriesReceived. loadAd then resolves one entry from inline VAST text or from a fetched URL,
 * following wrapper URLs and merging each child into its parent until onAdLoaded reports a final
 * ad or an error. A SearchTimeouts timer, restarted by beginEntry and armed by finish, reports
 * expiries to listeners, and stop or cancelAd cancels every task kept in activeTasks.
 */
package com.garrobex.mobile.sdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdChainLoader extends AdLoader2<VastAd, AdDetails> {

  /**
   * Holds every HTTP task started here, both the initial request and each VAST fetch; nothing is
   * removed until cancelAd clears the whole set.
   */
  private final HashSet<AsyncTask<String, Void, byte[]>> activeTasks = new HashSet<>();
  private final String requestParams;
  private final String endpointUrl;
  boolean vpaidAllowed;
  private final SearchTimeouts timer;

  public AdChainLoader(String requestParams, String endpointUrl, long softTimeout,
                       long hardTimeout, long maxSearchTime, boolean vpaidAllowedExposed,
                       Handler handler) {
    this.timeout = hardTimeout;
    this.requestParams = requestParams;
    this.endpointUrl = endpointUrl;
    this.vpaidAllowed = vpaidAllowedExposed;
    timer = new SearchTimeouts(softTimeout, hardTimeout, maxSearchTime, handler);
    // Maps each expiry to a broadcast to every registered listener: soft timeout to
    // onLoadFinished, hard timeout to onEntryFailed, max search time to onEntryEmpty.
    timer.listener = new SearchTimeouts.TimeoutListener() {
      @Override
      public final void onSoftTimeout() {
        for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners)
          loaderCallbacks.onLoadFinished();
      }

      @Override
      public final void onHardTimeout() {
        for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners)
          loaderCallbacks.onEntryFailed();
      }

      @Override
      public final void onMaxSearchTime() {
        for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners)
          loaderCallbacks.onEntryEmpty();
      }
    };
  }

  @Override
  public final void startLoading() {
    activeTasks.add(new HttpClient.HttpTask(new HttpClient.HttpCallback() {

      @Override
      public final void onFailure(Exception e) {
        for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners) {
          // A transport failure is signalled with all three arguments null, the same shape as an
          // unparsable reply, so listeners cannot tell the two apart.
          loaderCallbacks.onEntriesReceived(null, null, null);
        }
      }

      @Override
      public final void onSuccess(byte[] result) {
        ResponseParser.ResponseListener responseListener = new ResponseParser.ResponseListener() {

          @Override
          public final void onFailure() {
            for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners) {
              loaderCallbacks.onEntriesReceived(null, null, null);
            }
          }

          @Override
          public final void onSuccess(List<List<AdResult<VastAd, AdDetails>>> groups, String txid, String slot) {
            for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners) {
              loaderCallbacks.onEntriesReceived(groups, txid, slot);
            }
          }
        };
        try {
          List<List<AdResult<VastAd, AdDetails>>> groups = new ArrayList<>();
          // Bytes are decoded with the platform default charset; a missing txid, slot or aeg
          // throws JSONException, which the catch below sends to onFailure.
          JSONObject response = new JSONObject(new String(result));
          String txid = response.getString("txid");
          String slot = response.getString("slot");
          // aeg is an array of arrays, and each inner array becomes one group in order, so
          // [[a,b],[c]] yields two groups of sizes 2 and 1.
          JSONArray adGroups = response.getJSONArray("aeg");
          int groupCount = adGroups.length();
          for (int i = 0; i < groupCount; i++) {
            List<AdResult<VastAd, AdDetails>> group = new ArrayList<>();
            JSONArray entries = adGroups.getJSONArray(i);
            int entryCount = entries.length();
            for (int j = 0; j < entryCount; j++) {
              JSONObject entry = entries.getJSONObject(j);
              AdDetails details = new AdDetails();
              // Optional fields are read only when present, so an absent key gives null rather
              // than optString's empty string; url is stored in adTitle and vastXml in adId, and
              // loadAd reads them from there.
              details.adTitle = entry.has("url") ? entry.optString("url") : null;
              details.adId = entry.has("vastXml") ? entry.optString("vastXml") : null;
              details.adEngineType = entry.has("adEngineType") ? entry.optString("adEngineType") : null;
              details.rid = entry.has("rid") ? entry.optString("rid") : null;
              details.rcid = entry.has("rcid") ? entry.optString("rcid") : null;
              details.vendor = entry.has("vendor") ? entry.getString("vendor") : null;
              details.name = entry.has("name") ? entry.optString("name") : null;
              // cpm arrives Base64-encoded
              details.cpm = entry.has("cpm") ? ResponseParser.decodeBase64(entry.optString("cpm")) : null;
              group.add(new AdResult<VastAd, AdDetails>(details));
            }
            groups.add(group);
          }
          ResponseParser.ParsedResponse parsed = new ResponseParser.ParsedResponse(groups, txid, slot);
          responseListener.onSuccess(parsed.groups, parsed.txid, parsed.slot);
        } catch (JSONException e) {
          responseListener.onFailure();
        }
      }
    }, endpointUrl).execute(requestParams));
  }

  @Override
  public final void loadAd(AdResult<VastAd, AdDetails> ad) {

    for (LoaderCallbacks<VastAd, AdDetails> loaderCallback : listeners) {
      loaderCallback.onAdStarted(ad);
    }
    // An empty or null adId means there is no inline VAST, so adTitle is fetched as a URL;
    // otherwise adId is parsed as VAST text on the calling thread.
    if (TextUtils.isEmpty(ad.source.adId)) {
      fetchWrapper(ad, ad.source.adTitle);
    } else {
      long startTime = System.currentTimeMillis();
      try {
        VastAd vastAd = VastParser.parseVast(ad.source.adId);
        // Thrown into the catch below so that a disallowed VPAID ad takes the same onFailure path
        // as a parse error.
        if (vastAd.isVpaid() && !vpaidAllowed)
          throw new Exception("VPAID is not allowed");
        processVastResponse(ad, vastAd, System.currentTimeMillis() - startTime);
      } catch (Exception e) {
        onFailure(ad, e, System.currentTimeMillis() - startTime);
      }
    }
  }

  /**
   * Ends an entry with an error: drops any partly merged ad, replaces the accumulated load time
   * with this step's time, marks the entry DONE and reports it through onAdLoaded.
   */
  final void onFailure(AdResult<VastAd, AdDetails> ad, Exception e, long loadTime) {
    ad.ad = null;
    ad.error = e;
    ad.loadTime = loadTime;
    ad.state = AdResult.ResultState.DONE;
    for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners) {
      loaderCallbacks.onAdLoaded(ad);
    }
  }

  private void processVastResponse(AdResult<VastAd, AdDetails> ad, VastAd vastAd, long loadTime) {

    ad.retries++;
    // The first response becomes the ad and is tagged with the entry's details; later responses
    // are merged in, so tracking and creatives accumulate across the chain.
    if (ad.ad == null) {
      ad.ad = vastAd;
      if (vastAd != null)
        vastAd.info = ad.source;
    } else {
      ad.ad = ad.ad.merge(vastAd);
    }
    ad.loadTime += loadTime;
    // follow wrapper chains at most three levels deep
    if (vastAd != null && vastAd.wrapperUrl != null && ad.retries < 3) {
      fetchWrapper(ad, vastAd.wrapperUrl);
    } else {
      ad.state = AdResult.ResultState.DONE;
      for (LoaderCallbacks<VastAd, AdDetails> loaderCallbacks : listeners) {
        loaderCallbacks.onAdLoaded(ad);
      }
    }
  }

  private void fetchWrapper(final AdResult<VastAd, AdDetails> ad, String url) {

    VastLoader.VastLoadListener listener = new VastLoader.VastLoadListener() {
      @Override
      public final void onVastLoaded(VastAd vastAd, long requestTime) {
        if (vastAd.isVpaid() && !vpaidAllowed) {
          onFailure(ad, new Exception("VPAID is not allowed"), requestTime);
        } else {

          processVastResponse(ad, vastAd, requestTime);
        }
      }

      @Override
      public final void onVastError(Exception e, long requestTime) {
        onFailure(ad, e, requestTime);
      }
    };

    activeTasks.add(VastLoader.fetchVast(url, endpointUrl, listener));
  }

  @Override
  public final void finish() {

    // Arms only the max search timer; stop clears it, but beginEntry does not.
    timer.handler.postDelayed(timer.maxSearchTimeRunnable, timer.maxSearchTime);
  }

  @Override
  public final void beginEntry() {
    // Removing before posting restarts both timers on each call, so only the latest entry's soft
    // and hard deadlines can fire.
    timer.handler.removeCallbacks(timer.softTimeoutRunnable);
    timer.handler.removeCallbacks(timer.hardTimeoutRunnable);
    timer.handler.postDelayed(timer.softTimeoutRunnable, timer.softTimeout);
    timer.handler.postDelayed(timer.hardTimeoutRunnable, timer.hardTimeout);
  }

  @Override
  public final void stop() {
    cancelAd();
    timer.handler.removeCallbacks(timer.softTimeoutRunnable);
    timer.handler.removeCallbacks(timer.hardTimeoutRunnable);
    timer.handler.removeCallbacks(timer.maxSearchTimeRunnable);
  }

  @Override
  public final void cancelAd() {

    for (@SuppressWarnings("unchecked") AsyncTask<String, Void, byte[]> activeTask : activeTasks) {
      // cancel(true) may interrupt a running task's thread; clearing the set afterwards leaves it
      // empty for later fetches.
      activeTask.cancel(true);
    }
    activeTasks.clear();
  }
}
