/*
 * Realm model for a stored wallpaper record that holds only a path. The constructor injects the
 * object context only on generated proxy instances, and the accessors read and write the public
 * field directly.
 */
package com.veldaren.rocketl.themes;

import io.realm.RealmObject;
import io.realm.com_veldaren_rocketl_themes_WallpaperRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Wallpaper extends RealmObject implements com_veldaren_rocketl_themes_WallpaperRealmProxyInterface {
    public String path;

    public Wallpaper() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }
}
