/*
 * Logs a click event, then opens the launcher's main activity with a weather-view action and
 * closes itself without ever showing a screen of its own.
 */
package com.veldaren.rocketl.customcontent.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.util.Utils;

public class DummyWeatherIconActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Utils.trackEvent("weather_home_icon_clicked", this);
        Intent intent = new Intent(this, MainLauncher.class);
        intent.setAction("com.zaldario.sms.action.VIEW_WEATHER");
        startActivity(intent);
        // Finishing right after launching keeps this blank activity off the back stack, so Back
        // does not return to it.
        finish();
    }
}
