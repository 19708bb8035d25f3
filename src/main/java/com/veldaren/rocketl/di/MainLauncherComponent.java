package com.veldaren.rocketl.di;

import com.veldaren.rocketl.MainLauncher;

/**
 * Injects the home screen's fields.
 */
public interface MainLauncherComponent {
    void inject(MainLauncher mainLauncher);
}
