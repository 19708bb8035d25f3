/*
 * Receives the outcome of a consent lookup or consent form: granted, denied, or an error message.
 */
package com.veldaren.framework.instrumentation

interface GdprConsentCallback {

    fun onConsentGranted()

    fun onConsentDenied()

    fun onConsentError(error: String)
}
