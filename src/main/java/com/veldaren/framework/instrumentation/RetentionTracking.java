/*
 * Records the first-run time in the default shared preferences and, when asked, fires the day 1, 7
 * and 30 retention events once each. The constructor stores the timestamp only if none exists, and
 * checkForPendingRetentionEvents compares it with the current time. Each milestone has a boolean
 * flag that is written before the event goes to the RMTracking instance and then to the optional
 * listener.
 */
package com.veldaren.framework.instrumentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RetentionTracking {
    private static final String PREF_INSTALL_TIME = "pref_install_timestamp";
    private static final String PREF_DAY_ONE_TRACKED = "pref_day_1_ret_tracked";
    private static final String PREF_DAY_SEVEN_TRACKED = "pref_day_7_ret_tracked";
    private static final String PREF_DAY_THIRTY_TRACKED = "pref_day_30_ret_tracked";
    private static final String DAY_ONE_RETENTION = "day_1_retention";
    private static final String DAY_SEVEN_RETENTION = "day_7_retention";
    private static final String DAY_THIRTY_RETENTION = "day_30_retention";

    private Context context;
    private RetentionMilestoneListener retentionMilestoneListener;

    public interface RetentionMilestoneListener {
        void onRetentionMilestoneReached(int day, String eventName);
    }

    public RetentionTracking(Context context) {
        this.context = context;
        appInstalled();
    }

    @SuppressLint("ApplySharedPref")
    private void appInstalled() {
        SharedPreferences prefs = getPrefs();

        // Keeps the earliest timestamp, because later constructions leave an existing value
        // untouched; commit writes it synchronously before any check can read it.
        if (!prefs.contains(PREF_INSTALL_TIME)) {
            prefs.edit().putLong(PREF_INSTALL_TIME, System.currentTimeMillis()).commit();
        }
    }

    private long installTimeInMillis() {
        return getPrefs().getLong(PREF_INSTALL_TIME, Long.MAX_VALUE);
    }

    private boolean isDayOneTracked() {
        return getPrefs().getBoolean(PREF_DAY_ONE_TRACKED, false);
    }

    @SuppressLint("ApplySharedPref")
    private void setDayOneTracked() {
        getPrefs().edit().putBoolean(PREF_DAY_ONE_TRACKED, true).commit();
    }

    private boolean isDaySevenTracked() {
        return getPrefs().getBoolean(PREF_DAY_SEVEN_TRACKED, false);
    }

    @SuppressLint("ApplySharedPref")
    private void setDaySevenTracked() {
        getPrefs().edit().putBoolean(PREF_DAY_SEVEN_TRACKED, true).commit();
    }

    private boolean isDayThirtyTracked() {
        return getPrefs().getBoolean(PREF_DAY_THIRTY_TRACKED, false);
    }

    @SuppressLint("ApplySharedPref")
    private void setDayThirtyTracked() {
        getPrefs().edit().putBoolean(PREF_DAY_THIRTY_TRACKED, true).commit();
    }

    public void setRetentionMilestoneListener(RetentionMilestoneListener retentionMilestoneListener) {
        this.retentionMilestoneListener = retentionMilestoneListener;
    }

    public void checkForPendingRetentionEvents(RMTracking rmTracking) {
        Timber.d("Checking for pending retention events...");
        long diff = System.currentTimeMillis() - installTimeInMillis();
        if (diff < 0) {
            // No stored install time (defaults to Long.MAX_VALUE), so there is nothing to track.
            Timber.d("Install Time wasn't tracked");
            return;
        }

        // Conversion truncates toward zero, so 47 hours gives 1 and 6 days 23 hours gives 6; a
        // milestone fires only on a check made while the whole-day count is exactly 1, 7 or 30.
        long diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        // At most one branch runs per call, and its flag is committed before sending, so a later
        // check on the same day does not repeat the event.
        if (diffInDays == 1 && !isDayOneTracked()) {
            setDayOneTracked();
            sendEvent(1, rmTracking, DAY_ONE_RETENTION);
        } else if (diffInDays == 7 && !isDaySevenTracked()) {
            setDaySevenTracked();
            sendEvent(7, rmTracking, DAY_SEVEN_RETENTION);
        } else if (diffInDays == 30 && !isDayThirtyTracked()) {
            setDayThirtyTracked();
            sendEvent(30, rmTracking, DAY_THIRTY_RETENTION);
        }
    }

    private void sendEvent(int day, RMTracking rmTracking, String eventName) {
        Timber.d("Retention milestone reached, %d days", day);

        // The tracker gets the event before the listener, and the listener step is skipped when
        // none was set.
        rmTracking.trackEvent(eventName);
        if (retentionMilestoneListener != null) {
            retentionMilestoneListener.onRetentionMilestoneReached(day, eventName);
        }
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
