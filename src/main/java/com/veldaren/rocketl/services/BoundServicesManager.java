package com.veldaren.rocketl.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Binds the app's long-lived services to the application context, one binding per service, so
 * they outlive the activity that asked for them.
 */
public class BoundServicesManager {
    private final Context mContext;
    private final Map<ComponentName, ServiceConnection> mConnections = new HashMap<>();

    public BoundServicesManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The optional connection is told of the binding as well; a service already bound is left as
     * it is.
     */
    public boolean bindService(Intent intent, final ServiceConnection callback, int flags) {
        ComponentName component = intent.getComponent();
        if (component == null || mConnections.containsKey(component)) {
            return false;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Timber.d("Bound %s", name);
                if (callback != null) callback.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (callback != null) callback.onServiceDisconnected(name);
            }
        };
        mConnections.put(component, connection);
        return mContext.bindService(intent, connection, flags);
    }

    public void unbindService(ComponentName component) {
        ServiceConnection connection = mConnections.remove(component);
        if (connection != null) {
            mContext.unbindService(connection);
        }
    }
}
