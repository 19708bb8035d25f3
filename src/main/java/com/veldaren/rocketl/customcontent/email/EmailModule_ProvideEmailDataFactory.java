/*
 * Dagger factory that produces EmailData by calling the module's provider method, either through
 * its instance providers or through a static helper given ready-made arguments.
 */
package com.veldaren.rocketl.customcontent.email;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.veldaren.rocketl.customcontent.email.base.EmailContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmailModule_ProvideEmailDataFactory implements Factory<EmailContract.EmailData> {
  private EmailModule module;

  private Provider<EmailDataLocal> emailDataLocalProvider;

  private Provider<HttpTransport> httpTransportProvider;

  private Provider<JacksonFactory> jacksonFactoryProvider;

  @Override
  public EmailContract.EmailData get() {
    // Each call asks all three providers for a value and calls the module again, so every get
    // yields a fresh EmailData; a null result throws a NullPointerException with the message
    // shown.
    return Preconditions.checkNotNull(
        module.provideEmailData(
            emailDataLocalProvider.get(), httpTransportProvider.get(), jacksonFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EmailContract.EmailData proxyProvideEmailData(
      EmailModule instance, EmailDataLocal local, HttpTransport transport, JacksonFactory factory) {
    return Preconditions.checkNotNull(
        instance.provideEmailData(local, transport, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
