/*
 * Supplies integer temperatures to a sparkline, with each value plotted as the Y of the point at
 * its index.
 */
package com.veldaren.rocketl.customcontent.weather.adapters

import com.veldaren.rocketl.views.sparkline.SparkAdapter

class SparkLineAdapter : SparkAdapter() {
    var temperatures : List<Int> = ArrayList()

    override fun getY(index: Int): Float = temperatures[index].toFloat()

    override fun getItem(index: Int): Any? = temperatures[index]

    override fun getCount(): Int = temperatures.size

}
