/*
 * Abstract contract for an ad loader over generic ad and source types: subclasses supply the
 * loading lifecycle, and consumers such as AdWaterfall add a LoaderCallbacks to listeners to
 * receive load, entry and finish events.
 */
package com.garrobex.mobile.sdk;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoader2<Ad, Source> {
    public List<LoaderCallbacks<Ad, Source>> listeners = new ArrayList<>();
    protected long timeout;

    public abstract void beginEntry();

    public abstract void cancelAd();

    public abstract void finish();

    public abstract void loadAd(AdResult<Ad, Source> result);

    public abstract void startLoading();

    public abstract void stop();

    public interface LoaderCallbacks<Ad, Source> {
        void onAdLoaded(AdResult<Ad, Source> result);

        void onAdStarted(AdResult<Ad, Source> result);

        void onEntriesReceived(List<List<AdResult<Ad, Source>>> entryList, String reqFailCode, String reqFailReason);

        void onEntryEmpty();

        void onEntryFailed();

        void onLoadFinished();
    }
}
