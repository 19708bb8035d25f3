/*
 * Supplies the home screen's helpers. Neither method has a scope, so each request gets a new
 * HomeDefaultWorkspace or PromptFlowController.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.homedefault.HomeDefaultWorkspace;
import com.veldaren.rocketl.walkthrough.PromptFlowController;

import dagger.Module;
import dagger.Provides;

@Module
public class MainLauncherModule {
    @Provides
    HomeDefaultWorkspace provideHomeDefaultWorkspace() {
        return new HomeDefaultWorkspace();
    }

    @Provides
    PromptFlowController providePromptFlowController() {
        return new PromptFlowController();
    }
}
