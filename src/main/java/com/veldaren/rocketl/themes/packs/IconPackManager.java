/*
 * Finds installed icon packs by querying activities that handle any of three known theme intent
 * actions. Results are keyed by package name and cached until a forced reload. Each IconPack
 * parses its appfilter.xml lazily, on its first lookup, into a map from app package name to
 * drawable name. It then resolves those names through the pack's own Resources. Each public
 * IconPack method calls load first.
 */
package com.veldaren.rocketl.themes.packs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Finds the installed icon packs: apps that answer one of the common icon pack actions and carry
 * an appfilter.xml mapping app components to their drawables.
 */
public class IconPackManager {
    private static final String[] ICON_PACK_ACTIONS = {
            "org.adw.launcher.THEMES", "com.gau.go.launcherex.theme", "com.novalauncher.THEME"};

    private final Context mContext;
    /**
     * Null until getAvailableIconPacks first runs.
     */
    private HashMap<String, IconPack> mIconPacks;

    public IconPackManager(Context context) {
        mContext = context;
    }

    public class IconPack {
        public String packageName;
        public String name;
        /**
         * Null means the pack has not been loaded. After load it is non-null even if parsing
         * failed, so a failed load is never retried.
         */
        private HashMap<String, String> mPackagesDrawables;
        private Resources mPackResources;

        private void load() {
            if (mPackagesDrawables != null) return;
            mPackagesDrawables = new HashMap<>();
            try {
                mPackResources = mContext.getPackageManager().getResourcesForApplication(packageName);
                int id = mPackResources.getIdentifier("appfilter", "xml", packageName);
                // A pack without an appfilter resource keeps an empty map, so every lookup returns
                // the caller's default.
                if (id == 0) return;
                XmlPullParser xpp = mPackResources.getXml(id);
                for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                    if (event == XmlPullParser.START_TAG && "item".equals(xpp.getName())) {
                        String component = xpp.getAttributeValue(null, "component");
                        String drawable = xpp.getAttributeValue(null, "drawable");
                        String pkg = componentPackage(component);
                        // Only the first item for a package is kept. If a package lists several
                        // components, the drawable of the first one in the file is used.
                        if (pkg != null && drawable != null && !mPackagesDrawables.containsKey(pkg)) {
                            mPackagesDrawables.put(pkg, drawable);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure keeps whatever entries were read before it. If
                // getResourcesForApplication itself threw, mPackResources stays null, but the map
                // is then empty, so getDrawableIconForPackage never reaches mPackResources.
                Timber.e(e, "Cannot read icon pack %s", packageName);
            }
        }

        /**
         * "ComponentInfo{pkg/cls}" gives pkg.
         */
        private String componentPackage(String component) {
            // For example, "ComponentInfo{com.example.app/com.example.app.Main}" gives
            // "com.example.app". A null string, another prefix or a missing slash gives null.
            if (component == null || !component.startsWith("ComponentInfo{")) return null;
            int slash = component.indexOf('/');
            return slash < 0 ? null : component.substring("ComponentInfo{".length(), slash);
        }

        public boolean containsIconForPackage(String packageName) {
            load();
            return mPackagesDrawables.containsKey(packageName);
        }

        /**
         * The pack's drawable for the app, or the given default when the pack has none.
         */
        public Drawable getDrawableIconForPackage(String appPackageName, Drawable defaultDrawable) {
            load();
            String drawable = mPackagesDrawables.get(appPackageName);
            if (drawable != null) {
                // A drawable name that has no resource in the pack gives id 0, and the default is
                // returned.
                int id = mPackResources.getIdentifier(drawable, "drawable", packageName);
                if (id != 0) {
                    return mPackResources.getDrawable(id, null);
                }
            }
            return defaultDrawable;
        }
    }

    /**
     * Keyed by the packs' package names. The result is kept unless forceReload asks for a new scan.
     */
    public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
        if (mIconPacks == null || forceReload) {
            // A new map replaces the old one, so maps returned earlier keep their old contents. A
            // package that answers several actions appears once, holding the entry from the last
            // action that listed it.
            mIconPacks = new HashMap<>();
            PackageManager pm = mContext.getPackageManager();
            for (String action : ICON_PACK_ACTIONS) {
                for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
                    IconPack pack = new IconPack();
                    pack.packageName = info.activityInfo.packageName;
                    pack.name = String.valueOf(info.loadLabel(pm));
                    mIconPacks.put(pack.packageName, pack);
                }
            }
        }
        return mIconPacks;
    }
}
