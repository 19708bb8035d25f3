/*
 * Builds and holds the application's object graph: the builder gathers four modules, initialize
 * wires one provider per binding, and each getter calls get() on its provider. Every binding
 * except SettingsItemPresenter is wrapped in DoubleCheck, so the first get() creates the object
 * and later calls from any thread return that same instance. The analytics and tracking objects
 * depend on the Context and Application providers, so those are set up first.
 */
package com.veldaren.rocketl.di;

import android.app.Application;
import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldaren.rocketl.eventracking.LauncherTracker;
import com.veldaren.rocketl.settings.SettingsItemPresenter;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> provideApplicationProvider;

  private Provider<LauncherTracker> provideLauncherTrackingProvider;

  private Provider<HttpTransport> provideHttpTransportProvider;

  private Provider<JacksonFactory> provideJacksonFactoryProvider;

  private Provider<Context> provideContextProvider;

  private Provider<FirebaseAnalytics> provideFirebaseAnalyticsProvider;

  private Provider<AppEventsLogger> provideAppEventsLoggerProvider;

  /**
   * This provider is not cached, so every getSettingItemPresenter call runs the module's provider
   * method again.
   */
  private Provider<SettingsItemPresenter> provideSharePreferenceProvider;

  private DaggerAppComponent(
      AppModule appModuleParam,
      TrackingModule trackingModuleParam,
      AnalyticsModule analyticsModuleParam,
      NetworkModule networkModuleParam) {
    initialize(appModuleParam, trackingModuleParam, analyticsModuleParam, networkModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters. The analytics and tracking factories capture the current values of
   * provideContextProvider and provideApplicationProvider. Those fields must therefore be assigned
   * before the factories that use them, or the factories would hold null and fail on their first
   * get().
   */
  private void initialize(
      final AppModule appModuleParam,
      final TrackingModule trackingModuleParam,
      final AnalyticsModule analyticsModuleParam,
      final NetworkModule networkModuleParam) {
    this.provideHttpTransportProvider =
        DoubleCheck.provider(NetworkModule_ProvideHttpTransportFactory.create(networkModuleParam));
    this.provideJacksonFactoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideJacksonFactoryFactory.create(networkModuleParam));
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
    this.provideFirebaseAnalyticsProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideFirebaseAnalyticsFactory.create(
                analyticsModuleParam, provideContextProvider));
    this.provideAppEventsLoggerProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideAppEventsLoggerFactory.create(
                analyticsModuleParam, provideContextProvider));
    this.provideLauncherTrackingProvider =
        DoubleCheck.provider(
            TrackingModule_ProvideLauncherTrackingFactory.create(
                trackingModuleParam, provideApplicationProvider));
    this.provideSharePreferenceProvider = AppModule_ProvideSharePreferenceFactory.create(appModuleParam);
  }

  @Override
  public FirebaseAnalytics getFirebaseAnalytics() {
    return provideFirebaseAnalyticsProvider.get();
  }

  @Override
  public AppEventsLogger getAppEventsLogger() {
    return provideAppEventsLoggerProvider.get();
  }

  @Override
  public LauncherTracker getLauncherTracker() {
    return provideLauncherTrackingProvider.get();
  }

  @Override
  public SettingsItemPresenter getSettingItemPresenter() {
    return provideSharePreferenceProvider.get();
  }

  @Override
  public Context getContext() {
    // This is the same cached Context instance that the FirebaseAnalytics and AppEventsLogger
    // providers receive.
    return provideContextProvider.get();
  }

  @Override
  public HttpTransport getHttpTransport() {
    return provideHttpTransportProvider.get();
  }

  @Override
  public JacksonFactory getJacksonFactory() {
    return provideJacksonFactoryProvider.get();
  }

  /**
   * Only appModule can be set here. The tracking, analytics and network fields have no setters, so
   * build() always fills them with new default instances.
   */
  public static final class Builder {
    private AppModule appModule;

    private TrackingModule trackingModule;

    private AnalyticsModule analyticsModule;

    private NetworkModule networkModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // A null module is rejected at once with NullPointerException instead of surfacing later in
      // build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Throws IllegalStateException if appModule was never set, because unlike the other three
      // modules it has no default.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (trackingModule == null) {
        this.trackingModule = new TrackingModule();
      }
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, trackingModule, analyticsModule, networkModule);
    }
  }
}
