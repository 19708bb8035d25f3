package com.veldaren.rocketl;

import android.content.ComponentName;

/**
 * Decides which apps the launcher lists; the base filter shows every app.
 */
public class AppFilter {
    public boolean shouldShowApp(ComponentName app) {
        return true;
    }
}
