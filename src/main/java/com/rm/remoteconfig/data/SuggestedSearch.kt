/*
 * Describes a kotlinx-serializable suggested-search config payload, whose outer record optionally
 * wraps a nested ConfigData.
 */
package com.rm.remoteconfig.data

import kotlinx.serialization.Serializable

@Serializable
data class SuggestedSearch (
    private val configName: String? = null,
    private val lastUpdatedTime: String? = null,
    val clientRefreshInterval: Long? = 6000L,
    val configData: ConfigData? = null,




) {
    /**
     * No field here has a default, so decoding fails if any of the five keys is missing.
     */
    @Serializable
    data class ConfigData(
        val suggestedSearchSwitch: Long,
        private val suggestedSearchBuildEndpoint: String,
        val suggestedSearchEndpoint: String,
        val suggestedSearchCharsThreshold: Long,
        val suggestedSearchWordsThreshold: Long
        )
}
