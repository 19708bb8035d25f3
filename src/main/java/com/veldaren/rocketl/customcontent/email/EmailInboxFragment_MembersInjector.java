/*
 * Dagger members injector that hands an inbox presenter to an EmailInboxFragment through its
 * setter method rather than a field.
 */
package com.veldaren.rocketl.customcontent.email;

import com.veldaren.rocketl.customcontent.email.base.InboxContract;

public final class EmailInboxFragment_MembersInjector {
  public static void injectSetMInboxPresenter(EmailInboxFragment instance,
      InboxContract.InboxPresenter mInboxPresenter) {
    instance.setMInboxPresenter(mInboxPresenter);
  }
}
