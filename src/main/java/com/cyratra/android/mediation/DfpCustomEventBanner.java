/*
 * Wraps a widget as a Google Mobile Ads custom event banner. requestBannerAd builds a property map
 * from the bundle's string values and the server parameter, configures the widget, starts its
 * content fetch and places it in a LinearLayout. The class registers itself as the widget's
 * mediation listener and relays each widget event to the banner listener saved during the request.
 * onAdLoaded hands back that container, not the bare widget. The event callbacks read the saved
 * listener, so requestBannerAd has to run before any of them.
 */
package com.cyratra.android.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.MediationUtils;

import java.util.HashMap;

public class DfpCustomEventBanner implements CustomEventBanner, MediationEventListener {

    private static final String TAG = "DfpCustomEventBanner";

    private LinearLayout mTaboolaContainer;
    private CustomEventBannerListener mCustomEventBannerListener;

    @Override
    public void requestBannerAd(final Context context,
                                final CustomEventBannerListener customEventBannerListener,
                                String serverParameter,
                                AdSize format,
                                MediationAdRequest mediationAdRequest,
                                Bundle bundle) {
        Logger.d(TAG, "requestBannerAd :: creating ad view");

        // Saved before the widget exists, so the relaying callbacks below can reach it once the
        // widget begins reporting.
        mCustomEventBannerListener = customEventBannerListener;

        HashMap<String, String> properties = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Bundle.getString yields null for keys whose value is not a String, so those
                // entries are left out of the map.
                String value = bundle.getString(key);

                if (value != null) {
                    properties.put(key, value);
                }
            }
        } else {
            Logger.d(TAG, "requestBannerAd :: Bundle is null");
        }

        // The server parameter is parsed into the same map after the bundle entries are copied, so
        // both sources feed one set of properties.
        MediationUtils.parseJsonToProperties(serverParameter, properties);

        TaboolaWidget taboolaWidget = new TaboolaWidget(context);
        taboolaWidget.setMediationEventListener(this);
        taboolaWidget.setMediatedVia("dfp");

        MediationUtils.fillProperties(taboolaWidget, properties);
        taboolaWidget.pushCommands(properties);
        // Fetching only starts the load. Success or failure comes back later through onAdLoaded or
        // onAdFailedToLoad.
        taboolaWidget.fetchContent();

        Logger.d(TAG, "requestBannerAd :: ad view created, waiting to load");

        // The container is what the banner listener receives in onAdLoaded. Its WRAP_CONTENT size
        // follows the widget's own measured size.
        mTaboolaContainer = new LinearLayout(context);
        ViewGroup.LayoutParams taboolaContainerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTaboolaContainer.setLayoutParams(taboolaContainerLayoutParams);
        mTaboolaContainer.addView(taboolaWidget);
    }

    @Override
    public void onAdLoaded() {
        Logger.d(TAG, "ad successfully loaded");
        mCustomEventBannerListener.onAdLoaded(mTaboolaContainer);
    }

    @Override
    public void onAdFailedToLoad(String error) {
        Logger.e(TAG, "Failed to load Taboola ad. reason: " + error);
        // The failure reason is only logged. The banner listener always gets -1, whatever the
        // error was.
        mCustomEventBannerListener.onAdFailedToLoad(-1);
    }

    @Override
    public void onAdClicked() {
        mCustomEventBannerListener.onAdClicked();
    }

    @Override
    public void onAdOpened() {
        mCustomEventBannerListener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        mCustomEventBannerListener.onAdClosed();
    }

    @Override
    public void onAdLeftApplication() {
        mCustomEventBannerListener.onAdLeftApplication();
    }

    /**
     * These lifecycle hooks do nothing, so the widget is not paused, resumed or released from
     * here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
