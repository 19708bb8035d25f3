/*
 * Declares what the application-wide graph hands out: the two analytics clients, the launcher
 * tracker, the settings presenter, the application Context, and the HTTP transport and JSON
 * factory used for network calls.
 */
package com.veldaren.rocketl.di;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldaren.rocketl.eventracking.LauncherTracker;
import com.veldaren.rocketl.settings.SettingsItemPresenter;

/**
 * The application-wide graph; DaggerAppComponent builds it.
 */
public interface AppComponent {
    FirebaseAnalytics getFirebaseAnalytics();

    AppEventsLogger getAppEventsLogger();

    LauncherTracker getLauncherTracker();

    SettingsItemPresenter getSettingItemPresenter();

    Context getContext();

    HttpTransport getHttpTransport();

    JacksonFactory getJacksonFactory();
}
