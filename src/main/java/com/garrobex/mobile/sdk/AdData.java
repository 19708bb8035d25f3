/*
 * Mutable description of one ad: its timing, identifiers, URLs, skip and interaction flags, the
 * events it reports, and any error state.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.advertisement.vpaid.ErrorState;

import java.util.Collections;
import java.util.List;

public final class AdData {

    public enum AdEvent {
        AdNotSupported, AdResumed, UniqueEventError, AdScriptLoaded, AdStarted,
        AdSkipped, AdVolumeChange, AdImpression, AdVideoStart,
        AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdVideoComplete,
        AdClickThru, AdUserAcceptInvitation, AdUserMinimize, AdUserClose, AdPaused, AdError
    }

    public double duration;
    public double skipOffset;
    public String adId;
    public String title;
    public String adSystem;
    public String creativeId;
    public boolean skippable;
    public boolean interactive;
    public String clickUrl;
    public String adUrl;
    public List<AdEvent> events;
    public ErrorState error;
    public boolean linear;
    
    public AdData() {
    	// Starts as an empty unmodifiable list, so events is never null on a new instance. Adding
    	// to it throws, so callers assign a new list instead.
    	events = Collections.unmodifiableList(Collections.<AdEvent>emptyList());
    }

}
