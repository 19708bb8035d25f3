/*
 * Completion callback for the referenced-mail fetch subscription; it does nothing.
 */
package com.veldaren.rocketl.customcontent.email.composer

import io.reactivex.functions.Action

internal object FetchReferencedMailAction : Action {
    override fun run() {
    }
}
