/*
 * Fills KeyboardEnableDialog's injected settingsItemPresenter field for Dagger. create wraps a
 * provider, and each injectMembers call takes the provider's current value and assigns it through
 * the static helper.
 */
package com.veldaren.rocketl.keyboard;

import com.veldaren.rocketl.settings.SettingsItemPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KeyboardEnableDialog_MembersInjector implements MembersInjector<KeyboardEnableDialog> {
  private final Provider<SettingsItemPresenter> settingsItemPresenterProvider;

  public KeyboardEnableDialog_MembersInjector(Provider<SettingsItemPresenter> settingsItemPresenterProvider) {
    this.settingsItemPresenterProvider = settingsItemPresenterProvider;
  }

  public static MembersInjector<KeyboardEnableDialog> create(Provider<SettingsItemPresenter> settingsItemPresenterProvider) {
    return new KeyboardEnableDialog_MembersInjector(settingsItemPresenterProvider);
  }

  @Override
  public void injectMembers(KeyboardEnableDialog instance) {
    injectSettingsItemPresenter(instance, settingsItemPresenterProvider.get());
  }

  /**
   * Writes the field directly, which requires it to be non-private; KeyboardEnableDialog declares
   * it as a public lateinit var.
   */
  public static void injectSettingsItemPresenter(KeyboardEnableDialog instance, SettingsItemPresenter settingsItemPresenter) {
    instance.settingsItemPresenter = settingsItemPresenter;
  }
}
