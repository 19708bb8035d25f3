/*
 * Supplies FirebaseAnalytics by passing a Context from the injected provider to AnalyticsModule;
 * the component gives this factory the same cached Context provider it gives the AppEventsLogger
 * factory.
 */
package com.veldaren.rocketl.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideFirebaseAnalyticsFactory implements Provider<FirebaseAnalytics> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideFirebaseAnalyticsFactory(
      AnalyticsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // The Context is resolved on each get(), not at construction, so this factory can be built
    // before the Context provider has been asked for a value.
    return provideFirebaseAnalytics(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvideFirebaseAnalyticsFactory create(
      AnalyticsModule module, Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideFirebaseAnalyticsFactory(module, contextProvider);
  }

  /**
   * If the module returns null, this raises NullPointerException here instead of handing null to
   * callers.
   */
  public static FirebaseAnalytics provideFirebaseAnalytics(
      AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideFirebaseAnalytics(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
