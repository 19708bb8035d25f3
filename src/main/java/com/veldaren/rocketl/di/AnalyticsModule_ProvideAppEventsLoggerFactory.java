/*
 * Supplies the AppEventsLogger by taking a Context from the injected provider and passing it to
 * AnalyticsModule; the component wraps this factory in DoubleCheck, so the result is cached there.
 */
package com.veldaren.rocketl.di;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAppEventsLoggerFactory implements Provider<AppEventsLogger> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideAppEventsLoggerFactory(
      AnalyticsModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppEventsLogger get() {
    // The Context is requested on every call, because any caching lives in the wrapping provider
    // and not here.
    return provideAppEventsLogger(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvideAppEventsLoggerFactory create(
      AnalyticsModule module, Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideAppEventsLoggerFactory(module, contextProvider);
  }

  /**
   * Throws NullPointerException with the message below if the module returns null, so callers
   * never receive a null logger.
   */
  public static AppEventsLogger provideAppEventsLogger(AnalyticsModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideAppEventsLogger(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
