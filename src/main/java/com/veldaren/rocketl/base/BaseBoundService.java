package com.veldaren.rocketl.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service the app binds to (LauncherApp.servicesManager); the binder hands out the service.
 */
public class BaseBoundService extends Service {
    private final IBinder binder = new NotificationServiceBinder();

    public class NotificationServiceBinder extends Binder {
        public BaseBoundService getService() {
            return BaseBoundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
