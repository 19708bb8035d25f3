/*
 * Realm model for a stored icon record that holds a package name and a file path. The constructor
 * injects the object context only when the instance is a Realm-generated proxy. On this class
 * itself, the realmGet$ and realmSet$ accessors just read and write the public fields.
 */
package com.veldaren.rocketl.themes;

import io.realm.RealmObject;
import io.realm.com_veldaren_rocketl_themes_IconRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Icon extends RealmObject implements com_veldaren_rocketl_themes_IconRealmProxyInterface {
    public String packageName;
    public String path;

    public Icon() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$packageName() {
        return packageName;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$packageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }
}
