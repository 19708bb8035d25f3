/*
 * Assigns the EmailDataLocal dependency straight to the service's field, so that field must stay
 * non-private.
 */
package com.veldaren.rocketl.customcontent.email;

@SuppressWarnings("unused")
public final class InboxPollingService_MembersInjector {
  public static void injectMEmailDataLocal(
      InboxPollingService instance, EmailDataLocal mEmailDataLocal) {
    instance.mEmailDataLocal = mEmailDataLocal;
  }
}
