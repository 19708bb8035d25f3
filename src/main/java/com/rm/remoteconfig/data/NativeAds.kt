/*
 * Holds a remote config payload decoded with kotlinx.serialization, where each top-level field may
 * be absent and falls back to its default.
 */
package com.rm.remoteconfig.data

import kotlinx.serialization.Serializable

@Serializable
data class NativeAds(
    val configName: String? = null,
    val lastUpdatedTime: String? = null,
    val clientRefreshInterval: Long? = 18000L,
    val configData: ConfigData? = null
) {
    /**
     * Its fields have no defaults, so decoding fails when any of them is missing from the nested
     * object.
     */
    @Serializable
    data class ConfigData(
        val suggestedSearchSwitch: Long,
        val suggestedSearchBuildEndpoint: String,
        val suggestedSearchEndpoint: String,
        val suggestedSearchCharsThreshold: Long,
        val suggestedSearchWordsThreshold: Long,
    )
}
