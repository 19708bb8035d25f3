// Replacement for Firebase Remote Config (not served; no config server here): in-process values from the app's defaults (XML resource or map); fetch and activate complete at once, the fetch time is kept in SharedPreferences.
package com.google.firebase.remoteconfig;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final long DEFAULT_FETCH_INTERVAL_SECONDS = 12 * 60 * 60;
    private static final String FETCH_TIME = "last_fetch_time_millis";
    private static FirebaseRemoteConfig instance;

    private final Application app;
    private final SharedPreferences prefs;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private boolean fetchedNotActivated;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
        this.prefs = app.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application current = AppGlobals.getInitialApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseRemoteConfig(current);
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        // Merges into the earlier defaults here, whereas the real Firebase Remote Config replaces
        // the whole default set with the new one.
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object v = entry.getValue();
            defaults.put(entry.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(DEFAULT_FETCH_INTERVAL_SECONDS);
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        long last = prefs.getLong(FETCH_TIME, -1L);
        if (last == -1L || now - last >= minimumFetchIntervalInSeconds * 1000L) {
            prefs.edit().putLong(FETCH_TIME, now).apply();
            // Marks a fetch though no values arrive, so the next activate gives true while the
            // getters still return the same defaults; the real service downloads server values
            // here.
            fetchedNotActivated = true;
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> activate() {
        boolean activated = fetchedNotActivated;
        fetchedNotActivated = false;
        return Tasks.forResult(activated);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> prefs.getLong(FETCH_TIME, -1L);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        switch (getString(key).trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
