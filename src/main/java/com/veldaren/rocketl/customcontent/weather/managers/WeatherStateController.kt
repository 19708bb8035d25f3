/*
 * Turns a weather description string into a WeatherState and reads that state's display and
 * animation properties. The string is mostly an icon file name such as "rain.png", or a word such
 * as "Rainy". All lookups go through getWeather, and each of the four accessors calls it afresh
 * and returns one property of the result. The controller holds no state, so calls need no
 * particular order and the same input always gives the same answer. Any string not listed falls
 * back to a scattered-clouds day state rather than failing.
 */
package com.veldaren.rocketl.customcontent.weather.managers

import com.github.evletra.weather.PrecipType
import com.veldaren.rocketl.customcontent.weather.utils.WeatherState

/**
 * The single large when in getWeather has one branch per accepted string, which a
 * cyclomatic-complexity rule would flag. This annotation silences that check for the whole class
 * instead of splitting the table.
 */
@Suppress("CyclomaticComplexMethod")
class WeatherStateController {
    /**
     * Everything lives in the companion so callers write WeatherStateController.getWeather(...)
     * without an instance. There are no fields, so nothing is shared or kept between calls.
     */
    companion object {
        /**
         * Never returns null and never throws for unknown input, because the else branch makes the
         * mapping cover every possible string.
         */
        fun getWeather(weatherState: String): WeatherState {
            // Matching is exact String equality, so case and the ".png" suffix both matter.
            // "rain.png" gives RAIN_D and "rainn.png" gives RAIN_N, but "Rain.png" or "rain"
            // matches nothing and yields SCATTERED_CLOUDS_D. Day or night is fixed per entry, not
            // worked out from the name. The group headings are only a reading aid, and some
            // entries under a heading map to another category: under Snow, "sleetsnow.png" gives
            // SLEET_D. Read the right-hand side, not the heading, when adding or moving a key. A
            // key listed twice would only ever reach its first branch.
            return when (weatherState) {
                // Clear Sky
                "sunny.png" -> WeatherState.CLEAR_SKY_D

                // Rain
                "snowtorain.png" -> WeatherState.RAIN_D
                "pm_showers.png" -> WeatherState.RAIN_D
                "rain.png" -> WeatherState.RAIN_D
                "snowtorainn.png" -> WeatherState.RAIN_D
                "pcloudyrn.png" -> WeatherState.RAIN_N
                "pcloudyrwn.png" -> WeatherState.RAIN_N
                "mcloudyrwn.png" -> WeatherState.RAIN_N
                "rainandsnown.png" -> WeatherState.RAIN_N
                "freezingrainn.png" -> WeatherState.RAIN_N
                "wintrymixn.png" -> WeatherState.RAIN_N
                "raintosnown.png" -> WeatherState.RAIN_N
                "rainn.png" -> WeatherState.RAIN_N
                "fdrizzlen.png" -> WeatherState.RAIN_N
                "pcloudyr.png" -> WeatherState.RAIN_D
                "rainw.png" -> WeatherState.RAIN_D
                "pm_pcloudyr.png" -> WeatherState.RAIN_D
                "mcloudyr.png" -> WeatherState.RAIN_D
                "wintrymix.png" -> WeatherState.RAIN_D
                "mcloudys.png" -> WeatherState.RAIN_D
                "rainandsnow.png" -> WeatherState.RAIN_D
                "mcloudyrw.png" -> WeatherState.RAIN_D
                "pcloudyrw.png" -> WeatherState.RAIN_D
                "raintosnow.png" -> WeatherState.RAIN_D
                "Rainy" -> WeatherState.RAIN_D
                "mcloudyrn.png" -> WeatherState.RAIN_N
                "freezingrain.png" -> WeatherState.RAIN_D
                "fdrizzle.png" -> WeatherState.RAIN_D

                // Thunderstorm
                "tstorm.png" -> WeatherState.THUNDERSTORM_D
                "tstormw.png" -> WeatherState.THUNDERSTORM_D
                "Stormy" -> WeatherState.THUNDERSTORM_D
                "pm_tstorm.png" -> WeatherState.THUNDERSTORM_D
                "tstormsw.png" -> WeatherState.THUNDERSTORM_D
                "tstormswn.png" -> WeatherState.THUNDERSTORM_N
                "tstormwn.png" -> WeatherState.THUNDERSTORM_N
                "tstormn.png" -> WeatherState.THUNDERSTORM_N

                // Snow
                "flurriesn.png" -> WeatherState.SNOW_N
                "flurrieswn.png" -> WeatherState.SNOW_N
                "snown.png" -> WeatherState.SNOW_N
                "snowshowerswn.png" -> WeatherState.SNOW_N
                "blowingsnown.png" -> WeatherState.SNOW_N
                "snowshowersn.png" -> WeatherState.SNOW_N
                "snow.png" -> WeatherState.SNOW_D
                "pm_snowshowers.png" -> WeatherState.RAIN_D
                "flurriesw.png" -> WeatherState.SNOW_D
                "blowingsnow.png" -> WeatherState.SNOW_D
                "snowwn.png" -> WeatherState.SNOW_N
                "am_showshowers.png" -> WeatherState.SNOW_D
                "Snowy" -> WeatherState.SNOW_D
                "snoww.png" -> WeatherState.SNOW_D
                "flurries.png" -> WeatherState.SNOW_D
                "Weather Test Alert" -> WeatherState.SNOW_D
                "sleetsnow.png" -> WeatherState.SLEET_D
                "snowshowersw.png" -> WeatherState.SNOW_D
                "snowshowers.png" -> WeatherState.SNOW_D
                "Icy" -> WeatherState.SNOW_D

                // Sleet
                "sleetn.png" -> WeatherState.SLEET_N
                "sleet.png" -> WeatherState.SLEET_D

                // Shower
                "drizzle.png" -> WeatherState.SHOWER_D
                "showersw.png" -> WeatherState.SHOWER_D
                "showersn.png" -> WeatherState.SHOWER_D
                "drizzlef.png" -> WeatherState.SHOWER_D
                "drizzlen.png" -> WeatherState.SHOWER_N
                "mcloudysn.png" -> WeatherState.RAIN_N
                "am_pcloudyr.png" -> WeatherState.SHOWER_D
                "am_showers.png" -> WeatherState.SHOWER_D
                "showers.png" -> WeatherState.SHOWER_D

                // Broken Clouds
                "cloudyn.png" -> WeatherState.BROKEN_CLOUDS_N
                "cloudywn.png" -> WeatherState.BROKEN_CLOUDS_N
                "pcloudysfwn.png" -> WeatherState.BROKEN_CLOUDS_N
                "cloudy.png" -> WeatherState.BROKEN_CLOUDS_D
                "cloudyw.png" -> WeatherState.BROKEN_CLOUDS_D
                "pcloudysfw.png" -> WeatherState.BROKEN_CLOUDS_D

                // Mist
                "wind.png" -> WeatherState.MIST_D
                "blizzardn.png" -> WeatherState.MIST_N
                "smoken.png" -> WeatherState.MIST_N
                "fogn.png" -> WeatherState.MIST_N
                "smoke.png" -> WeatherState.MIST_D
                "am_tstorm.png" -> WeatherState.MIST_D
                "na.png" -> WeatherState.MIST_D
                "blizzard.png" -> WeatherState.MIST_D
                "dust.png" -> WeatherState.MIST_D
                "fog.png" -> WeatherState.MIST_D

                // Few Clouds and Clear Sky (day)
                "fairw.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudysw.png" -> WeatherState.FEW_CLOUDS_D
                "pm_pcloudy.png" -> WeatherState.CLEAR_SKY_D
                "hazy.png" -> WeatherState.CLEAR_SKY_D
                "sunnyw.png" -> WeatherState.CLEAR_SKY_D
                "clear.png" -> WeatherState.CLEAR_SKY_D
                "pcloudy.png" -> WeatherState.FEW_CLOUDS_D
                "fair.png" -> WeatherState.FEW_CLOUDS_D
                "clearw.png" -> WeatherState.CLEAR_SKY_D
                "mcloudysfw.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudyw.png" -> WeatherState.FEW_CLOUDS_D
                "mcloudytw.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudytw.png" -> WeatherState.FEW_CLOUDS_D
                "mcloudy.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudys.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudyt.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudysf.png" -> WeatherState.FEW_CLOUDS_D
                "mcloudyt.png" -> WeatherState.FEW_CLOUDS_D
                "mcloudyw.png" -> WeatherState.FEW_CLOUDS_D
                "mcloudysw.png" -> WeatherState.FEW_CLOUDS_D

                // Few Clouds and Clear Sky (night)
                "fairn.png" -> WeatherState.FEW_CLOUDS_N
                "pcloudysn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudysfn.png" -> WeatherState.FEW_CLOUDS_N
                "pcloudysfn.png" -> WeatherState.FEW_CLOUDS_N
                "pcloudywn.png" -> WeatherState.FEW_CLOUDS_N
                "sunnyn.png" -> WeatherState.CLEAR_SKY_N
                "mcloudyn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudytn.png" -> WeatherState.FEW_CLOUDS_N
                "fairwn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudysfwn.png" -> WeatherState.FEW_CLOUDS_N
                "pcloudyn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudytwn.png" -> WeatherState.FEW_CLOUDS_N
                "clearwn.png" -> WeatherState.CLEAR_SKY_N
                "clearn.png" -> WeatherState.CLEAR_SKY_N
                "pcloudyswn.png" -> WeatherState.FEW_CLOUDS_N
                "sunnywn.png" -> WeatherState.CLEAR_SKY_N
                "chancetstormn.png" -> WeatherState.FEW_CLOUDS_N
                "chancetstorm.png" -> WeatherState.FEW_CLOUDS_D
                "pcloudytn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudyswn.png" -> WeatherState.FEW_CLOUDS_N
                "pcloudytwn.png" -> WeatherState.FEW_CLOUDS_N
                "mcloudywn.png" -> WeatherState.FEW_CLOUDS_N
                "hazyn.png" -> WeatherState.CLEAR_SKY_N

                // Default
                else -> WeatherState.SCATTERED_CLOUDS_D
            }
        }

        /**
         * Runs the full lookup and returns the state's weatherIcon. An unmatched string returns
         * the scattered-clouds icon, so a caller cannot tell a missing key from a real match by
         * this value alone.
         */
        fun getWeatherIcon(weatherState: String): Int {
            return getWeather(weatherState).weatherIcon
        }

        /**
         * Performs the same lookup as getWeatherIcon but returns weatherTheme. Calling both for
         * one string evaluates the when twice, which gives matching results because the mapping
         * has no side effects.
         */
        fun getWeatherTheme(weatherState: String): Int {
            return getWeather(weatherState).weatherTheme
        }

        /**
         * Returns the flavorText of the matched state. Different keys that resolve to one state
         * share its text: "Weather Test Alert", "Snowy" and "Icy" all give SNOW_D's text.
         */
        fun getWeatherFlavorText(weatherState: String): String {
            return getWeather(weatherState).flavorText
        }

        /**
         * Returns the matched state's precipAnimation as a PrecipType. For example, "tstorm.png"
         * yields whatever THUNDERSTORM_D carries, and unmatched input yields the
         * SCATTERED_CLOUDS_D value.
         */
        fun getPrecipitationAnimation(weatherState: String): PrecipType {
            return getWeather(weatherState).precipAnimation
        }
    }
}
