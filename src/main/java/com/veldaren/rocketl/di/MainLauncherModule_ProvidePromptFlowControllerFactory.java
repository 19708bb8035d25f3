/*
 * Supplies a PromptFlowController from MainLauncherModule on every get() call, with no caching of
 * its own, and refuses a null result.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.walkthrough.PromptFlowController;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainLauncherModule_ProvidePromptFlowControllerFactory implements Provider<PromptFlowController> {
  private final MainLauncherModule module;

  public MainLauncherModule_ProvidePromptFlowControllerFactory(MainLauncherModule module) {
    this.module = module;
  }

  @Override
  public PromptFlowController get() {
    // The static method below does the work, and it can also be called directly with a module,
    // without a provider instance.
    return providePromptFlowController(module);
  }

  public static MainLauncherModule_ProvidePromptFlowControllerFactory create(
      MainLauncherModule module) {
    return new MainLauncherModule_ProvidePromptFlowControllerFactory(module);
  }

  public static PromptFlowController providePromptFlowController(MainLauncherModule instance) {
    return Preconditions.checkNotNull(instance.providePromptFlowController(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
