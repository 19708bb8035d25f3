// Stand-in for the Facebook SDK core (tracking; not run here): hands out the application context without SDK init.
package com.facebook;

import android.app.AppGlobals;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return AppGlobals.getInitialApplication();
    }
}
