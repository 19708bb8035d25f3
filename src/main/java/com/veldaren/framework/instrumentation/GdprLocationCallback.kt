package com.veldaren.framework.instrumentation

/**
 * Implementations may be handed a cached result instead of a fresh lookup.
 */
interface GdprLocationCallback {

    /**
     * isInsideEea is `true`
     * indicates that the device's Ip Address sourced location is
     * in the European Economic Area or unknown according to Google, `false`
     * otherwise.
     */
    fun onLocationDetermined(isInsideEea: Boolean)
}
