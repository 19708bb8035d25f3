/*
 * Handles an incoming SMS broadcast by logging it, rebroadcasting a custom app action, and binding
 * SMSPollingService through the app's services manager. Once connected, that service receives the
 * original intent and context. An earlier binding tracked by this receiver is dropped first.
 */
package com.veldaren.rocketl.customcontent.sms;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.base.BaseBoundService;
import com.veldaren.rocketl.util.Utils;

import timber.log.Timber;

public class SmsListener extends BroadcastReceiver {

    /**
     * Intent of the most recent binding. When it is set, its component is unbound before a new
     * binding is made.
     */
    public Intent intentPollingService;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Timber.i("SMS Received");
        Utils.trackEvent("action_sms_received");

        Intent smsReceivedIntent = new Intent();
        smsReceivedIntent.setAction("com.zaldario.sms.action.SMS_RECEIVED");
        context.getApplicationContext().sendBroadcast(smsReceivedIntent);


        if (intentPollingService != null) {
            LauncherApp.servicesManager.unbindService(intentPollingService.getComponent());
        }

        intentPollingService = new Intent(context, SMSPollingService.class);
        // Work is handed over only when the binder is the shared notification binder type. Any
        // other binder fails the instanceof check, and nothing is delivered.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof BaseBoundService.NotificationServiceBinder) {
                    BaseBoundService.NotificationServiceBinder binder = (BaseBoundService.NotificationServiceBinder) service;
                    SMSPollingService notificationPollingService = (SMSPollingService) binder.getService();
                    notificationPollingService.newSMSActivity(intent, context);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, so the connection callback
        // can fire even for the first SMS.
        LauncherApp.servicesManager.bindService(intentPollingService, serviceConnection , Context.BIND_AUTO_CREATE);
    }


}
