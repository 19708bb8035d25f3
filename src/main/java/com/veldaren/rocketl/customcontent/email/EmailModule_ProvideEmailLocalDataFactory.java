/*
 * Dagger factory for the local mail store; both get and the static helper call the module's
 * provider method and reject a null result with a NullPointerException.
 */
package com.veldaren.rocketl.customcontent.email;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EmailModule_ProvideEmailLocalDataFactory
    implements Factory<EmailDataLocal> {
  private EmailModule module;

  private Provider<Context> contextProvider;

  @Override
  public EmailDataLocal get() {
    // The context is taken from its provider on every call, and each call creates a new store
    // instance.
    return Preconditions.checkNotNull(
        module.provideEmailLocalData(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EmailDataLocal proxyProvideEmailLocalData(EmailModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideEmailLocalData(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
