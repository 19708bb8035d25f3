/*
 * Dagger Factory that builds a SettingsItemPresenter by calling the module's
 * provideSharePreference on each get(). A null result is rejected with a NullPointerException
 * carrying the message below.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.settings.SettingsItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class AppModule_ProvideSharePreferenceFactory implements Factory<SettingsItemPresenter> {
  private final AppModule module;

  public AppModule_ProvideSharePreferenceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SettingsItemPresenter get() {
    return Preconditions.checkNotNull(module.provideSharePreference(), "Cannot return null from a non-@Nullable @Provides method");
  }

  // Static creator; it only wraps the module and calls no provider.
  public static AppModule_ProvideSharePreferenceFactory create(AppModule module) {
    return new AppModule_ProvideSharePreferenceFactory(module);
  }
}
