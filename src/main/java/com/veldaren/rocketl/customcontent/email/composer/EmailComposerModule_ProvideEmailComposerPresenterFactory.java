/*
 * Builds the composer presenter either via get, from a Provider of the data layer, or via the
 * static proxy, from a supplied data object, which is the route the component uses. Both routes go
 * through EmailComposerModule and throw if it returns null.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import com.veldaren.rocketl.customcontent.email.base.ComposerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmailComposerModule_ProvideEmailComposerPresenterFactory
    implements Factory<ComposerContract.ComposerPresenter> {
  private EmailComposerModule module;

  private Provider<ComposerContract.ComposerData> composerDataProvider;

  @Override
  public ComposerContract.ComposerPresenter get() {
    return Preconditions.checkNotNull(
        module.provideEmailComposerPresenter(composerDataProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * composerData is passed on without a null check; only the result is checked.
   */
  public static ComposerContract.ComposerPresenter proxyProvideEmailComposerPresenter(
      EmailComposerModule instance, ComposerContract.ComposerData composerData) {
    return Preconditions.checkNotNull(
        instance.provideEmailComposerPresenter(composerData),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
