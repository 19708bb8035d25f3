/*
 * Builds the injector for MainLauncher by hand. Each component gets its own MainLauncherModule,
 * which supplies the workspace and walkthrough controllers. The two analytics clients come from
 * the given AppComponent. Those four MainLauncher fields are set only when inject is called.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.MainLauncher;

import dagger.internal.Preconditions;

/**
 * Makes the home screen's component on top of the application's, as Dagger would generate it.
 */
public final class MainLauncherComponentFactory {
    /**
     * A single shared instance; the factory keeps no state of its own.
     */
    private static final MainLauncherComponentFactory INSTANCE = new MainLauncherComponentFactory();

    public static MainLauncherComponentFactory getInstance() {
        return INSTANCE;
    }

    public MainLauncherComponent createActivityComponent(final AppComponent appComponent) {
        // One module per component, so every inject on this component goes through the same module
        // object.
        final MainLauncherModule module = new MainLauncherModule();
        return new MainLauncherComponent() {
            @Override
            public void inject(MainLauncher mainLauncher) {
                mainLauncher.homeDefaultWorkspace =
                        MainLauncherModule_ProvideHomeDefaultWorkspaceFactory.provideHomeDefaultWorkspace(module);
                mainLauncher.promptFlowController =
                        MainLauncherModule_ProvidePromptFlowControllerFactory.providePromptFlowController(module);
                // Results from the AppComponent are checked here, so a null client makes injection
                // fail with NullPointerException instead of leaving the field null.
                mainLauncher.mFirebaseAnalytics = Preconditions.checkNotNull(appComponent.getFirebaseAnalytics(),
                        "Cannot return null from a non-@Nullable component method");
                mainLauncher.appEventsLogger = Preconditions.checkNotNull(appComponent.getAppEventsLogger(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
    }
}
