/*
 * Receives volume as a float; VolumeObserver passes its 0..1 ratio.
 */
package com.garrobex.mobile.sdk;

public interface VolumeListener {

    void onVolumeChanged(float volume);
}
