/*
 * Launches WebViewInterstitialActivity as an interstitial for a placement. On the walkthrough
 * placement it launches only when the experiment allows it. The Intent is built once per manager,
 * with the placement attached as a serializable extra, so repeated show() calls reuse it. Results
 * return to the host activity under request code 5271.
 */
package com.veldaren.rocketl.ads.yahoo

import android.app.Activity
import android.content.Intent

import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.experiments.ExperimentManager

import java.io.Serializable

class YahooInterstitialManager(
    private val activity: Activity,
    private var placement: Placement
) {

    private var experimentManager: ExperimentManager =
        LauncherAppState.getInstance().experimentManager
    private val webIntent = Intent(activity, WebViewInterstitialActivity::class.java)

    init {
        // The extra is written only here, so it carries the placement given at construction.
        webIntent.putExtra("placement_extra", placement as Serializable)
    }

    // Launches the interstitial; on the walkthrough only when the experiment allows it.
    fun show() {
        if (placement == Placement.WALKTHROUGH) {
            if (experimentManager.shouldShowInterstitialWalkthrough()) {
                activity.startActivityForResult(webIntent, 5271)
            }
        } else {
            activity.startActivityForResult(webIntent, 5271)
        }
    }

    companion object

}
