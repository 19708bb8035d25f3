/*
 * Carries forecast periods for a weather card, with a unit label and a Celsius flag.
 */
package com.veldaren.rocketl.customcontent.weather.cards

import com.lannebex.aeris.model.ForecastPeriod

class ForecastWeatherCard : MaterialWeatherCard() {
    var forecasts: List<ForecastPeriod> = ArrayList()
    var tempUnit: String = ""
    var isCelsius: Boolean = false
}
