/*
 * Declares a disposable renderer for VPAID ads that takes a ViewModel with the ad's URLs,
 * parameters and playback flags. The ViewModel also carries a Callbacks object through which the
 * renderer reports ad lifecycle, progress, interaction and error events back to its owner.
 */
package com.garrobex.mobile.sdk.player.advertisement.vpaid;

import com.garrobex.mobile.sdk.Disposable2;

public interface VpaidAdRenderer extends Disposable2 {
    void render(ViewModel viewModel);

    /**
     * Mutable holder with public fields; the renderer reads the fields and reports through
     * callbacks.
     */
    class ViewModel {
        public String url;
        public String documentUrl;
        public String adParameters;
        public int rate;
        public boolean isMuted;
        public boolean isSessionCompleted;
        public Callbacks callbacks;

        /**
         * One hook per ad event; onUniqueEventError names the event that failed.
         */
        public interface Callbacks {
            void onAdLoaded();

            void onAdStarted();

            void onAdStopped();

            void onAdSkipped();

            void onAdVideoStart();

            void onAdVideoFirstQuartile();

            void onAdVideoMidpoint();

            void onAdVideoThirdQuartile();

            void onAdVideoComplete();

            void onAdClickThru(String url, boolean playerHandles);

            void onAdUserAcceptInvitation();

            void onAdUserMinimize();

            void onAdUserClose();

            void onAdPaused();

            void onAdResumed();

            void onAdError();

            void onAdVolumeChange(double volume);

            void onAdImpression();

            void onAdCurrentTimeChanged(double time);

            void onAdDurationChange(double duration);

            void onAdNotSupported();

            void onUniqueEventError(String uniqueEventName);

            void onAdScriptLoaded();
        }
    }
}
