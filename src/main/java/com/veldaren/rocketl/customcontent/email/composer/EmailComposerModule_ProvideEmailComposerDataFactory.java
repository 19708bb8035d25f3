/*
 * Builds the composer data layer by one of two routes. get pulls each dependency from its
 * Provider, while the static proxy method takes the dependencies as arguments, which is the route
 * DaggerEmailComposerComponent uses. Both routes delegate to
 * EmailComposerModule.provideEmailComposerData and reject a null result.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.veldaren.rocketl.customcontent.email.EmailDataLocal;
import com.veldaren.rocketl.customcontent.email.base.ComposerContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmailComposerModule_ProvideEmailComposerDataFactory
    implements Factory<ComposerContract.ComposerData> {
  private EmailComposerModule module;

  private Provider<EmailDataLocal> emailDataLocalProvider;

  private Provider<HttpTransport> httpTransportProvider;

  private Provider<JacksonFactory> jacksonFactoryProvider;

  /**
   * Dependencies are fetched from the providers in argument order on every call, and a null result
   * throws a NullPointerException carrying the message.
   */
  @Override
  public ComposerContract.ComposerData get() {
    return Preconditions.checkNotNull(
        module.provideEmailComposerData(
            emailDataLocalProvider.get(), httpTransportProvider.get(), jacksonFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Checks only the returned object for null; the arguments are passed through unchecked.
   */
  public static ComposerContract.ComposerData proxyProvideEmailComposerData(
      EmailComposerModule instance,
      EmailDataLocal localData,
      HttpTransport httpTransport,
      JacksonFactory jacksonFactory) {
    return Preconditions.checkNotNull(
        instance.provideEmailComposerData(localData, httpTransport, jacksonFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
