/*
 * Holds a home-screen item's launch data and caches its icon bitmap; the constructors fill it from
 * nothing, from an AppInfo, or from an activity record.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.graphics.Bitmap;

import com.veldaren.rocketl.compat.LauncherActivityInfoCompat;

/**
 * An icon placed on the home screen or the hotseat.
 */
public class ShortcutInfo extends ItemInfo {
    private Bitmap mIcon;

    /**
     * Rows read from the database start here; loadWorkspaceItems then overwrites itemType with the
     * stored value.
     */
    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public ShortcutInfo(AppInfo info) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        title = info.title;
        intent = info.intent;
        flags = info.flags;
        user = info.user;
        mIcon = info.iconBitmap;
    }

    public ShortcutInfo(LauncherActivityInfoCompat info, Context context) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        user = info.getUser();
        title = info.getLabel();
        // No icon is set here, so getIcon loads it from the cache on first use.
        intent = AppInfo.makeLaunchIntent(info.getComponentName());
        flags = AppInfo.initFlags(info);
    }

    public Bitmap getIcon(IconCache iconCache) {
        // The icon is fetched from the cache once, on first request, and then kept until setIcon
        // replaces it.
        if (mIcon == null) {
            mIcon = iconCache.getIcon(intent, user);
        }
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }
}
