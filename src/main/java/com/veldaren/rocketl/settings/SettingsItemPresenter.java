/*
 * Stores the launcher's settings and one-time flags as typed values in the app's default
 * SharedPreferences, and builds the row models that the settings screens display. A shared
 * instance comes from getInstance, which builds a new one whenever the caller's application
 * context is not the one already held. The public constructor also lets callers create their own
 * instances, and every instance reads and writes the same preference file. Each write goes through
 * apply(). The selection lists pair a name array with a value array by index. getItemModelList
 * reads the current search engine, news, lockscreen and shortcut settings to choose each row's
 * label and icon.
 */
package com.veldaren.rocketl.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldaren.rocketl.util.LauncherUtils;
import com.zaldario.sms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's settings and its once-only flags, kept in the default shared preferences.
 */
public class SettingsItemPresenter {
    /**
     * Preference key names. Renaming one strands the value already stored under the old name,
     * because reads then fall back to their defaults.
     */
    private static final String KEY_WALKTHROUGH_SHOWN = "pref_walkthrough_shown";
    private static final String KEY_DEFAULT_PROMPT_SHOWN = "pref_default_launcher_prompt_shown";
    private static final String KEY_RIGHT_SWIPE_SHOWN = "pref_right_swipe_shown";
    private static final String KEY_MAKE_DEFAULT_SKIP_COUNT = "pref_make_default_skip_count";
    private static final String KEY_MAKE_DEFAULT_TIME_CAP_TRACKED = "pref_make_default_time_cap_tracked";
    private static final String KEY_KEYBOARD_SERVICE = "pref_keyboard_service_enabled";
    private static final String KEY_APP_VERSION = "pref_app_version";
    private static final String KEY_INBOX_OPEN_SOURCE = "pref_inbox_open_source";
    private static final String KEY_SMS_PERM_GRANT_TRACKED = "pref_sms_perm_grant_tracked";
    private static final String KEY_DEFAULT = "pref_default";
    private static final String KEY_DEFAULT_SOURCE = "pref_default_source";
    private static final String KEY_DEFAULT_PROMPT_TEST = "pref_default_prompt_test";
    private static final String KEY_EMAIL_DEFAULT_WALKTHROUGH = "pref_email_default_walkthrough_completed";
    private static final String KEY_OTHER_LAUNCHERS = "pref_other_launchers_installed";
    private static final String KEY_STORED_DEFAULT_STATE = "pref_stored_default_launcher_state";
    private static final String KEY_STORED_SMS_PERMISSION = "pref_stored_sms_permission_state";
    private static final String KEY_LOCKSCREEN = "pref_lockscreen_enabled";
    private static final String KEY_UNLOCK_TYPE = "pref_unlock_type";
    private static final String KEY_NEWS = "pref_news_content_enabled";
    private static final String KEY_SEARCH_ENGINE = "pref_search_engine";
    private static final String KEY_EMAIL_OVERLAY = "pref_email_overlay_enabled";
    private static final String KEY_QUICK_SHORTCUT = "pref_quick_shortcut_overlay";
    private static final String KEY_IAP_PROMPT_SHOWN = "pref_iap_prompt_shown";
    private static final String KEY_IAP_PURCHASED = "pref_iap_purchased";
    private static final String KEY_RATING_COMPLETED = "pref_rating_completed";
    private static final String KEY_SMS_THREAD_COUNT_TRACKED = "pref_sms_thread_count_tracked";
    private static final String KEY_SMS_SPAM_THREAD_COUNT_TRACKED = "pref_sms_spam_thread_count_tracked";
    private static final String KEY_ADMOB_SIM_COUNTRY = "pref_admob_sim_country";
    private static final String KEY_LAUNCHER_ANIMATIONS = "pref_launcher_animations_enabled";

    /**
     * The shared instance. It is only assigned inside getInstance, under that method's class lock.
     */
    private static SettingsItemPresenter instance;

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * The application context is compared by identity. Within one process every call therefore
     * returns the same object. synchronized stops two threads that call at the same moment from
     * each building an instance.
     */
    public static synchronized SettingsItemPresenter getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SettingsItemPresenter(context);
        }
        return instance;
    }

    /**
     * Holds the application context rather than the caller's, so an activity passed in is not kept
     * alive. getInstance's identity check relies on this field being the application context.
     */
    public SettingsItemPresenter(Context context) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background. A failed
     * disk write is not reported to the caller.
     */
    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean hasShownWalkthrough() {
        return prefs.getBoolean(KEY_WALKTHROUGH_SHOWN, false);
    }

    /**
     * Reads the same key as hasShownWalkthrough. Both return false until setWalkThroughShown(true)
     * has run.
     */
    public boolean getWalkThroughShown() {
        return hasShownWalkthrough();
    }

    public void setWalkThroughShown(boolean shown) {
        put(KEY_WALKTHROUGH_SHOWN, shown);
    }

    public boolean hasShownWalkthroughDefaultPrompt() {
        return prefs.getBoolean(KEY_DEFAULT_PROMPT_SHOWN, false);
    }

    /**
     * Reads the same key as hasShownWalkthroughDefaultPrompt, so the two names always agree.
     */
    public boolean getDefaultLauncherPromptShown() {
        return hasShownWalkthroughDefaultPrompt();
    }

    public void setDefaultLauncherPromptShown(boolean shown) {
        put(KEY_DEFAULT_PROMPT_SHOWN, shown);
    }

    public boolean hasRightSwipePromptBeenShown() {
        return prefs.getBoolean(KEY_RIGHT_SWIPE_SHOWN, false);
    }

    /**
     * Reads the same key as hasRightSwipePromptBeenShown.
     */
    public boolean getRightSwipeShown() {
        return hasRightSwipePromptBeenShown();
    }

    public void setRightSwipeShown(boolean shown) {
        put(KEY_RIGHT_SWIPE_SHOWN, shown);
    }

    /**
     * Returns 0 if the value has never been written. The setter stores whatever int it is given,
     * with no bounds check.
     */
    public int getMakeDefaultSkipCountFlag() {
        return prefs.getInt(KEY_MAKE_DEFAULT_SKIP_COUNT, 0);
    }

    public void setMakeDefaultSkipCountFlag(int count) {
        prefs.edit().putInt(KEY_MAKE_DEFAULT_SKIP_COUNT, count).apply();
    }

    public boolean hasTrackedMakeDefaultTimeCap() {
        return prefs.getBoolean(KEY_MAKE_DEFAULT_TIME_CAP_TRACKED, false);
    }

    public void setTrackedMakeDefaultTimeCap(boolean tracked) {
        put(KEY_MAKE_DEFAULT_TIME_CAP_TRACKED, tracked);
    }

    public boolean isKeyboardServiceEnabled() {
        return prefs.getBoolean(KEY_KEYBOARD_SERVICE, false);
    }

    /**
     * Returns an empty string until setAppVersion has stored a version.
     */
    public String getLastStoredAppVersion() {
        return prefs.getString(KEY_APP_VERSION, "");
    }

    public void setAppVersion(String version) {
        put(KEY_APP_VERSION, version);
    }

    public void setInboxOpenSource(String source) {
        put(KEY_INBOX_OPEN_SOURCE, source);
    }

    public boolean isSmsPermGrantTracked() {
        return prefs.getBoolean(KEY_SMS_PERM_GRANT_TRACKED, false);
    }

    public void setSmsPermGrantTracked(boolean tracked) {
        put(KEY_SMS_PERM_GRANT_TRACKED, tracked);
    }

    public boolean getDefault() {
        return prefs.getBoolean(KEY_DEFAULT, false);
    }

    public void setDefault(boolean isDefault) {
        put(KEY_DEFAULT, isDefault);
    }

    /**
     * Returns an empty string until setDefaultSource has run.
     */
    public String getDefaultSource() {
        return prefs.getString(KEY_DEFAULT_SOURCE, "");
    }

    public void setDefaultSource(String source) {
        put(KEY_DEFAULT_SOURCE, source);
    }

    public boolean isDefaultPromptTestEnabled() {
        return prefs.getBoolean(KEY_DEFAULT_PROMPT_TEST, false);
    }

    /**
     * This only ever sets the flag to true; no method here clears it. The same is true of the
     * email walkthrough flag and the rating flag.
     */
    public void setDefaultPromptTestEnabled() {
        put(KEY_DEFAULT_PROMPT_TEST, true);
    }

    public void setEmailDefaultWalkthroughCompleted() {
        put(KEY_EMAIL_DEFAULT_WALKTHROUGH, true);
    }

    /**
     * Returns an opaque string as stored by the setter, or an empty string if none has been
     * stored. This class does not parse it.
     */
    public String getOtherLaunchersInstalledStoredData() {
        return prefs.getString(KEY_OTHER_LAUNCHERS, "");
    }

    public void setOtherLaunchersInstalledStoredData(String data) {
        put(KEY_OTHER_LAUNCHERS, data);
    }

    public boolean getStoredDefaultLauncherState() {
        return prefs.getBoolean(KEY_STORED_DEFAULT_STATE, false);
    }

    public void setStoredDefaultLauncherState(boolean state) {
        put(KEY_STORED_DEFAULT_STATE, state);
    }

    public boolean getStoredSmsPermissionState() {
        return prefs.getBoolean(KEY_STORED_SMS_PERMISSION, false);
    }

    public void setStoredSmsPermissionState(boolean state) {
        put(KEY_STORED_SMS_PERMISSION, state);
    }

    public boolean isLockscreenEnabled() {
        return prefs.getBoolean(KEY_LOCKSCREEN, false);
    }

    /**
     * Both keys are written in one editor and one apply(), so the enabled flag and the unlock type
     * are saved together.
     */
    public void setLockScreenEnabled(boolean enabled, String unlockType) {
        prefs.edit().putBoolean(KEY_LOCKSCREEN, enabled).putString(KEY_UNLOCK_TYPE, unlockType).apply();
    }

    /**
     * Returns an empty string until setLockScreenEnabled has stored a type.
     */
    public String getUnlockType() {
        return prefs.getString(KEY_UNLOCK_TYPE, "");
    }

    /**
     * Defaults to true, unlike most flags here, so news shows until the user turns it off.
     * Launcher animations work the same way.
     */
    public boolean isNewsContentEnabled() {
        return prefs.getBoolean(KEY_NEWS, true);
    }

    public void setNewsContentEnabled(boolean enabled) {
        put(KEY_NEWS, enabled);
    }

    /**
     * The search URL prefix that the encoded query is appended to.
     */
    public String getEnabledSearchEngine() {
        // Java evaluates the default argument eagerly, so the array is read even when a value is
        // stored. The first entry of search_engine_urls is the default engine, which makes the
        // array's order significant.
        return prefs.getString(KEY_SEARCH_ENGINE, context.getResources().getStringArray(R.array.search_engine_urls)[0]);
    }

    public void setEnabledSearchEngine(String searchEngine) {
        put(KEY_SEARCH_ENGINE, searchEngine);
    }

    public boolean isEmailOverlayEnabled() {
        return prefs.getBoolean(KEY_EMAIL_OVERLAY, false);
    }

    public boolean isQuickShortcutOverlayEnabled() {
        return prefs.getBoolean(KEY_QUICK_SHORTCUT, false);
    }

    public void setQuickShortcutWindowOverlay(boolean enabled) {
        put(KEY_QUICK_SHORTCUT, enabled);
    }

    public boolean isLauncherAnimationsEnabled() {
        return prefs.getBoolean(KEY_LAUNCHER_ANIMATIONS, true);
    }

    public void setLauncherAnimationsEnabled(boolean enabled) {
        put(KEY_LAUNCHER_ANIMATIONS, enabled);
    }

    public void setIapPromptShown(boolean shown) {
        put(KEY_IAP_PROMPT_SHOWN, shown);
    }

    public void setPrefIapPurchased(boolean purchased) {
        put(KEY_IAP_PURCHASED, purchased);
    }

    public boolean isIapPurchased() {
        return prefs.getBoolean(KEY_IAP_PURCHASED, false);
    }

    /**
     * isAdFree and isIAPSubscribed both return the single purchased flag; there is no separate
     * subscription state.
     */
    public boolean isAdFree() {
        return isIapPurchased();
    }

    public boolean isIAPSubscribed() {
        return isIapPurchased();
    }

    public void setRatingCompleted() {
        put(KEY_RATING_COMPLETED, true);
    }

    public boolean isSmsThreadCountTracked() {
        return prefs.getBoolean(KEY_SMS_THREAD_COUNT_TRACKED, false);
    }

    public void setSmsThreadCountTracked(boolean tracked) {
        put(KEY_SMS_THREAD_COUNT_TRACKED, tracked);
    }

    public boolean isSmsSpamThreadCountTracked() {
        return prefs.getBoolean(KEY_SMS_SPAM_THREAD_COUNT_TRACKED, false);
    }

    public void setSmsSpamThreadCountTracked(boolean tracked) {
        put(KEY_SMS_SPAM_THREAD_COUNT_TRACKED, tracked);
    }

    public String getAdmobSimCountryLocation() {
        return prefs.getString(KEY_ADMOB_SIM_COUNTRY, "");
    }

    public void setAdmobSimCountryLocation(String country) {
        put(KEY_ADMOB_SIM_COUNTRY, country);
    }

    /**
     * Pairs names[i] with values[i] by index. If the value array is shorter than the name array,
     * data[i] throws ArrayIndexOutOfBoundsException; extra values are ignored. Every row gets icon
     * 0, so SettingsItemView hides the icon.
     */
    private List<SettingsItemModel> selections(Context context, int names, int values) {
        String[] texts = context.getResources().getStringArray(names);
        String[] data = context.getResources().getStringArray(values);
        List<SettingsItemModel> items = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            items.add(new SettingsItemModel(texts[i], data[i], 0));
        }
        return items;
    }

    public List<SettingsItemModel> getWeatherAnimations(Context context) {
        // The name array also serves as the value array, so each row's data string is the same as
        // its label.
        return selections(context, R.array.weather_animation_names, R.array.weather_animation_names);
    }

    public List<SettingsItemModel> getSearchEngineSelections(Context context) {
        return selections(context, R.array.search_engine_names, R.array.search_engine_urls);
    }

    public List<SettingsItemModel> getUnlockSelections(Context context) {
        // The names are used as values here too. The data string a caller reads back is the
        // displayed unlock type name.
        return selections(context, R.array.unlock_type_names, R.array.unlock_type_names);
    }

    /**
     * The rows of the launcher settings screen; in the EEA a row grants or revokes the consent.
     */
    public List<SettingsItemModel> getItemModelList(Context context, boolean inEea, boolean hasConsent) {
        List<SettingsItemModel> items = new ArrayList<>();
        // Appends ": name" for each engine whose URL equals the stored one. If no URL matches, the
        // bare label is shown. Duplicate URLs in the array would append more than one name. The
        // stored URL is read again on every pass of the loop.
        String searchEngineName = context.getString(R.string.settings_pref_search_engine);
        for (SettingsItemModel engine : getSearchEngineSelections(context)) {
            if (engine.getDataString().equals(getEnabledSearchEngine())) {
                searchEngineName += ": " + engine.getText();
            }
        }
        // These rows carry a null data string, and their order in the list is the order in which
        // they are added here.
        items.add(new SettingsItemModel(searchEngineName, null, R.drawable.ic_settings_search));
        // The icon shows the current on or off state, so the list must be rebuilt after a toggle
        // for the icon to change.
        items.add(new SettingsItemModel(context.getString(R.string.settings_pref_news), null,
                isNewsContentEnabled() ? R.drawable.ic_settings_newspaper_on : R.drawable.ic_settings_newspaper_off));
        items.add(new SettingsItemModel(context.getString(R.string.settings_pref_lockscreen), null,
                isLockscreenEnabled() ? R.drawable.ic_settings_lockscreen_on : R.drawable.ic_settings_lockscreen_off));
        items.add(new SettingsItemModel(context.getString(R.string.settings_pref_quick_shortcut), null,
                isQuickShortcutOverlayEnabled() ? R.drawable.ic_slide_drawer_right_on : R.drawable.ic_slide_drawer_right_off));
        // The email overlay row exists only in the email flavor. Its presence moves every later
        // row down by one position.
        if (LauncherUtils.isEmailLauncher()) {
            items.add(new SettingsItemModel(context.getString(R.string.settings_pref_email_overlay), null, 0));
        }
        items.add(new SettingsItemModel(context.getString(R.string.settings_launcher_profiles), null, 0));
        items.add(new SettingsItemModel(context.getString(R.string.settings_launcher_animations), null, 0));
        // The consent row appears only in the EEA. hasConsent picks between the revoke and grant
        // labels, so the label shows the action available, not the current state.
        if (inEea) {
            items.add(new SettingsItemModel(context.getString(hasConsent
                    ? R.string.settings_pref_gdpr_consent_revoke : R.string.settings_pref_gdpr_consent_grant), null, 0));
        }
        return items;
    }
}
