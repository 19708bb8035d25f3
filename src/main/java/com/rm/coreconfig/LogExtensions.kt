/*
 * Logs the receiver string at debug level through Timber under the CoreConfig tag.
 */
package com.rm.coreconfig

import timber.log.Timber

internal fun String.log() = Timber.tag("CoreConfig").d(this)
