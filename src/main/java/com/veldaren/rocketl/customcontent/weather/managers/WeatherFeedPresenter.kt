/*
 * Builds a weather feed in a shared mutable list by chaining asynchronous loads, where each step
 * appends or replaces its card and then starts the next. refreshFeed clears the list and starts
 * with current observations, which fill the today card and the sun times. The chain then runs
 * through trending keywords, the 24-hour forecast, the 10-day forecast, a mediated ad, the wind
 * card and finally the sun card. Failed observation and forecast loads still move on to the next
 * step. Every list change is reported, with the list itself, through the optional
 * WeatherFeedPresenterEvent.
 */
package com.veldaren.rocketl.customcontent.weather.managers

import android.content.Context

import com.lannebex.aeris.communication.loaders.ForecastsTaskCallback
import com.lannebex.aeris.communication.loaders.ObservationsTaskCallback
import com.lannebex.aeris.model.AerisError
import com.lannebex.aeris.model.ForecastPeriod
import com.lannebex.aeris.model.Observation
import com.lannebex.aeris.response.ForecastsResponse
import com.lannebex.aeris.response.ObservationResponse
import com.lannebex.aeris.util.WeatherUtil
import com.github.tianma8023.model.Time
import com.veldaren.rocketl.ads.BuzzWordAd
import com.veldaren.rocketl.ads.TrendingKeywordsManager
import com.veldaren.rocketl.customcontent.weather.cards.ForecastWeatherCard
import com.veldaren.rocketl.customcontent.weather.cards.HourlyWeatherCard
import com.veldaren.rocketl.customcontent.weather.cards.HourlyWeatherItem
import com.veldaren.rocketl.customcontent.weather.cards.SunWeatherCard
import com.veldaren.rocketl.customcontent.weather.cards.TodayWeatherCard
import com.veldaren.rocketl.customcontent.weather.cards.WindWeatherCard
import com.veldaren.rocketl.customcontent.weather.utils.WeatherState
import com.veldaren.rocketl.util.Utils
import com.veldaren.rocketl.views.adfeed.feeds.FeedAdMediated
import com.veldaren.rocketl.views.adfeed.feeds.FeedBuzz
import com.veldaren.rocketl.views.adfeed.interfaces.FeedItem

/**
 * items is edited in place and handed back in every event callback, so the receiver sees the same
 * list instance; weatherController runs the fetches and holds the parsed period lists read after
 * each one completes.
 */
class WeatherFeedPresenter(private val context: Context,
                           private var items: MutableList<FeedItem>,
                           private val weatherController: WeatherController,
                           private val weatherFeedPresenterEvent: WeatherFeedPresenterEvent?)
    : TrendingKeywordsManager.OnKeywordsLoadedListener {

    /**
     * One wind card serves the presenter's lifetime: setWinds fills it during the hourly load and
     * addWindWeatherCard appends this same instance after each refresh.
     */
    private val windWeatherCard: WindWeatherCard
    /**
     * Reused across refreshes; each successful observation load overwrites its fields.
     */
    val todayWeatherCard: TodayWeatherCard
    private var tkm: TrendingKeywordsManager
    private var buzzWordsLoaded: Boolean = false
    /**
     * Both stay null until an observation loads and refreshFeed does not reset them, so a later
     * failed observation leaves earlier values for the sun card.
     */
    private var timeSunset: Time? = null
    private var timeSunrise: Time? = null

    init {
        todayWeatherCard = TodayWeatherCard()
        windWeatherCard = WindWeatherCard()
        tkm = TrendingKeywordsManager.getInstance()
    }

    /**
     * Whether the chain goes on depends on the result: a non-empty list with no existing buzz item
     * appends one and continues to the hourly card, while replacing an existing buzz item or
     * getting an empty list ends the chain here.
     */
    override fun onKeywordsLoaded(buzzWordAds: List<BuzzWordAd>) {
        // Unregistering at once means this presenter hears back only after loadBuzzWords registers
        // it again.
        tkm.removeCompletionListener(this)

        val buzzIndex = indexOfFeedBuzz(items)

        if (!buzzWordAds.isEmpty()) {
            // Only the first four keywords go into the buzz item, read by direct index, so the
            // result must hold at least four entries.
            val list = mutableListOf(buzzWordAds[0], buzzWordAds[1], buzzWordAds[2], buzzWordAds[3])
            buzzWordsLoaded = true
            // An existing buzz item is swapped in place and the chain is not continued, so later
            // cards stay as they are.
            if (buzzIndex > -1) {
                val buzzWordAdss = java.util.ArrayList<BuzzWordAd>()
                buzzWordAdss.addAll(list)
                val feedBuzz = FeedBuzz(buzzWordAdss)
                items[buzzIndex] = feedBuzz
                weatherFeedPresenterEvent?.notifyItemChanged(buzzIndex, items)
            } else {
                // Reached only when indexOfFeedBuzz found no buzz item, so the scan below finds
                // none either and the item is appended.
                val feedBuzz = FeedBuzz(list)
                var index = -1
                for (i in items.indices) {
                    val item = items[i]
                    if (item is FeedBuzz) {
                        index = i
                        break
                    }
                }
                if (index < 0) {
                    items.add(feedBuzz)
                    index = items.size - 1
                } else {
                    items[index] = feedBuzz
                }
                // The append is reported as a change at the new last index, not as an insertion.
                weatherFeedPresenterEvent?.notifyItemChanged(index, items)
                // First load of the buzz words continues the card chain
                addHourlyWeatherCard()
            }
        } else {
            // With no keywords any stale buzz item is removed and no further cards load.
            if (buzzIndex > -1) {
                items.removeAt(buzzIndex)
                weatherFeedPresenterEvent?.notifyItemRemoved(buzzIndex, items)
            }
        }
    }

    private fun addTodayWeatherCard() {
        weatherController.getToday(object : ObservationsTaskCallback {
            override fun onObservationsLoaded(ls: List<ObservationResponse>?) {
                // A null or empty response leaves the feed untouched and skips loadBuzzWords, so
                // the chain stops here.
                if (ls == null || ls.isEmpty()) return
                val observation = ls[0].observation
                val icon = observation.icon
                val weatherData = WeatherStateController.getWeather(icon)

                // Temperature and feels-like follow the controller's Celsius flag; the unit text
                // comes from tempUnit.
                todayWeatherCard.setTemp((if (weatherController.isCelsius) observation.tempC else observation.tempF).toString())
                todayWeatherCard.setUnit(weatherController.tempUnit())
                todayWeatherCard.setStatus(observation.weatherShort)
                todayWeatherCard.setIcon(weatherData.weatherIcon)
                todayWeatherCard.setFeels((if (weatherController.isCelsius) observation.feelslikeC else observation.feelslikeF).toString() + " \u00B0")
                // Humidity gets a percent sign, for example 65 becomes "65%".
                todayWeatherCard.setHumidity(observation.humidity?.toString() + "%")
                todayWeatherCard.setAnimation(weatherData.iconAnimation)
                // Stored for addSunWeatherCard, the last step of the chain.
                setSunTimes(observation)

                var index = -1
                for (i in items.indices) {
                    val item = items[i]
                    if (item is TodayWeatherCard) {
                        index = i
                        break
                    }
                }
                // A missing today card is appended and reported as inserted; an existing one is
                // replaced at its position and reported as changed.
                if (index < 0) {
                    items.add(todayWeatherCard)
                    weatherFeedPresenterEvent?.notifyItemInserted(items.size - 1, items)
                } else {
                    items[index] = todayWeatherCard
                    weatherFeedPresenterEvent?.notifyItemChanged(index, items)

                }

                // The weather state reaches the listener before the keyword fetch starts.
                weatherFeedPresenterEvent?.onWeatherStateReceived(weatherData)
                loadBuzzWords()
            }

            override fun onObservationsFailed(aerisError: AerisError?) {
                // The error is tracked only when one is given; either way the chain continues
                // through loadBuzzWords.
                if (aerisError != null) {
                    val map = HashMap<String, String>()
                    map.put("error_description", aerisError.description)
                    map.put("error_code", aerisError.code)
                    Utils.trackEvent("aeris_error", context, null, map, false)
                }
                loadBuzzWords()
            }
        })
    }

    /**
     * Empties the list and notifies first, so the receiver shows an empty feed until the today
     * card arrives.
     */
    fun refreshFeed() {
        items.clear()
        weatherFeedPresenterEvent?.notifyDataSetChanged(items)
        addTodayWeatherCard()
    }

    /**
     * Appends a new ad item on every pass; adding at index 0 of an empty list and appending give
     * the same result, so the ad lands at the end.
     */
    private fun addMediatedAdUnit() {
        val newFeedAdMediated = FeedAdMediated()
        val length = items.size
        if (length == 0) {
            items.add(length, newFeedAdMediated)
        } else {
            items.add(newFeedAdMediated)
        }
        weatherFeedPresenterEvent?.notifyItemInserted(items.size - 1, items)
        addWindWeatherCard()

    }

    /**
     * Returns the position of the first FeedBuzz, or -1 when there is none.
     */
    private fun indexOfFeedBuzz(listContent: MutableList<out FeedItem>): Int {
        for (index in 0 until listContent.size) {
            val item = listContent[index]
            if (item is FeedBuzz) {
                return index
            }
        }
        return -1
    }

    /**
     * Appends the shared wind card with whatever setWinds last stored; if the hourly load failed
     * it keeps what it held before.
     */
    private fun addWindWeatherCard() {
        val length = items.size
        if (length == 0) {
            items.add(length, windWeatherCard)
        } else {
            items.add(windWeatherCard)
        }
        weatherFeedPresenterEvent?.notifyItemInserted(items.size - 1, items)
        addSunWeatherCard()
    }

    /**
     * Without both sun times nothing is added or reported, and the chain ends here either way.
     */
    private fun addSunWeatherCard() {
        val sunWeatherCard = SunWeatherCard()
        if (timeSunrise != null && timeSunset != null) {
            sunWeatherCard.setSunRise(timeSunrise)
            sunWeatherCard.setSunSet(timeSunset)
            var index = -1
            for (i in items.indices) {
                val item = items[i]
                if (item is SunWeatherCard) {
                    index = i
                    break
                }
            }
            if (index < 0) {
                items.add(sunWeatherCard)
                index = items.size - 1
            } else {
                items[index] = sunWeatherCard
            }
            weatherFeedPresenterEvent?.notifyItemChanged(index, items)
        }
    }

    /**
     * Reads the hourly periods from the controller rather than from the callback's response list,
     * and moves on to the 10-day forecast on success or failure.
     */
    private fun addHourlyWeatherCard() {
        val hourlyWeatherCard = HourlyWeatherCard()
        weatherController.get24HourlyForecast(object : ForecastsTaskCallback {
            override fun onForecastsLoaded(r: List<ForecastsResponse>) {
                val hourlyWeatherItems = java.util.ArrayList<HourlyWeatherItem>()
                val forecastPeriodListH: List<ForecastPeriod> = weatherController.hourlyForecastPeriodList
                // With no periods no hourly card is placed and the wind card keeps its earlier
                // values.
                if (!forecastPeriodListH.isEmpty()) {
                    for (forecastPeriod in forecastPeriodListH) {

                        val hourlyWeatherItem = HourlyWeatherItem()
                        hourlyWeatherItem.setCelsius(weatherController.isCelsius)
                        hourlyWeatherItem.setTempUnit(weatherController.tempUnit())
                        hourlyWeatherItem.time = forecastPeriod.dateTimeISO
                        val icon = forecastPeriod.icon
                        val weatherIcon = WeatherStateController.getWeatherIcon(icon)
                        hourlyWeatherItem.setIcon(weatherIcon)

                        // toInt drops any fraction, so 21.8 shows as 21.
                        if (hourlyWeatherItem.isCelsius) {
                            hourlyWeatherItem.setTemperature(forecastPeriod.tempC.toInt())
                        } else {
                            hourlyWeatherItem.setTemperature(forecastPeriod.tempF.toInt())
                        }
                        hourlyWeatherItems.add(hourlyWeatherItem)
                    }


                    hourlyWeatherCard.forecasts = hourlyWeatherItems
                    hourlyWeatherCard.setCelsius(weatherController.isCelsius)
                    hourlyWeatherCard.setTempUnit(weatherController.tempUnit())
                    // Wind values come from the first hourly period only.
                    setWinds(forecastPeriodListH.first())

                    var index = -1
                    for (i in items.indices) {
                        val item = items[i]
                        if (item is HourlyWeatherCard) {
                            index = i
                            break
                        }
                    }
                    if (index < 0) {
                        items.add(hourlyWeatherCard)
                        index = items.size - 1
                    } else {
                        items[index] = hourlyWeatherCard
                    }
                    // Whether appended or replaced, the position is reported as a change.
                    weatherFeedPresenterEvent?.notifyItemChanged(index, items)
                }
                addForecastWeatherCard()
            }

            override fun onForecastsFailed(aerisError: AerisError) {
                addForecastWeatherCard()
            }

        })
    }

    /**
     * Success and failure both continue to the mediated ad.
     */
    private fun addForecastWeatherCard() {
        val forecastWeatherCard = ForecastWeatherCard()
        weatherController.get10DayForecast(object : ForecastsTaskCallback {
            override fun onForecastsLoaded(r: List<ForecastsResponse>) {
                // There is no empty check here, so the card is placed even with no periods.
                forecastWeatherCard.forecasts = weatherController.forecastPeriodList
                forecastWeatherCard.setCelsius(weatherController.isCelsius)
                forecastWeatherCard.setTempUnit(weatherController.tempUnit())
                var index = -1
                for (i in items.indices) {
                    val item = items[i]
                    if (item is ForecastWeatherCard) {
                        index = i
                        break
                    }
                }
                if (index < 0) {
                    items.add(forecastWeatherCard)
                    index = items.size - 1
                } else {
                    items[index] = forecastWeatherCard
                }
                weatherFeedPresenterEvent?.notifyItemChanged(index, items)
                addMediatedAdUnit()
            }

            override fun onForecastsFailed(aerisError: AerisError) {
                addMediatedAdUnit()
            }
        })
    }

    /**
     * Registers before fetching so the result reaches onKeywordsLoaded, which removes the listener
     * again.
     */
    private fun loadBuzzWords() {
        tkm.addCompletionListener(this)
        tkm.fetchKeywords()
    }

    /**
     * Takes the hour with pattern "H" and minutes with "mm" from each ISO time; a sunrise at 06:05
     * gives "6" and "05", stored as Time(6, 5).
     */
    private fun setSunTimes(observation: Observation) {
        val hr = WeatherUtil.getFormatFromISO(observation.sunriseISO, "H")
        val min = WeatherUtil.getFormatFromISO(observation.sunriseISO, "mm")
        val hrSS = WeatherUtil.getFormatFromISO(observation.sunsetISO, "H")
        val minSS = WeatherUtil.getFormatFromISO(observation.sunsetISO, "mm")
        timeSunrise = Time(hr.toInt(), min.toInt())
        timeSunset = Time(hrSS.toInt(), minSS.toInt())
    }

    /**
     * Pressure is always labelled in millibars and speed in miles per hour, whatever the Celsius
     * setting.
     */
    private fun setWinds(forecastPeriod: ForecastPeriod) {
        windWeatherCard.setPressure(forecastPeriod.pressureMB.toFloat())
        windWeatherCard.setPressureUnits("mb")
        windWeatherCard.setSpeed(forecastPeriod.windSpeedMPH.toFloat())
        windWeatherCard.setSpeedUnits("mph")

    }

    /**
     * Each notify callback receives the index together with the full list; the index parameter is
     * named buzzIndex in all of them, whatever item changed.
     */
    interface WeatherFeedPresenterEvent {
        fun onWeatherStateReceived(weatherState: WeatherState?)

        fun notifyDataSetChanged(items: List<FeedItem>)

        fun notifyItemRemoved(buzzIndex: Int, items: MutableList<FeedItem>)

        fun notifyItemChanged(buzzIndex: Int, items: MutableList<FeedItem>)

        fun notifyItemInserted(buzzIndex: Int, items: MutableList<FeedItem>)
    }
}
