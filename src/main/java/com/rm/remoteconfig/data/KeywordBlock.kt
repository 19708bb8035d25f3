/*
 * Describes a keyword block configuration decoded with kotlinx.serialization, where
 * clientRefreshInterval is the only property readable from outside.
 */
package com.rm.remoteconfig.data

import kotlinx.serialization.Serializable

@Serializable
data class KeywordBlock(
    private val configName: String? = null,
    private val lastUpdatedTime: String? = null,
    val clientRefreshInterval: Long? = 12000L,
    private val configData: ConfigData? = null
) {

    /**
     * Has no defaults, so decoding fails unless all four fields are present.
     */
    @Serializable
    data class ConfigData(
        private val keywordblockSwitch: Long,
        private val keywordblockBuildEndpoint: String,
        private val keywordblockEndpoint: String,
        private val clientCacheInterval: Long
    )
}
