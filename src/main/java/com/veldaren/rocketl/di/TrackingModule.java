/*
 * Builds a new LauncherTracker from the Application on each request, because the provider has no
 * scope.
 */
package com.veldaren.rocketl.di;

import android.app.Application;

import com.veldaren.rocketl.eventracking.LauncherTracker;

import dagger.Module;
import dagger.Provides;

@Module
public class TrackingModule {
    @Provides
    LauncherTracker provideLauncherTracking(Application application) {
        return new LauncherTracker(application);
    }
}
