/*
 * Dagger module for the email data layer: it provides the local store, which Dagger then passes,
 * together with an HTTP transport and a Jackson JSON factory, into the EmailData implementation.
 */
package com.veldaren.rocketl.customcontent.email;

import android.content.Context;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.veldaren.rocketl.customcontent.email.base.EmailContract;

import dagger.Module;
import dagger.Provides;

@Module
public class EmailModule {

    @Provides
    EmailDataLocal provideEmailLocalData(Context context) {
        return new EmailDataLocalImpl();
    }

    @Provides
    EmailContract.EmailData provideEmailData(EmailDataLocal local, HttpTransport transport, JacksonFactory factory) {
        return new EmailDataImpl(local, transport, factory);
    }
}
