/*
 * Stores a saved weather location (id, coordinates, display name) as a Realm model object that
 * WeatherSettingAdapter lists as one of its settings. Both constructors first let a Realm proxy
 * subclass attach its object context, and the four-argument one then fills the fields through the
 * realmSet$ methods. The realmGet$/realmSet$ pairs implement the proxy interface, so readers that
 * go through them see managed values when the instance is a proxy.
 */
package com.veldaren.rocketl.customcontent.weather.settings;

import io.realm.RealmObject;
import io.realm.com_veldaren_rocketl_customcontent_weather_settings_WeatherPlaceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class WeatherPlace extends RealmObject implements WeatherSetting,
        com_veldaren_rocketl_customcontent_weather_settings_WeatherPlaceRealmProxyInterface {
    /**
     * The adapter compares this id with equals to decide which place row is checked, so the
     * selected place must have a non-null id.
     */
    public String id;
    /**
     * Boxed Double, so latitude and longitude may each be null.
     */
    public Double latitude;
    public Double longitude;
    public String name;

    public WeatherPlace() {
        // Only a Realm proxy subclass passes this check; a plain instance built with new keeps its
        // values in the fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public WeatherPlace(String id, Double latitude, Double longitude, String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Setters rather than direct field writes, so a proxy that overrides them receives the
        // values.
        realmSet$id(id);
        realmSet$latitude(latitude);
        realmSet$longitude(longitude);
        realmSet$name(name);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Double realmGet$latitude() {
        return latitude;
    }

    @Override
    public Double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$latitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
