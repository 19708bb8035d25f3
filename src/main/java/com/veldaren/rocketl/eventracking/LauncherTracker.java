/*
 * Sends launcher events and searches through an RMTracking client that is built once in the
 * constructor, with one endpoint for both kinds. A nested Product subclass gives the tracking
 * framework the app's IDs, name and privacy URL from string resources, and the advertising ID from
 * GoogleAdvertisingInfo.
 */
package com.veldaren.rocketl.eventracking;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.veldaren.framework.instrumentation.AdvertisingIdCallback;
import com.veldaren.framework.instrumentation.Product;
import com.veldaren.framework.instrumentation.RMTracking;
import com.veldaren.rocketl.util.GoogleAdvertisingInfo;
import com.zaldario.sms.R;

import java.util.Map;

import timber.log.Timber;

/**
 * The launcher's events and searches, sent through the tracking framework.
 */
public class LauncherTracker {
    public static final String KEY_ENDPOINT = "tracking_endpoint";

    public final RMTracking tracker;

    /**
     * The events endpoint is a setting: the preference KEY_ENDPOINT, else the app's
     * R.string.tracking_endpoint.
     */
    public LauncherTracker(Application application) {
        // The endpoint is read once, here. Changing the preference later only affects
        // LauncherTracker objects built after the change.
        String endpoint = PreferenceManager.getDefaultSharedPreferences(application)
                .getString(KEY_ENDPOINT, application.getString(R.string.tracking_endpoint));
        tracker = new RMTracking.Builder(application, new LauncherProduct(application))
                .eventEndpoint(endpoint)
                .searchEndpoint(endpoint)
                .build();
    }

    public void eventTracking(String event, Map<String, String> params) {
        tracker.trackEvent(event, params);
    }

    public void searchTracking(String query, Map<String, String> params) {
        tracker.trackSearch(query, params);
    }

    private static class LauncherProduct extends Product {
        /**
         * Holds the Application passed in by the constructor, so resource lookups do not keep an
         * activity alive.
         */
        private final Context context;

        LauncherProduct(Context context) {
            this.context = context;
        }

        @Override
        public String getProductId() {
            return context.getString(R.string.tracking_product_id);
        }

        @Override
        public String getAdMobPublisherId() {
            return context.getString(R.string.admob_publisher_id);
        }

        @Override
        public String getAppName() {
            return context.getString(R.string.app_name);
        }

        @Override
        public String getPrivacyTermsUrl() {
            return context.getString(R.string.privacy_terms_url);
        }

        @Override
        public void getAdvertisingId(AdvertisingIdCallback callback) {
            // If the advertising ID lookup fails, the error is logged and the callback still
            // receives an empty ID instead of never being answered.
            GoogleAdvertisingInfo.INSTANCE.getAdIdObservable().subscribe(callback::onAdvertisingIdReady, error -> {
                Timber.e(error);
                callback.onAdvertisingIdReady("");
            });
        }
    }
}
