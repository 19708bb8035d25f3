package com.garrobex.mobile.sdk;

import android.view.View;

import com.garrobex.mobile.sdk.player.model.properties.AdProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;

/**
 * This class is responsible for sending open measurement data to the SDK.
 *
 */
public final class OmAdTracker implements AdStatusListener {

    /**
     * <b> Field: adEvents </b>
     * <p> A dispatcher for OM ad events.
     */
    private ConfigHolder adEvents;

    /**
     * <b> Field: videoEvents </b>
     * <p> Responsible for sending OM events to the SDK.
     */
    private VideoEvents videoEvents;

    /**
     * <b> Field: adSession </b>
     * <p> Populate the adSession field from the getAdSession method in the OmSessionSource interface.
     */
    private AdOverlay adSession;

    /**
     * <b> Field: sessionFailed </b>
     * <p> Value should change from false to true if a problem is detected.
     */
    private boolean sessionFailed = false;

    /**
     * <b> Field: eventLogger </b>
     * <p> Post event data to the SDK.
     */
    private EventSender eventLogger;

    /**
     * <b> Field: adView </b>
     * <p> The view of the video ad.
     */
    private View adView;

    /**
     * <b> Field: sessionProvider </b>
     * <p> Provides the start session, getAdSession, getVideoEvents, and getAdEvents methods.
     */
    private OmSessionSource sessionProvider;

    /* progress, impression, and complete fields are present to help remove the possibility of posting duplicate events See the trackAd method */
    private Mp4UrlTracker progressTracker = new Mp4UrlTracker();

    private UrlChangeTracker impressionTracker = new UrlChangeTracker();
    private SequenceGenerator quartileTracker = new SequenceGenerator();
    private StringChangeTracker completeTracker = new StringChangeTracker();
    private TimeStateTracker pauseTracker = new TimeStateTracker();
    private PlaybackTimeTracker resumeTracker = new PlaybackTimeTracker();
    private TrackedValue bufferStartTracker = new TrackedValue();
    private TrackedString bufferFinishTracker = new TrackedString();
    private PlaybackStateTracker mutedTracker = new PlaybackStateTracker();
    private BoolStateTracker fullVolumeTracker = new BoolStateTracker();

    /**
     * <b> Constructor: OmAdTracker </b>
     * <p> The constructor uses three input parameters
     *
     * @param adSessionSource provides the OM ad session objects.
     * @param adView          is a view used to populate the adView object.
     * @param eventLogger     sends the OM event logs, may be null.
     */
    public OmAdTracker(OmSessionSource adSessionSource, View adView, EventSender eventLogger) {
        this.sessionProvider = adSessionSource;
        this.eventLogger = eventLogger;
        this.adView = adView;
    }

    /**
     * <b> Method: trackQuartiles </b>
     * <p> Reports the first quartile, midpoint and third quartile events as the ad progresses.
     *
     * @param state      PlayerState
     * @param properties Properties
     */
    private void trackQuartiles(PlayerState state, Properties properties) {
        final TimeProperties timeProperties = properties.ad.time;
        if (timeProperties != null) {
            // The sequence key from the cache scopes quartile deduplication, so each quartile
            // event is reported once per key.
            for (int quartileValue : quartileTracker.nextSequence(timeProperties.quartile, state.cache.sequenceKey)) {
                switch (quartileValue) {

                    case 1:
                        videoEvents.firstQuartile();
                        break;

                    case 2:
                        videoEvents.midpoint();
                        break;

                    case 3:
                        videoEvents.thirdQuartile();
                        break;

                }
            }
        }
    }

    @Override
    public void trackAd(PlayerState state, Properties properties) {
        // No ad metadata means no OM ad; event handles are dropped and any live session is hidden
        // so a later ad starts a fresh one.
        if (state.settings.adMetadata.length == 0) {
            //release resources
            videoEvents = null;
            adEvents = null;
            if (adSession != null) {
                adSession.hide();
                adSession = null;
                // The failure flag is cleared only here, so a failed session is retried only after
                // the metadata empties and a session was open.
                sessionFailed = false;
            }
            return;
        }

        // Session setup is tried once; after any failure it is not retried on later updates.
        if (adSession == null && !sessionFailed) {
            try {
                String odScript = state.cache.script;
                if (odScript == null) {
                    sessionFailed = true;
                    if (eventLogger != null) {
                        eventLogger.logEvent(new OmScriptMissingEvent(eventLogger.eventContext), new OmScriptMissingLog());
                    }
                    return;
                }
                // Invalid metadata or an inactive OM SDK surfaces here as IllegalStateException or
                // IllegalArgumentException.
                sessionProvider.startSession(state.settings.adMetadata, odScript);
            } catch (final IllegalStateException | IllegalArgumentException e) {
                sessionFailed = true;
                if (eventLogger != null) {
                    eventLogger.sendEvent(state.settings.config.sessionId, e.getMessage());
                    for (int i = 0; i < state.settings.adMetadata.length; i++) {
                        for (int j = 0; j < state.settings.adMetadata[i].tags.length; j++) {
                            // Every tag of every metadata entry receives the error code "3".
                            eventLogger.postOmErrorToUrl(state.settings.adMetadata[i].tags[j], "3");
                        }
                    }
                }
                return;
            }

            adSession = sessionProvider.getAdSession();
            videoEvents = sessionProvider.getVideoEvents();
            adEvents = sessionProvider.getAdEvents();


            try {
                // If attaching to the view fails, the session objects stay assigned while the
                // failed flag blocks setup retries, and tracking below continues.
                adSession.attachTo(adView);
            } catch (final IllegalArgumentException e) {
                sessionFailed = true;
                if (eventLogger != null) {
                    eventLogger.sendEvent(state.settings.config.sessionId, e.getMessage());
                }
                return;
            }
            adSession.show();
            if (eventLogger != null) {
                eventLogger.logEvent(new OmActivatedEvent(eventLogger.eventContext, state.settings.config.sessionId), new OmActivatedLog());
            }
        }

        // Until setup succeeds, no OM video events are sent.
        if (videoEvents == null) {
            return;
        }

        // VideoEvents.loaded()
        if (progressTracker.updateMp4Url(state.settings.mediaType, properties.adMediaType)) {
            // The ad counts as a midroll once the main video has played past zero; otherwise it is
            // a preroll.
            AdPosition position = AdPosition.PREROLL;
            if (properties.playlistItem.video != null &&
                    properties.playlistItem.video.time != null &&
                    properties.playlistItem.video.time.current > 0) {
                position = AdPosition.MIDROLL;
            }
            VastProperties vastProps = VastProperties.createVastPropertiesForNonSkippableMedia(properties.isAutoplay, position);
            videoEvents.loaded(vastProps);
        }

        AdProperties adProperties = properties.ad;

        TimeProperties time = adProperties.time;
        if (time != null) {
            // Volume is reported as either 0 or 1, never a partial level.
            float videoVolume = properties.isMuted ? 0 : 1;

            // Impression and start fire together, once per change of media type and progress, and
            // both precede any quartile or complete event.
            if (impressionTracker.updateUrl(state.settings.mediaType, time.progress)) {
                if (adEvents != null) {
                    adEvents.impressionOccurred();
                }
                videoEvents.start(time.duration, videoVolume);
            }
        }

        trackQuartiles(state, properties);

        // VideoEvents.complete()
        if (completeTracker.setUrlIfChanged(state.settings.mediaType,
                time == null ? -1 : time.progress)) {
            videoEvents.complete();
        }

        //pause and resume events
        if (pauseTracker.updateTimeState(adProperties.time, adProperties.isPlaying)) {
            videoEvents.pause();
        }

        if (resumeTracker.updateTimeStateChanged(adProperties.time, adProperties.isPlaying)) {
            videoEvents.resume();
        }

        // buffering started
        if (bufferStartTracker.changed(adProperties.isBuffering, properties.session.id)) {
            videoEvents.bufferStart();
        }

        // buffering finished
        if (bufferFinishTracker.changed(adProperties.isBuffering, properties.session.id)) {
            videoEvents.bufferFinish();
        }

        // volume went to zero
        if (mutedTracker.updatePlaybackState(state.seekMode, state.cache.mediaKey, state.ready)) {
            videoEvents.volumeChange(0f);
        }

        // volume went back to full
        if (fullVolumeTracker.updateBoolState(state.seekMode, state.cache.mediaKey, state.ready)) {
            videoEvents.volumeChange(1f);
        }
    }
}
