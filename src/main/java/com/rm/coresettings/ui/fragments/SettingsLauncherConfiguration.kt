/*
 * Holds five optional ids as an immutable Serializable value that can only be built through the
 * nested Builder. Each Builder setter stores one value and returns the same Builder for chaining.
 * Any value that is never set stays null.
 */
package com.rm.coresettings.ui.fragments

import java.io.Serializable

/**
 * The app's ids shown on the hidden settings screen.
 */
class SettingsLauncherConfiguration private constructor(
    val versionCode: String?,
    val versionName: String?,
    val pubId: String?,
    val userclass: String?,
    val uuid: String?
) : Serializable {

    class Builder {
        private var versionCode: String? = null
        private var versionName: String? = null
        private var pubId: String? = null
        private var userclass: String? = null
        private var uuid: String? = null

        fun setVersionCode(versionCode: String) = apply { this.versionCode = versionCode }

        fun setVersionName(versionName: String) = apply { this.versionName = versionName }

        fun setPubId(pubId: String) = apply { this.pubId = pubId }

        fun setUserclass(userclass: String) = apply { this.userclass = userclass }

        fun setUuid(uuid: String) = apply { this.uuid = uuid }

        /**
         * build may be called more than once. Each call copies the builder's current values into a
         * new instance.
         */
        fun build() = SettingsLauncherConfiguration(versionCode, versionName, pubId, userclass, uuid)
    }
}
