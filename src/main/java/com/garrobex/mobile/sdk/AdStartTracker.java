package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

/**
 * Listens to notifications about new ad slot requests and reports that information to player statistics.
 * The information reported includes:
 *  video ID - current video ID;
 *  video width - current player width
 *  transaction ID - current ad request transaction ID
 *  ad slot - current ad slot identifier
 *  ad autoplay - if current ad request runs in autoplay mode
 */
public final class AdStartTracker implements AdStatusListener {
    private AdStartListener listener;
    private boolean sent = false;

    public AdStartTracker(AdStartListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdStatus(
            PlayerState playerState,
            Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        if (videoProperties == null) return;

        final AdSlotInfo adPlaybackInfo = playerState.settings;
        final String adSlot = adPlaybackInfo.slot;
        final String transactionId = adPlaybackInfo.transactionId;
        final String autoplay = adPlaybackInfo.autoplay;

        // All three fields null means no ad request is pending, which re-arms the tracker for the
        // next one.
        if (adSlot == null && transactionId == null && autoplay == null) {
            sent = false;
        } else if (adSlot != null && transactionId != null && autoplay != null && !sent) {
            listener.onAdStart(
                    properties.playlist.currentIndex,
                    videoProperties.uniqueVideoId,
                    properties.viewport.width,
                    transactionId,
                    adSlot,
                    autoplay);

            sent = true;
        }
    }

    public interface AdStartListener {
        void onAdStart(int currentItemIndex, String videoId, int videoWidth, String transactionId, String adSlot, String autoplay);
    }
}
