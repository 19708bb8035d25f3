/*
 * Hands the composer presenter to an EmailComposerActivity by calling its public setter rather
 * than writing a field.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import com.veldaren.rocketl.customcontent.email.base.ComposerContract;

public final class EmailComposerActivity_MembersInjector {
  public static void injectSetMEmailComposerPresenter(
      EmailComposerActivity instance, ComposerContract.ComposerPresenter mEmailComposerPresenter) {
    instance.setMEmailComposerPresenter(mEmailComposerPresenter);
  }
}
