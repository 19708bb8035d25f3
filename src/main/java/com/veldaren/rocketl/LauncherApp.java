/*
 * Sets up process-wide objects once the app process starts: a static application reference, debug
 * logging, Firebase, the bound-services manager, the dependency graph and then the launcher state.
 * LauncherAppState.getInstance reads the static application field, so that field has to be set
 * before the state is first created.
 */
package com.veldaren.rocketl;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.rm.coreconfig.Config;
import com.rm.coreconfig.Core;
import com.veldaren.rocketl.di.AppComponent;
import com.veldaren.rocketl.di.AppModule;
import com.veldaren.rocketl.di.DaggerAppComponent;
import com.veldaren.rocketl.services.BoundServicesManager;
import com.veldaren.rocketl.util.Utils;
import com.zaldario.sms.BuildConfig;
import com.zaldario.sms.R;

import java.util.ArrayList;

import timber.log.Timber;

public class LauncherApp extends Application {
    public static Application application;
    public static BoundServicesManager servicesManager;

    /**
     * The launchable apps, as the model last loaded them.
     */
    public final ArrayList<AppInfo> appInfoList = new ArrayList<>();

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Checking the tree count keeps a second DebugTree from being planted when one is already
        // there, which would log each line twice.
        if (BuildConfig.DEBUG && Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        FirebaseApp.initializeApp(this);
        servicesManager = new BoundServicesManager(this);
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        // Comes after initializeApp because the state's constructor asks for the
        // FirebaseRemoteConfig instance.
        LauncherAppState.getInstance();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * The core config from res/raw/core_config.json, completed with this build's and device's ids.
     */
    public static Config getCoreConfig(Context context) {
        return Core.Companion.getConfig(context.getApplicationContext(), R.raw.core_config, BuildConfig.class,
                (event, label, properties) -> Utils.trackEvent(event, label, properties, false));
    }
}
