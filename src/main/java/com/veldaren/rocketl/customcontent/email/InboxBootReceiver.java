/*
 * On any broadcast it receives, binds the inbox polling service through the app-wide services
 * manager unless polling is already active, and then binds the default launcher service.
 */
package com.veldaren.rocketl.customcontent.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncherService;
import com.veldaren.rocketl.services.BoundServicesManager;

public class InboxBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Restart inbox polling if it is not already running

        BoundServicesManager manager = LauncherApp.servicesManager;
        if (!InboxPollingService.isPolling(context)) {
            manager.bindService(InboxPollingService.getIntent(), null, Context.BIND_AUTO_CREATE);
        }
        // This binding happens on every broadcast, regardless of the polling check, and passes no
        // connection callback.
        manager.bindService(new Intent(context, DefaultLauncherService.class), null, Context.BIND_AUTO_CREATE);
    }
}
