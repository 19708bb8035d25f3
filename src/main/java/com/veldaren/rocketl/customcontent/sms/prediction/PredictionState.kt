/*
 * Two display states for the prediction strip: show a given list, or clear it.
 */
package com.veldaren.rocketl.customcontent.sms.prediction

sealed class PredictionState {
    class ShowPredictions(val predictions: List<String>) : PredictionState()
    class HidePredictions : PredictionState()
}
