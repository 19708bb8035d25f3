package com.veldaren.rocketl.constant;

import android.content.Context;
import android.webkit.WebSettings;

public final class Constants {
    private Constants() {
    }

    /**
     * The device's own web view user agent, which asks sites for their mobile pages.
     */
    public static String getMobileUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
