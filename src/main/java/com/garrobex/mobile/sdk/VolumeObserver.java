/*
 * Tracks the music stream volume as a 0..1 ratio and reports it to a VolumeListener.
 * startObserving reads the current ratio, reports it at once, then registers for changes under
 * Settings.System. Each onChange recomputes the ratio and notifies the listener only when it
 * differs from the last value reported. No change reaches onChange until startObserving has
 * registered the observer.
 */
package com.garrobex.mobile.sdk;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final VolumeListener listener;
    private final VolumeCalculator volumeCalculator;
    private final AudioManager audioManager;
    public final Context context;
    /**
     * Holds the last ratio sent to the listener; it is set before each notification and compared
     * in onChange.
     */
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeCalculator volumeCalculator, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = volumeCalculator;
        this.listener = listener;
    }

    private float currentVolumeRatio() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The ratio comes from the static VolumeCalculator method, using STREAM_MUSIC's current
        // and maximum volume.
        return VolumeCalculator.volumeRatio(currentVolume, maxVolume);
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    public final void startObserving() {
        lastVolume = currentVolumeRatio();
        notifyListener();
        // Registration comes after the first notification, so the listener already has a value
        // before any change arrives. Passing true also delivers changes for URIs beneath
        // Settings.System.CONTENT_URI.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        float newVolume = currentVolumeRatio();
        // Any settings change triggers this recomputation. Changes that leave the ratio exactly
        // equal are dropped, so the listener is not called again with the same value.
        boolean volumeChanged = newVolume != lastVolume;

        if (volumeChanged) {
            lastVolume = newVolume;
            notifyListener();
        }
    }
}
