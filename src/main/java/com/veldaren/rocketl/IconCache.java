/*
 * Gives each app component one icon bitmap, built from an icon pack drawable or the app's own icon
 * and kept in memory until a pack change clears it. Both lookup paths end in the private getIcon,
 * which caches by component. iconFromPack picks the pack from preferences, trying the package's
 * own entry first and the global entry next. applyIconPack writes the choice, empties the cache
 * and has the model reload, so the next binding builds icons anew.
 */
package com.veldaren.rocketl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.veldaren.rocketl.compat.LauncherActivityInfoCompat;
import com.veldaren.rocketl.compat.UserHandleCompat;
import com.veldaren.rocketl.themes.packs.IconPackManager;

import java.util.HashMap;

/**
 * App icons and labels, with the icon pack applied to all apps or to single ones. The chosen packs
 * are kept in preferences.
 */
public class IconCache {
    private static final String PREFS = "icon_packs";
    private static final String KEY_GLOBAL = "global";

    private final Context mContext;
    private final PackageManager mPm;
    /**
     * Keyed by component only and guarded by this object's lock. getIcon is synchronized and the
     * clear runs under the same lock.
     */
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<>();
    private final IconPackManager mIconPackManager;

    public IconCache(Context context) {
        mContext = context;
        mPm = context.getPackageManager();
        mIconPackManager = new IconPackManager(context);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void getTitleAndIcon(AppInfo info, LauncherActivityInfoCompat activityInfo) {
        info.title = activityInfo.getLabel();
        info.iconBitmap = getIcon(info.componentName, activityInfo.getIcon());
    }

    public Bitmap getIcon(Intent intent, UserHandleCompat user) {
        ResolveInfo resolveInfo = mPm.resolveActivity(intent, 0);
        ComponentName component = intent.getComponent();
        // When the intent resolves to nothing or names no component, a default icon is built each
        // time and not cached.
        if (resolveInfo == null || component == null) {
            return Utilities.createIconBitmap(mPm.getDefaultActivityIcon(), mContext);
        }
        return getIcon(component, resolveInfo.loadIcon(mPm));
    }

    private synchronized Bitmap getIcon(ComponentName component, Drawable appIcon) {
        Bitmap icon = mCache.get(component);
        if (icon == null) {
            // A bitmap is built once per component. Later calls return the same instance until
            // applyIconPack clears the map.
            icon = Utilities.createIconBitmap(iconFromPack(component.getPackageName(), appIcon), mContext);
            mCache.put(component, icon);
        }
        return icon;
    }

    private Drawable iconFromPack(String packageName, Drawable appIcon) {
        // The package's own entry wins over the global entry, and with neither the app's own icon
        // is kept.
        String pack = prefs().getString(packageName, prefs().getString(KEY_GLOBAL, null));
        if (pack == null) return appIcon;
        // A stored pack name missing from the available packs falls back to the app's own icon.
        IconPackManager.IconPack iconPack = mIconPackManager.getAvailableIconPacks(false).get(pack);
        return iconPack == null ? appIcon : iconPack.getDrawableIconForPackage(packageName, appIcon);
    }

    /**
     * Applies the pack to the target package, or to every app when there is none; a null pack
     * goes back to the apps' own icons. The home screen is bound again with the new icons.
     */
    public void applyIconPack(IconPackManager.IconPack iconPack, String targetPackage) {
        String key = targetPackage == null ? KEY_GLOBAL : targetPackage;
        SharedPreferences.Editor editor = prefs().edit();
        // A global choice first clears every per-package entry, so the new pack covers all apps.
        if (targetPackage == null) editor.clear();
        if (iconPack == null) {
            editor.remove(key);
        } else {
            editor.putString(key, iconPack.packageName);
        }
        editor.apply();
        mIconPackManager.getAvailableIconPacks(true);
        synchronized (this) {
            // Cleared after editor.apply, which updates the in-memory preferences at once, so
            // icons rebuilt from here on read the new choice.
            mCache.clear();
        }
        LauncherAppState.getInstance().getModel().forceReload();
    }
}
