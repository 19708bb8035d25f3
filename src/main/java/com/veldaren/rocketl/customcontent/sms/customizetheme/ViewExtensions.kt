/*
 * Inflates a layout with this ViewGroup supplying its layout params, left unattached unless asked.
 */
package com.veldaren.rocketl.customcontent.sms.customizetheme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
