package com.garrobex.mobile.sdk;

import android.content.Context;
import android.os.Handler;

/**
 * Runs the one-time SDK setup and records in static state that it has run.
 */
public final class SdkInitializer {

    private static InitState initState = new InitState();

    /**
     * Initializes the SDK. Later calls have no further effect.
     *
     * @param context is a context to be used by the SDK. The SDK will only use application context.
     * @return true to indicate success
     */
    public static boolean init(Context context) {

        // The application context is taken before the initialized check, so a null context throws
        // even on repeat calls.
        InitState initState2 = initState;
        Context context2 = context.getApplicationContext();
        Assertions.checkNotNull(context2, "Application Context cannot be null");

        // Later calls skip setup and still return true.
        if (!initState2.initialized) {

            initState2.initialized = true;

            SdkManager sdkManager = SdkManager.getInstance();
            // Creates the volume observer with the SDK manager as listener. This step does not
            // start observing.
            sdkManager.volumeObserver = new VolumeObserver(new Handler(), context2, new VolumeCalculator(), sdkManager);

            AppContextHolder.getInstance().context = context2.getApplicationContext();
            SettingsStore.init(context2);

            ContextHolder contextHolder = ContextHolder.getInstance();
            contextHolder.context = context2 != null ? context2.getApplicationContext() : null;
        }

        return true;
    }

    /**
     * Returns initialization state of the SDK.
     */
    public static boolean isInitialized() {
        return initState.initialized;
    }

    /**
     * Returns the SDK version string.
     */
    public static String getVersion() {
        return "1.2.12-Examplevendor";
    }
}
