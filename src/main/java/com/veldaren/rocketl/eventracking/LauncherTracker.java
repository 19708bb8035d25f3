package com.veldaren.rocketl.eventracking;

import android.app.Application;
import android.content.Context;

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
    public final RMTracking tracker;

    public LauncherTracker(Application application) {
        tracker = new RMTracking.Builder(application, new LauncherProduct(application)).build();
    }

    public void eventTracking(String event, Map<String, String> params) {
        tracker.trackEvent(event, params);
    }

    public void searchTracking(String query, Map<String, String> params) {
        tracker.trackSearch(query, params);
    }

    private static class LauncherProduct extends Product {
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
            GoogleAdvertisingInfo.INSTANCE.getAdIdObservable().subscribe(callback::onAdvertisingIdReady, error -> {
                Timber.e(error);
                callback.onAdvertisingIdReady("");
            });
        }
    }
}
