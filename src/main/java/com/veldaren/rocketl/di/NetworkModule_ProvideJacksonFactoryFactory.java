/*
 * Exposes NetworkModule's JacksonFactory as a Provider; the component wraps it in DoubleCheck, so
 * getJacksonFactory returns one shared instance.
 */
package com.veldaren.rocketl.di;

import com.google.api.client.json.jackson2.JacksonFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideJacksonFactoryFactory implements Provider<JacksonFactory> {
  private final NetworkModule module;

  public NetworkModule_ProvideJacksonFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public JacksonFactory get() {
    return provideJacksonFactory(module);
  }

  public static NetworkModule_ProvideJacksonFactoryFactory create(NetworkModule module) {
    return new NetworkModule_ProvideJacksonFactoryFactory(module);
  }

  /**
   * Throws NullPointerException with the message below if the module yields null, so an injected
   * JSON factory is never null.
   */
  public static JacksonFactory provideJacksonFactory(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideJacksonFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
