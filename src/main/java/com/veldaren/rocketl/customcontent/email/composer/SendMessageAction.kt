/*
 * Completion callback for the send subscription; it does nothing.
 */
package com.veldaren.rocketl.customcontent.email.composer

import io.reactivex.functions.Action

internal object SendMessageAction : Action {
    override fun run() {

    }
}
