/*
 * One hour's forecast; icon is an image resource id, and the adapter toggles selected.
 */
package com.veldaren.rocketl.customcontent.weather.cards

class HourlyWeatherItem {
    var selected: Boolean = false
    var temperature: Int = 0
    var isCelsius: Boolean = false
    var tempUnit: String = ""
    var icon: Int = 0
    var time: String? = null
}
