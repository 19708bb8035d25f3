/*
 * Collects device, app and user identifiers and hands them to callers either as a parameter map or
 * as a URL-encoded JSON string. Stable values (a generated UUID, a UTC-date user class, version
 * and device details) live in a private preferences file. That file is filled once on first use of
 * the map and receives legacy default-preference values at construction. Both outputs first ask
 * the GDPR helper whether the user is in the European Economic Area; there, denied or failed
 * consent removes the identifying fields. Results arrive through callbacks, possibly on another
 * thread.
 */
package com.veldaren.framework.instrumentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veldaren.framework.instrumentation.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

public class TrackingHelper {

    // Legacy key for the user's UUID in the default shared prefs, migrated on construction
    static final String PREF_KEY_UUID = "key_uuid";
    // Legacy key for the user class in the default shared prefs, migrated on construction
    static final String PREF_KEY_USERCLASS = "key_userclass";

    /**
     * Keys inside the private preferences file; PREF_INITIALIZED marks that initializeDataPrefs
     * has run and is left out of the exported map.
     */
    static final String PREF_UUID = "uuid";
    private static final String PREF_USERCLASS = "userclass";
    private static final String PREF_INITIALIZED = "pref_initialized";

    private HandlerThread trackingThread;
    private Context context;
    private final GdprHelper gdprHelper;

    /**
     * Migration runs here so legacy values reach the private file before any getter or first-use
     * initialization reads it.
     */
    public TrackingHelper(Context context, GdprHelper gdprHelper) {
        trackingThread = new HandlerThread("TrackingHelperThread");
        this.context = context;
        this.gdprHelper = gdprHelper;

        trackingThread.start();

        tryMigration();
    }

    /**
     * The io scheduler runs the lookup off the caller's thread, and with no observer scheduler set
     * the map is delivered on whichever thread the last GDPR callback fires.
     */
    public void getDataMap(final Product product, final DataMapCallback callback) {
        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<String, String>> emitter) throws Exception {
                product.getAdvertisingId(new AdvertisingIdCallback() {
                    @Override
                    public void onAdvertisingIdReady(String advId) {
                        final Map<String, String> params = new LinkedHashMap<>();

                        // Fill the data prefs on first use
                        SharedPreferences prefs = getPrefs(context);
                        // The first call stores a snapshot of identifiers and device details, and
                        // later calls reuse those stored values without recomputing them.
                        if (!prefs.getBoolean(PREF_INITIALIZED, false)) {
                            initializeDataPrefs();

                            // initializeDataPrefs commits its values synchronously before this
                            // flag is applied, so a stored flag means the values were already
                            // written.
                            prefs.edit().putBoolean(PREF_INITIALIZED, true).apply();
                        }

                        Map<String, ?> map = prefs.getAll();
                        // Every stored entry except the flag is copied, and the cast relies on the
                        // remaining values being strings, as initializeDataPrefs and tryMigration
                        // write them.
                        for (String param : map.keySet()) {
                            if (PREF_INITIALIZED.equals(param)) continue;
                            params.put(param, (String) map.get(param));
                        }

                        // Product values are added on every call rather than stored, so they
                        // follow the product passed in.
                        params.put("pubid", product.getPublisherId());
                        params.put("subid", product.getSubId());
                        params.put("productid", product.getProductId());
                        params.put("appname", product.getAppName());

                        // remoteIp and advId are the two entries removeGdprParams strips when EEA
                        // consent is missing.
                        params.put("remoteIp", NetworkUtils.getLocalIpv4Address());
                        params.put("advId", advId);

                        gdprHelper.isInEuropeanEconomicArea(new GdprLocationCallback() {
                            @Override
                            public void onLocationDetermined(boolean isEuropeanEconomicArea) {
                                // Outside the EEA the full map is emitted; inside it, only granted
                                // consent keeps remoteIp and advId, and a consent error is handled
                                // like a denial.
                                if (isEuropeanEconomicArea) {
                                    gdprHelper.hasGrantedGdprConsent(new GdprConsentCallback() {
                                        @Override
                                        public void onConsentGranted() {
                                            // Each branch emits one map and then completes, so the
                                            // subscriber receives a single result.
                                            emitter.onNext(params);
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onConsentDenied() {
                                            removeGdprParams(params);
                                            emitter.onNext(params);
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onConsentError(String message) {
                                            removeGdprParams(params);
                                            emitter.onNext(params);
                                            emitter.onComplete();
                                        }
                                    });
                                } else {
                                    emitter.onNext(params);
                                    emitter.onComplete();
                                }
                            }
                        });
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> map) throws Exception {
                notifyCallbackDataMap(callback, map);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error reaching the stream is logged, and the callback still gets an empty map
                // instead of no reply.
                Timber.e(throwable);
                notifyCallbackDataMap(callback, new HashMap<String, String>());
            }
        });
    }

    private void notifyCallbackDataMap(final DataMapCallback callback, final Map<String, String> params) {
        callback.onReady(params);
    }

    /**
     * UUID and user class are read at call time and can be null, because this method does not run
     * the first-use initialization that getDataMap performs.
     */
    public void getMinifiedJson(final Product product, final MinifiedJsonCallback callback, final String sourceScreen) {
        final String uuid = getUUID();
        final String uc = getUserClass();

        gdprHelper.isInEuropeanEconomicArea(new GdprLocationCallback() {
            @Override
            public void onLocationDetermined(boolean isEuropeanEconomicArea) {
                if (isEuropeanEconomicArea) {
                    gdprHelper.hasGrantedGdprConsent(new GdprConsentCallback() {
                        @Override
                        public void onConsentGranted() {
                            // A null uuid or user class is concatenated as the bare literal null,
                            // giving "u": null rather than a quoted string; product values and
                            // sourceScreen are quoted as given.
                            String json = "{"
                                    + "\"u\": " + (uuid == null ? null : "\"" + uuid + "\"")
                                    + ",\"uc\":" + (uc != null ? "\"" + uc + "\"" : null)
                                    + ",\"pdid\":\"" + product.getProductId() + "\""
                                    + ",\"pbid\":\"" + product.getPublisherId() + "\""
                                    + ",\"subid\":\"" + product.getSubId() + "\""
                                    + ",\"pcmt\":\"" + product.getPlacement() + "\""
                                    + ",\"ss\":\"" + sourceScreen + "\""
                                    + "}";

                            // URLEncoder turns the quotes, braces, colons and spaces into percent
                            // escapes or plus signs so the string fits in a URL query.
                            callback.onReady(URLEncoder.encode(json));
                        }

                        @Override
                        public void onConsentDenied() {
                            // Without consent the u field holding the UUID is left out, while the
                            // user class and product fields stay.
                            String json = "{"
                                    + "\"uc\":" + (uc == null ? null : "\"" + uc + "\"")
                                    + ",\"pdid\":\"" + product.getProductId() + "\""
                                    + ",\"pbid\":\"" + product.getPublisherId() + "\""
                                    + ",\"subid\":\"" + product.getSubId() + "\""
                                    + ",\"pcmt\":\"" + product.getPlacement() + "\""
                                    + ",\"ss\":\"" + sourceScreen + "\""
                                    + "}";

                            callback.onReady(URLEncoder.encode(json));
                        }

                        @Override
                        public void onConsentError(String message) {
                            // Same payload as the denial case, because a failed consent check is
                            // treated as no consent.
                            String json = "{"
                                    + "\"uc\":" + (uc == null ? null : "\"" + uc + "\"")
                                    + ",\"pdid\":\"" + product.getProductId() + "\""
                                    + ",\"pbid\":\"" + product.getPublisherId() + "\""
                                    + ",\"subid\":\"" + product.getSubId() + "\""
                                    + ",\"pcmt\":\"" + product.getPlacement() + "\""
                                    + ",\"ss\":\"" + sourceScreen + "\""
                                    + "}";

                            callback.onReady(URLEncoder.encode(json));
                        }
                    });
                } else {
                    // Outside the EEA the UUID is included, matching the granted-consent payload.
                    String json = "{"
                            + "\"u\": " + (uuid == null ? null : "\"" + uuid + "\"")
                            + ",\"uc\":" + (uc != null ? "\"" + uc + "\"" : null)
                            + ",\"pdid\":\"" + product.getProductId() + "\""
                            + ",\"pbid\":\"" + product.getPublisherId() + "\""
                            + ",\"subid\":\"" + product.getSubId() + "\""
                            + ",\"pcmt\":\"" + product.getPlacement() + "\""
                            + ",\"ss\":\"" + sourceScreen + "\""
                            + "}";

                    callback.onReady(URLEncoder.encode(json));
                }
            }
        });
    }

    /**
     * Keeps an existing UUID or user class, such as a migrated one, and generates only missing or
     * empty values; app and device details are recomputed on each run of this method.
     */
    @SuppressLint("ApplySharedPref")
    private void initializeDataPrefs() {
        SharedPreferences prefs = getPrefs(context);
        String uuid = prefs.getString(PREF_UUID, null);
        String userclass = prefs.getString(PREF_USERCLASS, null);

        if (TextUtils.isEmpty(uuid)) {
            uuid = generateUUID();
        }

        if (TextUtils.isEmpty(userclass)) {
            userclass = generateUserClass();
        }

        String versionCode = getAppVersionCode();
        String versionName = getAppVersionName();
        String osVersion = getOSVersion();
        String apiLevel = getApiLevel();
        String device = getDevice();
        String deviceModel = getModel();
        String deviceProduct = getProduct();
        String screenHeight = getScreenHeight();
        String screenWidth = getScreenWidth();

        // commit finishes writing before getDataMap reads the preferences back with getAll.
        prefs.edit()
            .putString(PREF_UUID, uuid)
            .putString(PREF_USERCLASS, userclass)
            .putString("versionCode", versionCode)
            .putString("appversion", versionName)
            .putString("osVersion", osVersion)
            .putString("OS_API_Level", apiLevel)
            .putString("Device", device)
            .putString("deviceModel", deviceModel)
            .putString("deviceProduct", deviceProduct)
            .putString("screenHeight", screenHeight)
            .putString("screenWidth", screenWidth)
            .commit();
    }

    /**
     * Returns the current UTC date as year, month and day digits: a Calendar.MONTH of 2 becomes
     * month 3, and %02d prints it as 03, just as day 7 prints as 07.
     */
    private String generateUserClass() {
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int year = utcCal.get(Calendar.YEAR);
        int month = utcCal.get(Calendar.MONTH) + 1; // Calendar months are 0 based
        int day = utcCal.get(Calendar.DAY_OF_MONTH);

        return String.format(Locale.US, "%d%02d%02d", year, month, day);
    }

    /**
     * A random UUID string is 36 characters, and removing its four hyphens leaves 32 hex digits.
     */
    private String generateUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Copies UUID and user class values found under the legacy keys in the default preferences
     * into the private file under the current keys.
     */
    private void tryMigration() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String migrationUuid = p.getString(PREF_KEY_UUID, null);
        String migrationUserclass = p.getString(PREF_KEY_USERCLASS, null);

        SharedPreferences prefs = getPrefs(context);
        if (migrationUuid != null && !prefs.contains(PREF_KEY_UUID)) {
            Timber.v("Migrating old UUID: %s", migrationUuid);
            prefs.edit().putString(PREF_UUID, migrationUuid).remove(PREF_KEY_UUID).apply();
        }

        if (migrationUserclass != null && !prefs.contains(PREF_KEY_USERCLASS)) {
            Timber.v("Migrating old Userclass: %s", migrationUserclass);
            prefs.edit().putString(PREF_USERCLASS, migrationUserclass).remove(PREF_KEY_USERCLASS).apply();
        }
    }

    /**
     * All tracking data lives in this private file, separate from the default preferences that
     * hold the legacy keys.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rm_tracking_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until migration or first-use initialization has stored a UUID.
     */
    String getUUID() {
        return getPrefs(context).getString(PREF_UUID, null);
    }

    protected String getUserClass() {
        return getPrefs(context).getString(PREF_USERCLASS, null);
    }

    /**
     * A failed package lookup yields "-1" instead of propagating the exception.
     */
    private String getAppVersionName() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.e(nnfe);
            return "-1";
        }
    }

    /**
     * The integer version code is stored as a decimal string, with the same "-1" fallback.
     */
    private String getAppVersionCode() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            return Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Timber.e(nnfe);
            return "-1";
        }
    }

    /**
     * Joins the os.version property with the build's incremental string, so os.version 4.14.1 and
     * incremental abc give 4.14.1(abc).
     */
    private String getOSVersion() {
        return System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
    }

    private String getApiLevel() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Build strings are URL-encoded before storage, so a space becomes + and other reserved
     * characters become percent escapes.
     */
    private String getDevice() {
        return URLEncoder.encode(Build.DEVICE);
    }

    private String getModel() {
        return URLEncoder.encode(Build.MODEL);
    }

    private String getProduct() {
        return URLEncoder.encode(Build.PRODUCT);
    }

    /**
     * Pixel sizes come from the display metrics at the time of first initialization, because they
     * are stored once and then reused.
     */
    private String getScreenHeight() {
        return Integer.toString(context.getResources().getDisplayMetrics().heightPixels);
    }

    private String getScreenWidth() {
        return Integer.toString(context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Removes the IP address and advertising ID entries in place, and keys that are absent are
     * simply ignored.
     */
    public static void removeGdprParams(Map<String, String> params) {
        params.remove("remoteIp");
        params.remove("advId");
    }
}
