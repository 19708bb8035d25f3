/*
 * Runs an ad waterfall: a FIFO queue of entries, each a group of AdResults loaded together, tried
 * in order until one yields an ad. The constructor registers an anonymous LoaderCallbacks on the
 * loader. onEntriesReceived fills the queue and calls loadNext, which starts the head entry. Each
 * load or finish event re-evaluates that entry's results through mapLoaderState and
 * findSuccessIndex. A success is delivered to the WaterfallCallbacks, an all-failed entry is
 * dropped for the next one, and an exhausted queue reports onChainFinished; delivery always ends
 * in stop().
 */
package com.garrobex.mobile.sdk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class AdWaterfall<Ad, Source> {
    public final AdLoader2<Ad, Source> loader;

    /**
     * The head entry is the one being loaded; the callbacks below peek it and expect it to be
     * present.
     */
    final LinkedList<List<AdResult<Ad, Source>>> queue = new LinkedList<>();
    final WaterfallCallbacks<Ad, Source> callbacks;
    /**
     * True at start and after onEntryFailed, false after onLoadFinished; findSuccessIndex receives
     * it, so an earlier pending result blocks a later success only while this is true.
     */
    boolean ready = true;
    /**
     * Set by stop(); after that onAdLoaded still forwards the event but no longer evaluates the
     * queue.
     */
    boolean stopped = false;

    public AdWaterfall(AdLoader2<Ad, Source> loader,
                       WaterfallCallbacks<Ad, Source> callbackManager) {

        this.callbacks = callbackManager;
        this.loader = loader;

        LoaderCallbacks<Ad, Source> loaderCallbacks = new LoaderCallbacks<Ad, Source>() {
            @Override
            public void onAdLoaded(AdResult<Ad, Source> result) {
                callbacks.onAdStarted(result);
                if (!stopped) {
                    List<AdResult<Ad, Source>> results = queue.peek();
                    List<Status> statuses = new ArrayList<>(results.size());

                    for (AdResult<Ad, Source> result2 : results) {
                        statuses.add(mapLoaderState(result2.state, result2.ad));
                    }

                    // Example: statuses [FAILURE, PROGRESS, SUCCESS] give -1 while ready is true,
                    // so the earlier result is awaited, and 2 once ready is false.
                    int successIndex = findSuccessIndex(statuses, ready);
                    if (successIndex != -2) {
                        if (successIndex != -1)
                            deliverAd(results.get(successIndex));

                        return;
                    }

                    // All loaders failed
                    queue.remove();

                    loadNext();
                }
            }

            @Override
            public void onAdStarted(AdResult<Ad, Source> result) {
                callbacks.onAdLoaded(result);
            }

            @Override
            public void onEntryFailed() {
                callbacks.onAdSkipped();

                // The loader cancels before the head entry is dropped, and ready is restored so
                // the next entry starts in strict priority order again.
                AdWaterfall.this.loader.cancelAd();
                queue.remove();
                ready = true;

                loadNext();
            }

            @Override
            public void onLoadFinished() {
                callbacks.onEntryFailed();
                // Once the loader has finished, pending results no longer block later successes in
                // the same entry.
                ready = false;

                List<AdResult<Ad, Source>> results = queue.peek();
                List<Status> statuses = new ArrayList<>(results.size());

                for (AdResult<Ad, Source> result : results) {
                    statuses.add(mapLoaderState(result.state, result.ad));
                }

                int successIndex = findSuccessIndex(statuses, ready);
                if (successIndex != -2) {
                    if (successIndex != -1)
                        deliverAd(results.get(successIndex));

                    return;
                }

                // All loaders failed
                queue.remove();

                loadNext();
            }

            @Override
            public void onEntryEmpty() {
                // An empty chain ends the waterfall at once through the no-ad path of deliverAd.
                callbacks.onChainEmpty();
                deliverAd(null);
            }

            @Override
            public void onEntriesReceived(List<List<AdResult<Ad, Source>>> entryList, String reqFailCode, String reqFailReason) {
                // The request error is reported only when both code and reason are non-null, and
                // any entries sent with it are still queued.
                if (reqFailReason != null && reqFailCode != null) {
                    callbacks.onRequestError(reqFailCode, reqFailReason);
                }

                if (null != entryList) {
                    queue.addAll(entryList);
                }

                // The loader is finished before loadNext starts the first non-empty entry; a null
                // or empty list makes loadNext report onChainFinished.
                AdWaterfall.this.loader.finish();
                loadNext();
            }
        };

        loader.listeners.add(loaderCallbacks);
    }

    // Returns the index of the first successful result, -1 while a result is still in progress,
    // -2 when every result has failed.
    private static int findSuccessIndex(List<Status> statuses, boolean allowPartialSuccess) {
        boolean inProgress = false;

        for (Status status : statuses) {
            if (status == Status.SUCCESS) {
                // indexOf returns this same position, because no earlier element was SUCCESS.
                return statuses.indexOf(status);
            }
            if (status == Status.PROGRESS) {
                inProgress = true;
                if (allowPartialSuccess) {
                    // With partial success allowed, the first pending result ends the scan, so
                    // successes after it are not considered.
                    break;
                }
            }
        }

        // An empty list, or one holding only failures, gives -2.
        return inProgress ? -1 : -2;
    }

    private static Status mapLoaderState(int loaderState, Object ad) {
        if (loaderState == AdResult.ResultState.IDLE) {
            return Status.PROGRESS;
        } else {
            // Any state other than IDLE counts as complete; the presence of the ad decides between
            // success and failure.
            return ad != null ? Status.SUCCESS : Status.FAILURE;
        }
    }

    public final void stop() {
        stopped = true;
        loader.stop();
    }

    final void deliverAd(AdResult<Ad, Source> result) {

        // A null result or one without an ad reports onChainFinished, otherwise the ad is shown;
        // stop() follows either way, marking the waterfall stopped and stopping the loader.
        if (result == null || result.ad == null) {
            callbacks.onChainFinished();
        } else {
            callbacks.onAdShown(result.ad);
        }

        stop();
    }

    final void loadNext() {

        // Removes empty entries until a non-empty one is found, then calls beginEntry once and
        // loadAd for each of its results; that entry stays at the head until a callback removes
        // it.
        do {
            if (queue.isEmpty()) {
                deliverAd(null);
                break;
            }

            List<AdResult<Ad, Source>> entry = queue.peek();

            if (entry.isEmpty()) {
                queue.remove();
                continue;
            }

            loader.beginEntry();
            for (AdResult<Ad, Source> result : entry) {
                loader.loadAd(result);
            }

            break;
        } while (true);
    }

    enum Status {
        PROGRESS, SUCCESS, FAILURE
    }

    public interface WaterfallCallbacks<Ad, Source> {
        void onChainFinished();

        void onEntryFailed();

        void onAdShown(Ad ad);

        void onRequestError(String reqFailCode, String reqFailReason);

        void onAdSkipped();

        void onChainEmpty();

        void onAdLoaded(AdResult<Ad, Source> result);

        void onAdStarted(AdResult<Ad, Source> result);
    }
}
