/*
 * Supplies what the API client needs: a new transport from AndroidHttp.newCompatibleTransport on
 * each request, and the shared default JacksonFactory.
 */
package com.veldaren.rocketl.di;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import dagger.Module;
import dagger.Provides;

@Module
public class NetworkModule {
    @Provides
    HttpTransport provideHttpTransport() {
        return AndroidHttp.newCompatibleTransport();
    }

    @Provides
    JacksonFactory provideJacksonFactory() {
        return JacksonFactory.getDefaultInstance();
    }
}
