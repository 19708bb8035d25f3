/*
 * Builds an app entry from launcher activity info. The constructor marks the item as an
 * application, takes the component and user, and builds the launch intent and flags. It then lets
 * the icon cache fill in the title and icon bitmap. componentName is set before that call because
 * getTitleAndIcon keys the icon on it.
 */
package com.veldaren.rocketl;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import com.veldaren.rocketl.compat.LauncherActivityInfoCompat;

/**
 * A launchable app as the model lists it.
 */
public class AppInfo extends ItemInfo {
    public static final int DOWNLOADED_FLAG = 1;

    public ComponentName componentName;
    public Bitmap iconBitmap;

    public AppInfo(LauncherActivityInfoCompat info, IconCache iconCache) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        componentName = info.getComponentName();
        user = info.getUser();
        intent = makeLaunchIntent(componentName);
        flags = initFlags(info);
        iconCache.getTitleAndIcon(this, info);
    }

    public static int initFlags(LauncherActivityInfoCompat info) {
        ApplicationInfo appInfo = info.getApplicationInfo();
        // Only non-system apps get DOWNLOADED_FLAG. A null ApplicationInfo gives 0, the same as a
        // system app.
        return appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? DOWNLOADED_FLAG : 0;
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        // NEW_TASK lets a non-activity context start it. RESET_TASK_IF_NEEDED brings an existing
        // task back to its root state.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public String toString() {
        return "AppInfo(" + title + ", " + componentName + ")";
    }
}
