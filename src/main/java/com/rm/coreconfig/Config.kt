/*
 * Holds an app's identity and URLs, with nullable mutable fields for publisher ID, UUID, user
 * class and version that can be set after construction.
 */
package com.rm.coreconfig

import kotlinx.serialization.Serializable

/**
 * Serialized output nests every App field under one "app" key.
 */
@Serializable
data class Config(val app: App) {
    /**
     * Private properties are still serialized, since kotlinx.serialization includes every
     * constructor property with a backing field.
     */
    @Serializable
    data class App(
        val applicationId: String,
        var pubId: String? = null,
        var uuid: String? = null,
        var userClass: String? = null,
        var versionCode: Int? = null,
        var versionName: String? = null,
        private val trackingName: String,
        val productId: String,
        private val homeUrl: String,
        private val searchUrl: String
    )
}
