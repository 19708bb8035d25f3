package com.veldaren.rocketl.ads

/**
 * Where in the app an ad or an offer is shown.
 */
enum class Placement {
    STORE
}
