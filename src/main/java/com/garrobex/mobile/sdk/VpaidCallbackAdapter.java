/*
 * Forwards every VPAID renderer view-model callback to the VpaidEventListener method of the same
 * name. Arguments are passed through unchanged, and no state or filtering is added.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.advertisement.vpaid.VpaidAdRenderer;

public final class VpaidCallbackAdapter implements VpaidAdRenderer.ViewModel.Callbacks {

    /**
     * Every callback dereferences this listener, so a null one makes each forwarded call throw
     * NullPointerException.
     */
    private final VpaidEventListener listener;

    public VpaidCallbackAdapter(VpaidEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdImpression() {
        listener.onAdImpression();
    }

    /**
     * Both the URL and the playerHandles flag go through untouched; deciding who opens the URL is
     * left to the listener.
     */
    @Override
    public final void onAdClickThru(String url, boolean playerHandles) {
        listener.onAdClickThru(url, playerHandles);
    }

    @Override
    public final void onAdVideoStart() {
        listener.onAdVideoStart();
    }

    /**
     * Quartile, midpoint and complete notifications reach the listener as separate calls, in the
     * order the renderer emits them, with no checks on sequence.
     */
    @Override
    public final void onAdVideoFirstQuartile() {
        listener.onAdVideoFirstQuartile();
    }

    @Override
    public final void onAdVideoMidpoint() {
        listener.onAdVideoMidpoint();
    }

    @Override
    public final void onAdVideoThirdQuartile() {
        listener.onAdVideoThirdQuartile();
    }

    @Override
    public final void onAdVideoComplete() {
        listener.onAdVideoComplete();
    }

    @Override
    public final void onAdUserAcceptInvitation() {
        listener.onAdUserAcceptInvitation();
    }

    @Override
    public final void onAdSkipped() {
        listener.onAdSkipped();
    }

    @Override
    public final void onAdPaused() {
        listener.onAdPaused();
    }

    @Override
    public final void onAdResumed() {
        listener.onAdResumed();
    }

    @Override
    public final void onAdError() {
        listener.onAdError();
    }

    @Override
    public final void onAdLoaded() {
        listener.onAdLoaded();
    }

    @Override
    public final void onAdStarted() {
        listener.onAdStarted();
    }

    @Override
    public final void onAdStopped() {
        listener.onAdStopped();
    }

    @Override
    public final void onAdScriptLoaded() {
        listener.onAdScriptLoaded();
    }

    /**
     * Volume and duration values are forwarded as doubles with no clamping or unit conversion.
     */
    @Override
    public final void onAdVolumeChange(double volume) {
        listener.onAdVolumeChange(volume);
    }

    @Override
    public final void onAdDurationChange(double duration) {
        listener.onAdDurationChange(duration);
    }

    @Override
    public final void onAdCurrentTimeChanged(double secondsElapsed) {
        // Elapsed seconds are passed on as reported; nothing here compares them with the duration.
        listener.onAdCurrentTimeChanged(secondsElapsed);
    }

    @Override
    public final void onAdUserClose() {
        listener.onAdUserClose();
    }

    @Override
    public final void onAdUserMinimize() {
        listener.onAdUserMinimize();
    }

    @Override
    public final void onAdNotSupported() {
        listener.onAdNotSupported();
    }

    @Override
    public final void onUniqueEventError(String event) {
        // The event name string is forwarded as is, including a null.
        listener.onUniqueEventError(event);
    }
}
