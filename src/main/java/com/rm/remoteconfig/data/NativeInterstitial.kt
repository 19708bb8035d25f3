/*
 * Models a remote-config record decoded with kotlinx.serialization, where the outer fields are
 * optional and a nested ConfigData carries the search settings.
 */
package com.rm.remoteconfig.data

import kotlinx.serialization.Serializable

@Serializable
data class NativeInterstitial(
    private val configName: String? = null,
    private val lastUpdatedTime: String? = null,
    val clientRefreshInterval: Long? = 24000L,
    private val configData: ConfigData? = null
) {
    /**
     * None of these fields has a default, so decoding fails whenever any key is missing from the
     * payload.
     */
    @Serializable
    data class ConfigData(
        private val suggestedSearchSwitch: Long,
        private val suggestedSearchBuildEndpoint: String,
        private val suggestedSearchEndpoint: String,
        private val suggestedSearchCharsThreshold: Long,
        private val suggestedSearchWordsThreshold: Long
    )
}
