/*
 * Callback contract for reporting a named event, with an optional label and string properties.
 */
package com.rm.tracking

import java.util.HashMap

interface EventTrackingListener {
    fun track(event: String, label: String? = null, properties: HashMap<String, String>? = null)
}
