/*
 * Carries hourly items and a unit label; the private Celsius flag can only be set through
 * setCelsius.
 */
package com.veldaren.rocketl.customcontent.weather.cards

class HourlyWeatherCard : MaterialWeatherCard() {
    var forecasts: List<HourlyWeatherItem> = ArrayList()
    private var isCelsius: Boolean = false
    var tempUnit: String = ""

    fun setCelsius(isCelsius: Boolean) {
        this.isCelsius = isCelsius
    }
}
