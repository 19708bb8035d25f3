/*
 * Declares the single injection entry point, for EmailComposerActivity.
 */
package com.veldaren.rocketl.customcontent.email.composer;

public interface EmailComposerComponent {

  void inject(EmailComposerActivity composerActivity);
}
