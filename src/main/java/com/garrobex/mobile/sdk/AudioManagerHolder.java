/*
 * Looks up the system AudioManager once from the given Context and exposes it through a public,
 * mutable field.
 */
package com.garrobex.mobile.sdk;

import android.content.Context;
import android.media.AudioManager;

public final class AudioManagerHolder {

    public AudioManager audioManager;

    public AudioManagerHolder(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
