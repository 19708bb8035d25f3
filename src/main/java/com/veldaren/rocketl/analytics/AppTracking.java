/*
 * Looks up the category of an opened app's package and collects it, together with the package
 * name, into a string map under the keys app_category and app_package.
 */
package com.veldaren.rocketl.analytics;

import android.content.Context;

import com.veldaren.rocketl.util.AppCategories;

import java.util.HashMap;
import java.util.Map;

public class AppTracking {

    static public void trackAppOpening(Context context,String action, String packageName){
        String category = AppCategories.getAppCategory(packageName);
        Map<String, String> appCategoryBundle = new HashMap<>();
        appCategoryBundle.put("app_category", category);
        appCategoryBundle.put("app_package", packageName);
    }
}
