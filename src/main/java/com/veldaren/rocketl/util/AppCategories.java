/*
 * Returns the category an installed app declares, as its lowercased system title, or "undefined"
 * when the package is not installed or has no titled category.
 */
package com.veldaren.rocketl.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.veldaren.rocketl.LauncherApp;

/**
 * The category an installed app declares (game, social, news...), or "undefined".
 */
public class AppCategories {
    public static String getAppCategory(String packageName) {
        try {
            ApplicationInfo info = LauncherApp.application.getPackageManager().getApplicationInfo(packageName, 0);
            // getCategoryTitle returns null for undefined or unknown categories. The title is
            // localized, and toLowerCase uses the default locale, so the result follows the device
            // language.
            CharSequence title = ApplicationInfo.getCategoryTitle(LauncherApp.application, info.category);
            return title == null ? "undefined" : title.toString().toLowerCase();
        } catch (PackageManager.NameNotFoundException e) {
            return "undefined";
        }
    }
}
