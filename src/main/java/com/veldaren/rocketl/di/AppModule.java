/*
 * Keeps the Application given at construction and serves it as both Application and Context, along
 * with the settings presenter that SettingsItemPresenter.getInstance returns for that same
 * Application.
 */
package com.veldaren.rocketl.di;

import android.app.Application;
import android.content.Context;

import com.veldaren.rocketl.settings.SettingsItemPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final Application application;

    /**
     * The module has to be built with the Application before the graph is, because every provider
     * here reads this field.
     */
    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    SettingsItemPresenter provideSharePreference() {
        return SettingsItemPresenter.getInstance(application);
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }
}
