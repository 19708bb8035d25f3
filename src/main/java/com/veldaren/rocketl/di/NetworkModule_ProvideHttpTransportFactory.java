/*
 * Exposes NetworkModule's HttpTransport as a Provider; the component caches it through
 * DoubleCheck, so one transport is shared per component.
 */
package com.veldaren.rocketl.di;

import com.google.api.client.http.HttpTransport;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideHttpTransportFactory implements Provider<HttpTransport> {
  private final NetworkModule module;

  public NetworkModule_ProvideHttpTransportFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpTransport get() {
    return provideHttpTransport(module);
  }

  public static NetworkModule_ProvideHttpTransportFactory create(NetworkModule module) {
    return new NetworkModule_ProvideHttpTransportFactory(module);
  }

  /**
   * A null transport from the module raises NullPointerException here instead of reaching callers.
   */
  public static HttpTransport provideHttpTransport(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideHttpTransport(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
