/*
 * A plain mutable holder with public fields and no behavior. isEnabled and isVisible start true;
 * every other field keeps its Java default of false, 0 or null until a caller sets it.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.AdTimeout;
import com.garrobex.mobile.sdk.player.model.ErrorState;

public final class PlayerSnapshot {
    public boolean isEnabled = true;
    public boolean isVisible = true;
    public long startTime;
    public long endTime;
    public boolean isReady;
    public boolean isLoaded;
    public boolean isFinished;
    public PlaybackPosition playerConfig;
    public ErrorState error;
    public AdTimeout adTimeout;
    public String message;
    public boolean isSkipped;
    public String videoUrl;
    public String adUrl;
    public int retryCount;
    public int state;
    public int errorCount;
    public String videoId;
    public IntLongPair mediaRequest;
}
