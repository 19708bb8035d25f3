/*
 * Turns tracker callbacks and ad engine calls into tracking GET requests. Each sender fills a
 * TrackingUrlUtil parameter builder with values copied from the tracking context at construction
 * plus values from the call. It joins them with "&" after a fixed path such as
 * "trk/video-3sec.gif?" and hands the result to the sender with trkUrl as base; sendAdStartUrl
 * uses adUrl, and trackUrl passes a full URL through. Per-item values come from the videoIds,
 * vcids, mpids and mediaFileHosts arrays, indexed by the playlist item index the caller passes.
 * Each query it builds carries a fresh Math.random() cache buster.
 */
package com.garrobex.mobile.sdk;

import android.media.AudioManager;

import com.garrobex.mobile.sdk.player.VideoProviderResponse;

import java.util.Locale;

/**
 * Implements every listener interface named here, so one instance can serve as the listener for
 * all of these trackers at once.
 */
public final class AdTrackingEmitter implements
        ImpressionTracker.ImpressionListener,
        PlayStartTracker.PlayStartListener,
        HeartbeatTracker.HeartbeatListener,
        DisplayTracker.DisplayListener,
        QuartileTracker.QuartileListener,
        AdStartTracker.AdStartListener,
        ThreeSecondViewTracker.ThreeSecondListener,
        ViewportTracker.ViewportListener,
        SessionEndTracker.SessionEndListener {

    /**
     * Receives every request; only trackUrl bypasses the base-plus-query form.
     */
    public final TrackingSender sender;
    /**
     * Base for every request except those from sendAdStartUrl and trackUrl.
     */
    public final String trkUrl;
    /**
     * Base used only by sendAdStartUrl.
     */
    public final String adUrl;
    public final String pid;
    public final String bcid;
    public final String playlistId;
    public final String appId;
    public final String platformSupport;
    public final String playerType;
    public final String playerVersion;
    public final String siteSection;
    public final String uuid;
    public final String sessionId;
    public final String referringUrl;
    public final String videoPlayType;
    public final String spaceId;
    /**
     * Its elapsedText() is read at send time into the start-time field of each video-time,
     * video-play, video-decile and video-quartile request.
     */
    public final ElapsedTimer clock;

    /**
     * Sent only with heartbeat and three-second requests.
     */
    private final String apid;
    /**
     * Per-item hosts read by index for the cdn field; when the array is null, the field is null
     * for every item.
     */
    private final String[] mediaFileHosts;
    private final PlaybackDefaults identifiers;
    /**
     * Source of the device stream volume for the sound-state field.
     */
    private final AudioManagerHolder audioHelper;
    /**
     * videoIds, vcids and mpids are indexed by the caller's item index, and an index past an
     * array's end throws ArrayIndexOutOfBoundsException. vcids and mpids are read only by the
     * session-end, viewport, decile, context-started, three-second and quartile requests.
     */
    public String[] vcids;
    public String[] videoIds;
    public String[] mpids;

    /**
     * Reads each context value once, so later reassignment of the context's fields is not seen
     * here; the arrays themselves are shared by reference.
     */
    public AdTrackingEmitter(
            UrlRequester requestQueueSender,
            VideoProviderResponse.TrackingContext trackingContext,
            PlaybackDefaults identifiers,
            ElapsedTimer clock, AudioManagerHolder audioHelper) {
        this.sender = requestQueueSender;
        this.videoIds = trackingContext.videoIds;
        this.trkUrl = trackingContext.trkUrl;

        this.adUrl = trackingContext.adUrl;
        this.platformSupport = trackingContext.platformSupport;
        this.videoPlayType = trackingContext.videoPlayType;

        this.pid = trackingContext.pid;
        this.spaceId = trackingContext.spaceId;
        this.siteSection = trackingContext.siteSection;
        this.bcid = trackingContext.bcid;

        this.vcids = trackingContext.vcids;
        this.mpids = trackingContext.mpids;
        this.appId = trackingContext.appId;
        this.playlistId = trackingContext.playlistId;

        this.referringUrl = trackingContext.referringUrl;
        this.playerType = trackingContext.playerType;
        this.playerVersion = trackingContext.playerVersion;
        this.sessionId = trackingContext.sessionId;
        this.apid = trackingContext.apid;
        this.uuid = trackingContext.uuid;
        this.mediaFileHosts = trackingContext.mediaFileHosts;

        this.identifiers = identifiers;
        this.clock = clock;
        this.audioHelper = audioHelper;
    }

    /**
     * Scales the music stream volume to 0–100 with integer math, multiplying before dividing so
     * small volumes survive: volume 7 of 15 gives 700 / 15 = 46, while 7 / 15 * 100 would be 0.
     * When muted it returns 0 without querying the AudioManager.
     */
    private int volumePercent(boolean muted) {
        return muted ? 0 : audioHelper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                / audioHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns null for every index when no hosts were supplied; otherwise the index must lie
     * within the array.
     */
    private String mediaFileHost(int index) {
        return mediaFileHosts == null ? null : mediaFileHosts[index];
    }

    /**
     * Applied to ad identifiers so the builders receive "" instead of null.
     */
    public static String nullToEmpty(String input) {
        return input != null ? input : "";
    }

    /**
     * Builds the ad-start query that sendAdStartUrl sends against adUrl rather than trkUrl.
     */
    private String adStartQuery(String trackingId, String uuid, String impressionId, String slotType) {
        TrackingUrlUtil.ImpressionParams params = new TrackingUrlUtil.ImpressionParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setBid(this.playlistId)
                .setSessionId(this.sessionId)
                .setRandom(this.referringUrl)
                .setRequestId(trackingId)
                .setUuid(uuid)
                .setVvuid(impressionId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setPageSection(this.platformSupport)
                .setCpm(slotType)
                .setSpaceId(this.spaceId);
        // The "ads/" prefix, not "trk/", is part of the query string handed to the sender.
        return "ads/ad-start.gif?" + TrackingUrlUtil.join("&", params.params);
    }

    /**
     * adTime and audioVolume are written with String.valueOf, so 12.5f becomes "12.5"; the video
     * id comes from videoIds at the given sequence.
     */
    private String adViewTimeQuery(int sequence, String impressionId, String transactionId, String requestId, String adId, float adTime, float audioVolume, String adSlot) {
        TrackingUrlUtil.PlayerParams params = new TrackingUrlUtil.PlayerParams()
                .setAppId(this.appId)
                .setBcid(this.bcid)
                .setBid(this.playlistId)
                .setPid(this.pid)
                .setVid(this.videoIds[sequence])
                .setSessionId(this.sessionId)
                .setSize("true")
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setVvuid(impressionId)
                .setTransactionId(transactionId)
                .setRequestId(requestId)
                .setAdId(adId)
                .setTimestamp(String.valueOf(adTime))
                .setRandom(this.referringUrl)
                .setCacheBuster(String.valueOf(Math.random()))
                .setAudioLevel(String.valueOf(audioVolume))
                .setFwSiteSection(this.siteSection)
                .setCpm(adSlot)
                .setSpaceId(this.spaceId);

        return "trk/ad-view-time.gif?" + TrackingUrlUtil.join("&", params.params);
    }

    /**
     * sendAdIssue fills this by position, so its errorCode arrives as deviceType, its errorMessage
     * as reason and its adEventName as capping.
     */
    private String adIssueQuery(int sequence, String adSlot, String adType, String transactionId, String requestId, String rcid, String deviceType, String reason, String capping, String impressionId, String adId, String adSlot2) {
        TrackingUrlUtil.SlotParams params = new TrackingUrlUtil.SlotParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[sequence])
                .setVersion(adSlot)
                .setAdType(adType)
                .setBid(this.playlistId)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setPageSection(this.platformSupport)
                .setSessionId(this.sessionId)
                .setTransactionId(transactionId)
                .setRequestId(requestId)
                .setRcid(rcid)
                .setDeviceType(deviceType)
                .setRandom(this.referringUrl)
                .setStage(reason)
                .setAdEventName(capping)
                .setAdId(adId)
                .setVvuid(impressionId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setCpm(adSlot2)
                .setSpaceId(this.spaceId);

        return "trk/ad-issue.gif?" + TrackingUrlUtil.join("&", params.params);
    }

    /**
     * iAmOpen is written as "true" or "false" into the autoplay field, and friendlyIframeSize into
     * vstd.
     */
    private String mrcAdViewQuery(int sequence, String adSlot, String adType, boolean iAmOpen, String friendlyIframeSize, String impressionId, String adSlot2) {
        TrackingUrlUtil.AdRequestParams params = new TrackingUrlUtil.AdRequestParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[sequence])
                .setVersion(adSlot)
                .setAdType(adType)
                .setBid(this.playlistId)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setRandom(this.referringUrl)
                .setAutoplay(String.valueOf(iAmOpen))
                .setVstd(friendlyIframeSize)
                .setVvuid(impressionId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setCpm(adSlot2)
                .setSpaceId(this.spaceId);

        return "trk/mrc-ad-view.gif?" + TrackingUrlUtil.join("&", params.params);
    }

    /**
     * Shared by the started, quartile, finished, win, loaded and skipped senders, which differ
     * only in the stage string. A width or height of 0 is passed as null. Unlike the other
     * builders, the string comes from the builder's buildUrl(), and it is still sent as the query
     * part under trkUrl.
     */
    public String adEventQuery(int sequence, String version, String adType, String transactionId, String requestId, String rcid, int width, int height, boolean autoplay, String stage, String adEventName, String vvuid, String adId, String cpm) {
        return new TrackingUrlUtil.AdEngineFlowUrl()
                .setAppId(appId)
                .setPid(pid)
                .setBcid(bcid)
                .setVid(videoIds[sequence])
                .setVersion(version)
                .setAdType(adType)
                .setBid(playlistId)
                .setPageType(playerType)
                .setPageViews(playerVersion)
                .setPageSection(platformSupport)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setRequestId(requestId)
                .setRcid(rcid)
                .setRandom(referringUrl)
                .setWidth(width == 0 ? null : String.valueOf(width))
                .setHeight(height == 0 ? null : String.valueOf(height))
                .setAutoplay(String.valueOf(autoplay))
                .setStage(stage)
                .setAdEventName(adEventName)
                .setAdId(adId)
                .setVvuid(vvuid)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(siteSection)
                .setCpm(cpm)
                .setSpaceId(spaceId)
                .buildUrl();
    }

    /**
     * Carries no item index, so it reads none of the per-item arrays.
     */
    @Override
    public void sendImpression() {
        TrackingUrlUtil.BannerParams params = new TrackingUrlUtil.BannerParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setRandom(this.referringUrl)
                .setBid(this.playlistId)
                .setPageType(this.playerType)
                .setSessionId(this.sessionId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/impression.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Duration and percent use Locale.ENGLISH with four decimals, so the separator is a dot on any
     * device: 5.2 seconds becomes "5.2000". A null percent stays null.
     */
    @Override
    public void onSessionEnd(int currentItemIndex, float playbackDurationInSeconds, Double positionInPercents, String videoId) {
        TrackingUrlUtil.StreamParams params = new TrackingUrlUtil.StreamParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setSequence(String.valueOf(currentItemIndex))
                .setBid(this.playlistId)
                .setVideoPosition(this.videoPlayType)
                .setTimestamp(String.format(Locale.ENGLISH, "%.4f", playbackDurationInSeconds))
                .setPercent(positionInPercents != null ? String.format(Locale.ENGLISH, "%.4f", positionInPercents) : null)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setRandom(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setStartTime(this.clock.elapsedText())
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/video-time.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Goes to the video-play path; width and height are sent as given, including 0.
     */
    @Override
    public void onViewport(int currentItemIndex, int viewportWidth, int viewportHeight, String videoId) {
        TrackingUrlUtil.ViewabilityParams params = new TrackingUrlUtil.ViewabilityParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setVid(this.videoIds[currentItemIndex])
                .setSequence(String.valueOf(currentItemIndex))
                .setBid(this.playlistId)
                .setBcid(this.bcid)
                .setVideoPosition(this.videoPlayType)
                .setWidth(String.valueOf(viewportWidth))
                .setHeight(String.valueOf(viewportHeight))
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setRandom(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setStartTime(this.clock.elapsedText())
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/video-play.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * The devicePixelRatio value is written into the device type field.
     */
    @Override
    public void sendDisplay(int width, int height, long devicePixelRatio, String vvuid) {
        TrackingUrlUtil.VideoParams params = new TrackingUrlUtil.VideoParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setBid(this.playlistId)
                .setSessionId(this.sessionId)
                .setWidth(String.valueOf(width))
                .setHeight(String.valueOf(height))
                .setDeviceType(String.valueOf(devicePixelRatio))
                .setPageType(this.playerType)
                .setRandom(this.referringUrl)
                .setPageViews(this.playerVersion)
                .setVvuid(vvuid)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/display.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * The integer devicePixelRatio is written into the device field, along with the per-item ids
     * and the elapsed clock text.
     */
    @Override
    public void sendVideoDecile(int currentItemIndex, int devicePixelRatio, String videoId) {
        TrackingUrlUtil.SessionParams params = new TrackingUrlUtil.SessionParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setSequence(String.valueOf(currentItemIndex))
                .setDevice(String.valueOf(devicePixelRatio))
                .setBid(this.playlistId)
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setVideoPosition(this.videoPlayType)
                .setPageType(this.playerType)
                .setRandom(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setStartTime(this.clock.elapsedText())
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/video-decile.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Carries only identifiers for the item and session, with no timing or size data.
     */
    @Override
    public void sendContextStarted(int currentItemIndex, String videoId) {
        TrackingUrlUtil.ExtendedParams params = new TrackingUrlUtil.ExtendedParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setSequence(String.valueOf(currentItemIndex))
                .setBid(this.playlistId)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setRandom(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setSessionId(this.sessionId)
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/context-started.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Bitrate uses five decimals in Locale.ENGLISH, so 2500.0 becomes "2500.00000", and null stays
     * null. The cdn comes from mediaFileHost and the sound state from volumePercent, which reads
     * the device volume at send time.
     */
    @Override
    public void sendHeartbeat(int currentItemIndex, String videoId, int affectedSeconds, int affectedMilliseconds, int screenWidth, int screenHeight, int bufferingAmountToMilliseconds, Double bitrateKb, boolean mute) {
        TrackingUrlUtil.ViewEventParams params = new TrackingUrlUtil.ViewEventParams()
                .setPid(this.pid)
                .setBid(this.playlistId)
                .setVid(this.videoIds[currentItemIndex])
                .setBcid(this.bcid)
                .setRandom(this.referringUrl)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setVvuid(videoId)
                .setAppId(this.appId)
                .setCvt(String.valueOf(affectedSeconds))
                .setTimestamp(String.valueOf(affectedMilliseconds))
                .setSequence(String.valueOf(currentItemIndex))
                .setWidth(String.valueOf(screenWidth))
                .setHeight(String.valueOf(screenHeight))
                .setVideoPosition(this.videoPlayType)
                .setBufferTime(String.valueOf(bufferingAmountToMilliseconds))
                .setBitrate(bitrateKb == null ? null : String.format(Locale.ENGLISH, "%.5f", bitrateKb))
                .setCdn(mediaFileHost(currentItemIndex))
                .setSoundState(String.valueOf(volumePercent(mute)))
                .setApid(this.apid)
                .setFwSiteSection(this.siteSection)
                .setCacheBuster(String.valueOf(Math.random()))
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "lstr/heartbeat.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Same bitrate, cdn and sound-state rules as sendHeartbeat, but it goes under the "trk/" path,
     * adds vcid and mpid, and sets no timestamp, width or height.
     */
    @Override
    public void onThreeSeconds(int currentItemIndex, String videoId, int bufferingAmountToMilliseconds, int affectedSeconds, Double bitrateKb, boolean mute) {
        TrackingUrlUtil.ClickEventParams params = new TrackingUrlUtil.ClickEventParams()
                .setBid(this.playlistId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setSequence(String.valueOf(currentItemIndex))
                .setRandom(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setVideoPosition(this.videoPlayType)
                .setPageType(this.playerType)
                .setCacheBuster(String.valueOf(Math.random()))
                .setAppId(this.appId)
                .setVvuid(videoId)
                .setCdn(mediaFileHost(currentItemIndex))
                .setBitrate(bitrateKb == null ? null : String.format(Locale.ENGLISH, "%.5f", bitrateKb))
                .setBufferTime(String.valueOf(bufferingAmountToMilliseconds))
                .setCvt(String.valueOf(affectedSeconds))
                .setSoundState(String.valueOf(volumePercent(mute)))
                .setApid(this.apid)
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/video-3sec.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * A video width of 0 is sent as null; autoplay is passed on as the string AdStartTracker read
     * from the ad slot info.
     */
    @Override
    public void onAdStart(int currentItemIndex, String videoId, int videoWidth, String transactionId, String adSlot, String autoplay) {
        TrackingUrlUtil.CompanionParams params = new TrackingUrlUtil.CompanionParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setBid(this.playlistId)
                .setPageType(this.playerType)
                .setPageViews(this.playerVersion)
                .setPageSection(this.platformSupport)
                .setRandom(this.referringUrl)
                .setSessionId(this.sessionId)
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setTransactionId(transactionId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setSize("true")
                .setWidth(videoWidth == 0 ? null : String.valueOf(videoWidth))
                .setSlot(adSlot)
                .setAutoplay(autoplay)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/slot-opp.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Null transaction, request and ad ids become empty strings, while the video id and slot go
     * through unchanged.
     */
    public void sendAdViewTime(int currentItemIndex, String videoId, String transactionId, String requestId, String adId, float currentAdPlayheadTime, float currentVolume, String adSlot) {
        sender.trackPath(trkUrl, adViewTimeQuery(currentItemIndex, videoId, nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(adId), currentAdPlayheadTime, currentVolume, adSlot));
    }

    /**
     * The stage is "q" followed by the quartile number, so 3 gives "q3".
     */
    public void sendAdQuartileEvent(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String adType, int width, int height, boolean inline, int quartileNumber, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), width, height, inline, "q" + String.valueOf(quartileNumber), nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * Converts a null slot, format, transaction, request, rcid, event name or ad id to empty; the
     * video id and second slot go through as given, and the stage is "started".
     */
    public void sendAdStarted(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String format, int width, int height, boolean inline, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(format), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), width, height, inline, "started", nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * The error code and message are passed on without null-to-empty conversion.
     */
    public void sendAdIssue(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String adType, String errorCode, String errorMessage, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adIssueQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), errorCode, errorMessage, nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * Only the slot and ad type are converted from null to empty.
     */
    public void sendMrcAdView(int currentItemIndex, String adSlot, String adType, boolean inline, String screenSize, String videoId, String adSlot2) {
        sender.trackPath(trkUrl, mrcAdViewQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), inline, screenSize, videoId, adSlot2));
    }

    /**
     * Sends a complete URL with no base or query building.
     */
    public void trackUrl(String trackingUrl) {
        sender.trackUrl(trackingUrl);
    }

    /**
     * Uses adUrl as base and the context uuid; a null tracking id becomes empty.
     */
    public void sendAdStartUrl(String trackingId, String impressionId, String slotType) {
        sender.trackPath(adUrl, adStartQuery(nullToEmpty(trackingId), uuid, impressionId, slotType));
    }

    /**
     * The quartile is written as given, so a tracker that jumps ahead and calls once per passed
     * quartile produces one request per call.
     */
    @Override
    public void onQuartile(int currentItemIndex, int quartile, String videoId) {
        TrackingUrlUtil.QuartileParams params = new TrackingUrlUtil.QuartileParams()
                .setAppId(this.appId)
                .setPid(this.pid)
                .setBcid(this.bcid)
                .setVid(this.videoIds[currentItemIndex])
                .setSequence(String.valueOf(currentItemIndex))
                .setBid(this.playlistId)
                .setQuartile(String.valueOf(quartile))
                .setPageViews(this.playerVersion)
                .setSessionId(this.sessionId)
                .setVideoPosition(this.videoPlayType)
                .setPageType(this.playerType)
                .setReferringUrl(this.referringUrl)
                .setVcid(this.vcids[currentItemIndex])
                .setMpid(this.mpids[currentItemIndex])
                .setStartTime(this.clock.elapsedText())
                .setVvuid(videoId)
                .setCacheBuster(String.valueOf(Math.random()))
                .setFwSiteSection(this.siteSection)
                .setSpaceId(this.spaceId);

        sender.trackPath(trkUrl, "trk/video-quartile.gif?" + TrackingUrlUtil.join("&", params.params));
    }

    /**
     * Same argument handling as sendAdStarted, with the stage "finished".
     */
    public void sendAdFinished(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String adType, int width, int height, boolean inline, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), width, height, inline, "finished", nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * Same argument handling as sendAdStarted, with the stage "win".
     */
    public void sendAdWin(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String adType, int width, int height, boolean inline, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), width, height, inline, "win", nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * Same argument handling as sendAdStarted, with the stage "loaded".
     */
    public void sendAdLoaded(int currentItemIndex, String adSlot, String requestId, String rcid, String adEventName, String adType, int width, int height, boolean inline, String videoId, String transactionId, String adId, String adSlot2) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(adSlot), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(requestId), nullToEmpty(rcid), width, height, inline, "loaded", nullToEmpty(adEventName), videoId, nullToEmpty(adId), adSlot2));
    }

    /**
     * These parameters take the same positions as in the other ad-event senders: version as the
     * slot, trackingId as the request id, impressionId as vvuid and slotType as cpm. The stage is
     * "skipped".
     */
    public void sendAdSkipped(int currentItemIndex, String version, String trackingId, String rcid, String adEventName, String adType, int width, int height, boolean autoplay, String impressionId, String transactionId, String adId, String slotType) {
        sender.trackPath(trkUrl, adEventQuery(currentItemIndex, nullToEmpty(version), nullToEmpty(adType), nullToEmpty(transactionId), nullToEmpty(trackingId), nullToEmpty(rcid), width, height, autoplay, "skipped", nullToEmpty(adEventName), impressionId, nullToEmpty(adId), slotType));
    }
}
