/*
 * Supplies a HomeDefaultWorkspace by asking MainLauncherModule for one each time get() is called.
 * Nothing is cached here, so every call runs the module method again.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.homedefault.HomeDefaultWorkspace;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainLauncherModule_ProvideHomeDefaultWorkspaceFactory implements Provider<HomeDefaultWorkspace> {
    private final MainLauncherModule module;

    public MainLauncherModule_ProvideHomeDefaultWorkspaceFactory(MainLauncherModule module) {
        this.module = module;
    }

    @Override
    public HomeDefaultWorkspace get() {
        return provideHomeDefaultWorkspace(module);
    }

    public static MainLauncherModule_ProvideHomeDefaultWorkspaceFactory create(
            MainLauncherModule module) {
        return new MainLauncherModule_ProvideHomeDefaultWorkspaceFactory(module);
    }

    /**
     * Fails fast with NullPointerException and the message below if the module returns null.
     */
    public static HomeDefaultWorkspace provideHomeDefaultWorkspace(MainLauncherModule instance) {
        return Preconditions.checkNotNull(instance.provideHomeDefaultWorkspace(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
