/*
 * Sets a TextView's text size in density-independent pixels.
 */
package com.veldaren.rocketl.util

import android.util.TypedValue
import android.widget.TextView

fun TextView.setTextSizeInDp(size: Int) = setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
