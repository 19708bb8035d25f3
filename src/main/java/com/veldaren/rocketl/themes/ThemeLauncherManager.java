/*
 * Keeps one shared instance that passes icon-pack choices on to the IconCache given through init.
 * Until init runs, every apply call returns with no effect, because the cache field is still null.
 * applyIconPackIfFound looks up a pack by package name in a newly built IconPackManager and
 * applies it launcher-wide when it is found.
 */
package com.veldaren.rocketl.themes;

import android.app.Application;
import android.content.Context;

import com.veldaren.rocketl.IconCache;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.themes.packs.IconPackManager;

public class ThemeLauncherManager {
    private IconCache mIconCache;

    private static ThemeLauncherManager _instance;

    /**
     * Creates the instance lazily on the first call and returns that same one on every later call.
     */
    public static ThemeLauncherManager getInstance() {
        if (_instance == null) {
            _instance = new ThemeLauncherManager();
        }
        return _instance;
    }

    public void init(IconCache iconCache) {
        Application application = LauncherApp.application;
        mIconCache = iconCache;
    }

    public void applyIconPack(IconPackManager.IconPack iconPack) {
        applyIcons(iconPack);
    }

    private void applyIcons(IconPackManager.IconPack iconPack) {
        if (mIconCache == null) return;
        mIconCache.applyIconPack(iconPack, null);
    }

    /**
     * Sends the target package through to the cache, where the one-argument overload sends null.
     */
    public void applyIconPack(IconPackManager.IconPack iconPack, String targetPackage) {
        if (mIconCache == null) return;
        mIconCache.applyIconPack(iconPack, targetPackage);
    }

    /**
     * Returns the pack it found, or null when no available pack is keyed by packageName; in that
     * case nothing is applied.
     */
    public IconPackManager.IconPack applyIconPackIfFound(Context context, String packageName) {
        IconPackManager iconPackManager = new IconPackManager(context);
        IconPackManager.IconPack iconPack = iconPackManager.getAvailableIconPacks(true).get(packageName);
        if (iconPack != null) {
            applyIconPack(iconPack);
        }
        return iconPack;
    }
}
