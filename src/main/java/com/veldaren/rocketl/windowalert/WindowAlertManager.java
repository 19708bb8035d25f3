/*
 * Singleton tied to the application context that gates overlay alerts on the draw-over-apps
 * permission and on a bound WindowAlertService. beginTransaction runs a transaction at once when
 * the service is set, fails it when permission is missing, and otherwise queues it and starts
 * binding. The connection then runs the queue, while a failed bind or a denied permission result
 * fails it. addAlert and getAlert work only while the service field is set. Extra
 * ServiceConnections can register to hear connects and disconnects too.
 */
package com.veldaren.rocketl.windowalert;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.base.BaseBoundService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Holds the overlay permission state and the binding to WindowAlertService. Alerts are added in a
 * transaction, which is ready once the service is bound.
 */
public class WindowAlertManager {
    /**
     * onActivityResult ignores every request code but this one.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 235;
    private static final String KEY_PERMISSION_REQUESTED = "pref_window_alert_permission_requested";
    private static WindowAlertManager instance;

    private final Context context;
    /**
     * Transactions waiting for the bind. runPendingTransactions or failPendingTransactions empties
     * the list.
     */
    private final List<WindowAlertTransaction> pendingTransactions = new ArrayList<>();
    /**
     * Registered connections; a connection already in the list is not added twice.
     */
    private final List<ServiceConnection> callbacks = new ArrayList<>();
    private WindowAlertService service;
    private IBinder binder;
    private ComponentName serviceName;
    /**
     * True from a successful bindService call until onServiceConnected, so a second bind is not
     * started while one is outstanding.
     */
    private boolean binding;

    public interface WindowAlertTransaction {
        void onReady();

        void onError(Throwable error);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binding = false;
            binder = service;
            serviceName = name;
            // Only this binder type yields the service. With any other binder, service stays null,
            // so queued transactions get an error below.
            if (service instanceof BaseBoundService.NotificationServiceBinder) {
                WindowAlertManager.this.service =
                        (WindowAlertService) ((BaseBoundService.NotificationServiceBinder) service).getService();
            }
            // Callbacks are iterated over a copy, so a callback that registers another one through
            // startWindowAlertService does not break the loop.
            for (ServiceConnection callback : new ArrayList<>(callbacks)) {
                callback.onServiceConnected(name, service);
            }
            runPendingTransactions();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both lets the next startWindowAlertService call bind again; serviceName
            // keeps its last value.
            service = null;
            binder = null;
            for (ServiceConnection callback : new ArrayList<>(callbacks)) {
                callback.onServiceDisconnected(name);
            }
        }
    };

    private WindowAlertManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WindowAlertManager getInstance() {
        // Built again when the application context differs from the held one; the new instance
        // starts with an empty queue and no callbacks.
        if (instance == null || instance.context != LauncherApp.application.getApplicationContext()) {
            instance = new WindowAlertManager(LauncherApp.application);
        }
        return instance;
    }

    public boolean hasPermissions() {
        // Android versions before 6.0 have no runtime check for this permission, so it counts as
        // held there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public boolean isPermissionRequested() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PERMISSION_REQUESTED, false);
    }

    public void setPermissionRequested(boolean requested) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PERMISSION_REQUESTED, requested).apply();
    }

    /**
     * Opens the system's draw-over-apps screen for this app; the result comes back to the
     * activity with REQUEST_OVERLAY_PERMISSION.
     */
    public void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Without an activity, no result comes back, and the settings screen is started as a new
        // task from the application context.
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Binds the service; the given connection hears of it as well, at once when it is already
     * bound.
     */
    public void startWindowAlertService(ServiceConnection callback) {
        // The callback is registered before the checks, so it also hears later disconnects.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (service != null || binder != null) {
            // When already bound, the callback is told immediately with the stored name and
            // binder.
            if (callback != null) callback.onServiceConnected(serviceName, binder);
            return;
        }
        if (binding) {
            return;
        }
        // bindService returning false means no connection will come, so queued transactions are
        // failed right away.
        binding = context.bindService(new Intent(context, WindowAlertService.class), connection, Context.BIND_AUTO_CREATE);
        if (!binding) {
            Timber.e("Unable to bind the window alert service");
            failPendingTransactions(new IllegalStateException("Window alert service could not be bound"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OVERLAY_PERMISSION) {
            return;
        }
        // The flag is set whatever the result code; the permission itself is read back from the
        // system.
        setPermissionRequested(true);
        if (hasPermissions()) {
            // Binds only when something is waiting for it.
            if (!pendingTransactions.isEmpty()) startWindowAlertService(null);
        } else {
            failPendingTransactions(new SecurityException("Draw over other apps permission not granted"));
        }
    }

    public void beginTransaction(WindowAlertTransaction transaction) {
        if (service != null) {
            // When already bound, onReady runs synchronously, before beginTransaction returns.
            transaction.onReady();
            return;
        }
        if (!hasPermissions()) {
            transaction.onError(new SecurityException("Draw over other apps permission not granted"));
            return;
        }
        pendingTransactions.add(transaction);
        // If a bind is already outstanding, this returns without binding again, and the queued
        // transaction runs on connect.
        startWindowAlertService(null);
    }

    public WindowAlert getAlert(String id) {
        // Returns null while not bound.
        return service == null ? null : service.getAlert(id);
    }

    public boolean addAlert(WindowAlert alert) {
        if (service == null) {
            // Meant for use from onReady or later, while the service is bound.
            throw new IllegalStateException("addAlert outside a ready transaction");
        }
        return service.addAlert(alert);
    }

    private void runPendingTransactions() {
        // The queue is copied and cleared before any callback, so a transaction begun from inside
        // a callback is neither run twice nor dropped by the clear.
        List<WindowAlertTransaction> transactions = new ArrayList<>(pendingTransactions);
        pendingTransactions.clear();
        for (WindowAlertTransaction transaction : transactions) {
            if (service != null) {
                transaction.onReady();
            } else {
                transaction.onError(new IllegalStateException("Window alert service not available"));
            }
        }
    }

    private void failPendingTransactions(Throwable error) {
        // Copied and cleared first for the same reason as runPendingTransactions; each waiting
        // transaction gets the same error.
        List<WindowAlertTransaction> transactions = new ArrayList<>(pendingTransactions);
        pendingTransactions.clear();
        for (WindowAlertTransaction transaction : transactions) {
            transaction.onError(error);
        }
    }
}
