/*
 * Holds app update settings whose defaults mean no update and a refresh interval of 86,400,000 ms,
 * one day.
 */
package com.rm.remoteconfig.appupdates.data

data class AppUpdate(
    //defaultValues
    var shouldUpdate: Boolean? = false,
    var updateMessage: String? = "There is a new update available.",
    var updateUrl: String? = null,
    var clientRefreshInterval: Long? = 24 * 60 * 60 * 1000L
)
