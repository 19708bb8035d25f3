/*
 * Drives ad playback by reacting to each player-state update: it picks a preroll or a due midroll,
 * starts an AdWaterfall loader for it, pauses content and shows the ad, and tears everything down
 * on skip, error, timeout or finish. The waterfall callbacks write load status, errors, the chosen
 * media file and the tracking URLs into the player's shared PlayerState, then ask the player to
 * refresh. Two RepeatingTimers on one Handler enforce a start timeout and a maximum show time.
 * currentAd, adSource and playbackState are cleared together in resetState; a new midroll is
 * looked for only while playbackState is NONE and currentAd is null.
 */
package com.garrobex.mobile.sdk;

import android.os.Handler;

import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.advertisement.vpaid.ErrorState;
import com.garrobex.mobile.sdk.player.model.AdInfo;
import com.garrobex.mobile.sdk.player.model.AdTimeout;
import com.garrobex.mobile.sdk.player.model.properties.AdProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

import java.util.UUID;

final public class AdPlaybackController implements PlayerStateObserver {

    final Player player;
    /**
     * The active loader chain, or null when nothing is loading. It is cleared when an ad is shown,
     * in stopAdAndReset, and before a restarted preroll.
     */
    AdWaterfall adRequest;

    /**
     * Written into settings.errorSource on request errors: "preroll", "midroll", or null after a
     * reset.
     */
    private String adSource;
    private AdInfo currentAd;
    private MidrollTracker midrollTracker;
    /**
     * The last ad URL seen. It lets a change of the URL to null be noticed once and reset the
     * state.
     */
    private String lastUrl;
    /**
     * Passed unchanged, together with the three values below, to every AdChainLoader.
     */
    private final String sessionIdHolder;
    private final long networkTimeout;
    private final long readTimeout;
    private final long retryDelay;
    /**
     * Refreshed from every state update before startAd can run in that same update, so each new
     * loader gets the current value.
     */
    private boolean vpaidAllowed;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
     * built on a thread that has one. Both timers and every loader share it.
     */
    private final Handler handler = new Handler();
    /**
     * Edge detector for properties.shouldPlay: a preroll is chosen only when shouldPlay is true
     * and this field is false. A new session id clears the field, so the next shouldPlay starts
     * again.
     */
    private boolean readyToPlay = true;
    /**
     * NONE while no ad is on screen; PREROLL or MIDROLL once content is paused and the ad is
     * shown.
     */
    private int playbackState = PlaybackState.NONE;
    /**
     * Starts as null, so the first update always counts as a new session.
     */
    private String sessionId = null;

    /**
     * Scheduled while an ad should play but is not playing yet, paused once it plays, and
     * cancelled when there is no ad URL. When it fires it reports START_TIMEOUT.
     */
    private TaskScheduler startTimer = new RepeatingTimer(handler);
    private Runnable startTimeoutTask = new Runnable() {
        @Override
        public void run() {
            player.onAdTimeout(AdTimeout.START_TIMEOUT);
        }
    };

    /**
     * Runs only while the ad is playing. When it fires it reports MAX_SHOW_TIME_TIMEOUT.
     */
    private TaskScheduler maxShowTimer = new RepeatingTimer(handler);
    private Runnable maxShowTask =  new Runnable() {
        @Override
        public void run() {
            player.onAdTimeout(AdTimeout.MAX_SHOW_TIME_TIMEOUT);
        }
    };


    /**
     * timeOffset goes to MidrollTracker. Midroll selection adds it to the current time so a
     * midroll starts loading before its position is reached.
     */
    public AdPlaybackController(String adSessionId, Player player, long networkTimeout, long readTimeout, long retryDelay, long timeOffset) {

        this.sessionIdHolder = adSessionId;
        this.player = player;
        this.readTimeout = readTimeout;
        this.networkTimeout = networkTimeout;
        this.retryDelay = retryDelay;
        this.midrollTracker = new MidrollTracker(player, timeOffset);
    }

    /**
     * Does nothing when the playlist item has no video. Otherwise it builds a new waterfall whose
     * results come back through adRequestCallback, asks the player to load the ad URL, and only
     * then starts the loader.
     */
    private void startAd(AdInfo ad) {
        VideoProperties video = player.getProperties().playlistItem.video;
        if (video == null) return;
        adRequest = new AdWaterfall<VastAd,AdDetails>(createRequest(ad), adRequestCallback);
        player.loadAd(ad.url);
        adRequest.loader.startLoading();
    }

    /**
     * Each call creates a fresh AdChainLoader with the timeouts, retry delay, current vpaidAllowed
     * flag and shared handler.
     */
    private AdLoader2<VastAd,AdDetails> createRequest(AdInfo ad) {
        return new AdChainLoader(ad.url, sessionIdHolder, networkTimeout, readTimeout, retryDelay, vpaidAllowed, handler);
    }

    /**
     * Removes currentAd from the state's adHistory so midroll selection cannot pick it again,
     * clears source and playback state, and resumes content. It does not stop the player's ad or
     * the loader, so callers that need that do it first.
     */
    private void resetState() {
        if (currentAd != null) {
            midrollTracker.removeAd(currentAd);
        }
        currentAd = null;
        adSource = null;
        playbackState = PlaybackState.NONE;
        player.resumeContent();
    }

    /**
     * Clears the waterfall reference, stops the player's ad and resets state. It is called when
     * the chain finishes and when a shown ad has no media files.
     */
    final void stopAdAndReset() {
        adRequest = null;
        player.stopAd();
        resetState();
    }

    //Callbacks for the ad loading waterfall.
    final AdWaterfall.WaterfallCallbacks<VastAd, AdDetails> adRequestCallback = new AdWaterfall.WaterfallCallbacks() {

        @Override
        public void onChainFinished() {
            AdPlaybackController.this.stopAdAndReset();
        }

        @Override
        public void onAdLoaded(AdResult ad) {
            // A loaded ad is reported as PENDING; onAdStarted reports the same ad again as
            // COMPLETE.
            player.onAdLoadStatus(ad, LoadResult.LoadStatus.PENDING);
        }

        @Override
        public void onAdShown(Object vastAdobject) {
            VastAd vastAd = (VastAd) vastAdobject;
            // An ad without media files is handled like a finished chain. Otherwise its data is
            // copied into PlayerState and the player is refreshed once, after all fields are
            // written.
            if(vastAd.mediaFiles.length > 0 )
            {

                //find the media file whose area is closest to the view area.
                adRequest = null;
                PlayerState state = player.stateHolder.state;
                int viewWidth = state.viewWidth;
                int viewHeight = state.viewHeight;
                MediaFile selectedMediaFile;
                if (vastAd.mediaFiles.length == 0) {
                    selectedMediaFile = null;
                } else {
                    boolean allowVpaid = vastAd.isVpaidAllowed();
                    double bestDistance = Double.MAX_VALUE;
                    selectedMediaFile = null;
                    for (MediaFile mediaFile : vastAd.mediaFiles) {
                        // A file whose width field equals Dimension.HEIGHT is a candidate only
                        // when the ad allows VPAID; every other file is always a candidate.
                        if (allowVpaid || mediaFile.width != MediaFile.Dimension.HEIGHT) {
                            int viewArea = viewWidth * viewHeight;
                            // Example: view 1280x720 gives area 921600. A 1920x1080 file has
                            // distance 1152000 and a 1280x720 file has distance 0, so the second
                            // wins. Because the comparison is strict, a tie keeps the earlier
                            // file.
                            double distance = Math.abs(viewArea - mediaFile.videoWidth * mediaFile.videoHeight);
                            if (distance < bestDistance) {
                                bestDistance = distance;
                                selectedMediaFile = mediaFile;
                            }
                        }
                    }
                }
                {
                    // The chosen file's width field decides what is filled. WIDTH fills the
                    // snapshot cache and sets NORMAL display mode; HEIGHT fills adData and sets
                    // FULLSCREEN. With no qualifying file, neither is touched and mediaUrl below
                    // becomes null.
                    if (selectedMediaFile != null) {
                        if (MediaFile.Dimension.WIDTH == (selectedMediaFile.width)) {
                            player.stateHolder.state.displayMode = PlayerState.DisplayMode.NORMAL;
                            PlayerSnapshot cache = player.stateHolder.state.cache;
                            cache.playerConfig = null;
                            cache.videoUrl = selectedMediaFile.url;
                            cache.adUrl = vastAd.clickThroughUrl;
                            cache.isReady = false;
                            cache.isEnabled = selectedMediaFile.scalable;
                            cache.isVisible = selectedMediaFile.maintainAspectRatio;
                            // A fresh random UUID for each shown ad, so consecutive ads never
                            // share a message value.
                            cache.message = UUID.randomUUID().toString();
                            cache.mediaRequest = vastAd.extension;
                        } else if (MediaFile.Dimension.HEIGHT == (selectedMediaFile.width)) {
                            player.stateHolder.state.displayMode = PlayerState.DisplayMode.FULLSCREEN;
                            AdData adData = player.stateHolder.state.adData;
                            adData.adId = selectedMediaFile.url;
                            adData.adSystem = vastAd.clickThroughUrl;
                            adData.title = vastAd.description;
                            adData.skippable = false;
                            adData.linear = false;
                            adData.interactive = player.stateHolder.state.ready;
                        }

                    }
                    // This block runs for every shown ad that has media files, even when no file
                    // qualified.
                    AdSlotInfo settings = player.stateHolder.state.settings;
                    settings.mediaUrl = selectedMediaFile != null ? selectedMediaFile.url : null;
                    settings.id = vastAd.id;
                    EventUrls eventUrls = settings.events;
                    // Each event kind goes into a fixed numbered slot, so reordering these lines
                    // changes which URLs a slot holds.
                    eventUrls.items1 = vastAd.trackingEvents.impressions;
                    eventUrls.items2 = vastAd.trackingEvents.errors;
                    eventUrls.items3 = vastAd.trackingEvents.clickTrackings;
                    eventUrls.items4 = vastAd.trackingEvents.creativeViews;
                    eventUrls.items5 = vastAd.trackingEvents.starts;
                    eventUrls.items6 = vastAd.trackingEvents.firstQuartiles;
                    eventUrls.items7 = vastAd.trackingEvents.midpoints;
                    eventUrls.items8 = vastAd.trackingEvents.thirdQuartiles;
                    eventUrls.items9 = vastAd.trackingEvents.completes;
                    eventUrls.items10 = vastAd.trackingEvents.pauses;
                    eventUrls.items11 = vastAd.trackingEvents.resumes;
                    eventUrls.items12 = vastAd.trackingEvents.mutes;
                    eventUrls.items13 = vastAd.trackingEvents.unmutes;
                    eventUrls.items14 = vastAd.trackingEvents.skips;
                    eventUrls.items15 = vastAd.trackingEvents.collapses;
                    eventUrls.items16 = vastAd.trackingEvents.acceptInvitations;
                    eventUrls.items17 = vastAd.trackingEvents.acceptInvitationLinears;
                    eventUrls.items18 = vastAd.trackingEvents.closes;
                    eventUrls.items19 = vastAd.trackingEvents.closeLinears;

                    // addAll appends, so entries from earlier ads stay in the list alongside the
                    // new ones.
                    settings.trackingEntries.addAll(vastAd.trackingEntries);
                    // Rebuilt with one AdMetadata per creative, in creative order; an ad with no
                    // creatives leaves an empty array.
                    settings.metadata = new AdMetadata[vastAd.creatives.length];

                    for (int i = 0; i < vastAd.creatives.length; ++i) {
                        AdMetadata _metadata = new AdMetadata();
                        _metadata.value = vastAd.creatives[i].value;
                        _metadata.url = vastAd.creatives[i].url;
                        _metadata.name = vastAd.creatives[i].name;
                        _metadata.tags = vastAd.creatives[i].tags;
                        settings.metadata[i] = _metadata;
                    }
                    AdDetails details = vastAd.info;
                    // A new DataBuffer replaces the previous ad's buffer. vastAd.info must be
                    // non-null here, or reading its fields throws.
                    DataBuffer buffer = new DataBuffer();
                    settings.buffer = buffer;
                    buffer.adTitle = details.adTitle;
                    buffer.adId = details.adId;
                    buffer.clickUrl = details.clickUrl;
                    buffer.imageUrl = details.imageUrl;
                    buffer.mediaUrl = details.mediaUrl;
                    buffer.type = details.type;
                    buffer.description = details.description;
                    buffer.trackingUrl = details.trackingUrl;
                }
                player.updateAdState();
            }
            else{
                AdPlaybackController.this.stopAdAndReset();
            }

        }

        @Override
        public void onRequestError(String code, String message) {
            PlayerState state = player.stateHolder.state;
            state.cache.errorCount++;
            AdSlotInfo settings = state.settings;
            settings.errorCode = code;
            settings.errorMessage = message;
            settings.errorSource = adSource;
            player.updateAdState();
        }

        @Override
        public void onEntryFailed() {
            // Entry failures are only forwarded as an event; state is left as it is.
            player.onAdEvent(AdSlotInfo.Event.ENTRY_FAILED);
        }

        @Override
        public void onAdStarted(AdResult ad) {
            // The second report for a loaded ad, this time COMPLETE.
            player.onAdLoadStatus(ad, LoadResult.LoadStatus.COMPLETE);
        }

        @Override
        public void onAdSkipped() {
            // A skip and an empty chain both report NO_AD.
            player.onAdEvent(AdSlotInfo.Event.NO_AD);
        }

        @Override
        public void onChainEmpty() {
            player.onAdEvent(AdSlotInfo.Event.NO_AD);
        }
    };

    //end of callbacks

    @Override
    public void onPlayerStateChanged(Properties properties) {

        // Updates without a video are ignored entirely, including by MidrollTracker. After that,
        // the method restarts the preroll on a shouldPlay edge, handles skip, error, timeout and
        // VPAID end, tracks URL changes, selects and shows midrolls, and drives both timers.
        final VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // MidrollTracker sees the update first, so playedAds already reflects a just-finished seek
        // when midroll selection below runs.
        midrollTracker.onPlayerStateChanged(properties);

        AdProperties ad = properties.ad;

        vpaidAllowed = ad.isVPAIDAllowed;

        // This local shadows the field. The local holds this update's shouldPlay; the field
        // remembers whether that start was already handled.
        boolean readyToPlay = properties.shouldPlay;
        boolean newSessionId = !properties.session.id.equals(sessionId);

        if ( newSessionId ) {
            sessionId = properties.session.id;
            this.readyToPlay = false;
        }

        // On a rising edge of shouldPlay, any ad in progress is stopped and the state's currentAd
        // becomes the preroll if its URL is non-empty. The method returns right after, so skip,
        // error and timer handling wait for the next update.
        if (readyToPlay && !this.readyToPlay) {
            this.readyToPlay = true;
            if (playbackState != PlaybackState.NONE) {
                if (adRequest != null) {
                    adRequest.stop();
                    adRequest = null;
                }
                player.stopAd();
                resetState();
            }
            AdInfo prerollAd = null;
            // The state's currentAd and its url must be non-null here; an empty url means there is
            // no preroll.
            if (!midrollTracker.getState().currentAd.url.isEmpty()) {
                prerollAd = midrollTracker.getState().currentAd;
            }
            currentAd = prerollAd;
            if (currentAd != null) {
                playbackState = PlaybackState.PREROLL;
                adSource = "preroll";
                player.pauseContent();
                player.showAd();
                startAd(currentAd);
            }
            return;
        }

        // A skip resets but does not return, so the rest of this update runs with cleared state.
        // Errors and timeouts below return at once.
        if (ad.isSkipped) {
            player.stopAd();
            resetState();
        }

        if ((ad.errorState != null) || ad.timeoutState != null) {
            player.stopAd();
            resetState();
            return;
        }

        if(properties.adMediaType == Properties.AdMediaType.Vpaid){
            if(properties.viewState == Properties.ViewState.Ad && properties.vpaidAd.isFinished){
                player.stopAd();
                resetState();
                return;
            }
            if(properties.vpaidAd.errorState == ErrorState.AdNotSupported || properties.vpaidAd.errorState == ErrorState.InternalAdError){
                player.stopAd();
                resetState();
                return;
            }
        }

        // The primary ad URL wins, and the VPAID URL is used only when it is null. A change to
        // null resets state; a change to another URL only updates lastUrl.
        String adUrl = properties.ad.url != null ? properties.ad.url : properties.vpaidAd.url;//if primary ad is null set the vpaid url
        String previousAdUrl = lastUrl;
        if (!ObjectUtils.equalsSafe(adUrl, previousAdUrl)) {
            lastUrl = adUrl;
            if (adUrl == null) {
                resetState();
            }
        }

        // Midrolls are looked for only when nothing is on screen or pending and the player is not
        // seeking. Example with timeOffset 2000: an ad at timePosition 30 starts loading once
        // current + 2000 >= 30000, that is at current 28000. It is shown only once current itself
        // reaches 30000.
        final boolean ready = (playbackState == PlaybackState.NONE);
        final boolean initialized = (currentAd == null);
        TimeProperties time = video.time;
        boolean seeking = video.isSeeking;
        if (!seeking && time != null) {
            if (ready && initialized) {
                final MidrollTracker midrollTracker = this.midrollTracker;
                AdInfo midrollAd = null;
                // Picks the first ad in history order that is not in playedAds and is already due.
                for (AdInfo currentAd : midrollTracker.getState().adHistory) {
                    if (!midrollTracker.playedAds.contains(currentAd) && MidrollTracker.hasReached(currentAd.timePosition, midrollTracker.player.getProperties().playlistItem.video.time.current + midrollTracker.timeOffset)) {
                        midrollAd = currentAd;
                        break;
                    }
                }

                currentAd = midrollAd;
                if (currentAd != null) {
                    adSource = "midroll";
                    startAd(currentAd);
                }
            }
            // Puts the loaded midroll on screen once its position is reached without the offset,
            // an ad URL exists, nothing is on screen, and this update's shouldPlay is true.
            if (currentAd != null && readyToPlay && MidrollTracker.hasReached(currentAd.timePosition, time.current) && ( properties.ad.url != null || properties.vpaidAd.url != null ) &&  (playbackState == PlaybackState.NONE)) {
                playbackState = PlaybackState.MIDROLL;
                player.pauseContent();
                player.showAd();
            }
        }

        // A click without a target URL is left to the player to handle.
        if (ad.isAdClicked && ad.targetUrl == null) {
            player.handleAdClick();
        }
        // Start timer: MP4 ads use the ad's own URL and play flags, VPAID ads use the vpaidAd
        // flags. Both take the timeout length from properties.ad.
        if(properties.adMediaType == Properties.AdMediaType.Mp4){
            if(properties.ad.url == null){
                startTimer.cancel();
            }
            else if(properties.ad.shouldPlay && !properties.ad.isPlaying){
                startTimer.schedule(ad.startTimeout, startTimeoutTask);
            } else if (properties.ad.shouldPlay && properties.ad.isPlaying) {
                startTimer.pause();
            }
        }

        if(properties.adMediaType == Properties.AdMediaType.Vpaid){
            if(properties.vpaidAd.url != null){
                if(properties.vpaidAd.shouldPlay && !properties.vpaidAd.isPlaying){
                    startTimer.schedule(properties.ad.startTimeout,startTimeoutTask);
                }
                else if(properties.vpaidAd.shouldPlay && properties.vpaidAd.isPlaying){
                    startTimer.pause();
                }
            }
            else{
                startTimer.cancel();
            }
        }

        // Max show timer: resumed while playing and paused otherwise. For MP4 with an embedded
        // click-through, a click pauses it. schedule is called on every update while the ad plays,
        // after the pause and resume calls.
        if(properties.adMediaType == Properties.AdMediaType.Mp4){
            if(properties.ad.url == null){
                maxShowTimer.cancel();
            }
            else{
                if(properties.ad.isPlaying){
                    maxShowTimer.resume();
                }
                else {
                    maxShowTimer.pause();
                }
                if(properties.ad.embedClickThroughUrl){
                    if(properties.ad.isAdClicked){
                        maxShowTimer.pause();
                    }
                    else{
                        maxShowTimer.resume();
                    }
                }
                if(properties.ad.isPlaying)
                    maxShowTimer.schedule(properties.ad.maxShowTime,maxShowTask);
            }
        }
        if(properties.adMediaType == Properties.AdMediaType.Vpaid){
            if(properties.vpaidAd.url == null){
                maxShowTimer.cancel();
            }
            else{
                if(properties.vpaidAd.isPlaying){
                    maxShowTimer.resume();
                }
                else {
                    maxShowTimer.pause();
                }
                if(properties.vpaidAd.isPlaying)
                    maxShowTimer.schedule(properties.ad.maxShowTime,maxShowTask);
            }
        }
    }

    /**
     * Int constants for playbackState, starting at 1.
     */
    static final class PlaybackState {
        public static final int NONE = 1,
                PREROLL = 2,
                MIDROLL = 3;

        private static final int[] VALUES = {NONE, PREROLL, MIDROLL};
    }
}
