/*
 * Builds the LauncherTracker from TrackingModule, using an Application taken from the injected
 * provider. In the component, both that provider and this one are cached, so the module method
 * runs once per component.
 */
package com.veldaren.rocketl.di;

import android.app.Application;

import com.veldaren.rocketl.eventracking.LauncherTracker;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvideLauncherTrackingFactory implements Provider<LauncherTracker> {
  private final TrackingModule module;

  private final Provider<Application> applicationProvider;

  public TrackingModule_ProvideLauncherTrackingFactory(
      TrackingModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LauncherTracker get() {
    // The Application is requested at get() time, not at construction, so this factory can be
    // created before the Application provider has produced anything.
    return provideLauncherTracking(module, applicationProvider.get());
  }

  public static TrackingModule_ProvideLauncherTrackingFactory create(
      TrackingModule module, Provider<Application> applicationProvider) {
    return new TrackingModule_ProvideLauncherTrackingFactory(module, applicationProvider);
  }

  public static LauncherTracker provideLauncherTracking(
      TrackingModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideLauncherTracking(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
