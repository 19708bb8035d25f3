/*
 * Pairs a package name with an integer rank; serializable as one value.
 */
package com.veldaren.rocketl.customcontent.access.domain

import java.io.Serializable

data class AccessCategory(
        val packageName: String,
        val rank: Int
) : Serializable
