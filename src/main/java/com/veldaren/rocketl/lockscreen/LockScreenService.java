package com.veldaren.rocketl.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veldaren.rocketl.base.BaseBoundService;
import com.veldaren.rocketl.settings.SettingsItemPresenter;

import timber.log.Timber;

/**
 * Bound while the lock screen is on: shows LockScreenActivity each time the screen turns on.
 */
public class LockScreenService extends BaseBoundService {

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The setting is read on each screen-on, so turning the lock screen off takes effect
            // even while the service is still bound.
            if (SettingsItemPresenter.getInstance(context).isLockscreenEnabled()) {
                Timber.d("Screen on: showing the lock screen");
                Intent lock = new Intent(context, LockScreenActivity.class);
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }
}
