/*
 * Wires the email composer screen with Dagger: inject builds a presenter chain and hands it to the
 * activity through its setter. The chain runs getEmailDataLocal, then getComposerData, then
 * getComposerPresenter. It takes the context, HTTP transport and Jackson factory from the
 * AppComponent on every call, so each inject creates new data and presenter objects. The Builder
 * fills in both modules by default and requires an AppComponent.
 */
package com.veldaren.rocketl.customcontent.email.composer;

import com.veldaren.rocketl.customcontent.email.EmailDataLocal;
import com.veldaren.rocketl.customcontent.email.EmailModule;
import com.veldaren.rocketl.customcontent.email.EmailModule_ProvideEmailLocalDataFactory;
import com.veldaren.rocketl.customcontent.email.base.ComposerContract;
import com.veldaren.rocketl.di.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerEmailComposerComponent implements EmailComposerComponent {
  private EmailComposerModule emailComposerModule;

  private EmailModule emailModule;

  private AppComponent appComponent;

  private DaggerEmailComposerComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Preconditions.checkNotNull throws a NullPointerException with the given message if the
   * AppComponent returns a null context.
   */
  private EmailDataLocal getEmailDataLocal() {
    return EmailModule_ProvideEmailLocalDataFactory.proxyProvideEmailLocalData(
        emailModule,
        Preconditions.checkNotNull(
            appComponent.getContext(),
            "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Each call also builds a new EmailDataLocal, and both AppComponent values are null-checked in
   * the same way.
   */
  private ComposerContract.ComposerData getComposerData() {
    return EmailComposerModule_ProvideEmailComposerDataFactory.proxyProvideEmailComposerData(
        emailComposerModule,
        getEmailDataLocal(),
        Preconditions.checkNotNull(
            appComponent.getHttpTransport(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            appComponent.getJacksonFactory(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private ComposerContract.ComposerPresenter getComposerPresenter() {
    return EmailComposerModule_ProvideEmailComposerPresenterFactory.proxyProvideEmailComposerPresenter(
        emailComposerModule, getComposerData());
  }

  private void initialize(final Builder builder) {

    this.emailComposerModule = builder.emailComposerModule;
    this.emailModule = builder.emailModule;
    this.appComponent = builder.appComponent;
  }

  @Override
  public void inject(EmailComposerActivity activity) {
    injectEmailComposerActivity(activity);
  }

  private EmailComposerActivity injectEmailComposerActivity(EmailComposerActivity instance) {
    EmailComposerActivity_MembersInjector.injectSetMEmailComposerPresenter(
        instance, getComposerPresenter());
    return instance;
  }

  public static final class Builder {
    private EmailComposerModule emailComposerModule;

    private EmailModule emailModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * A missing module is created with its no-argument constructor, but a missing AppComponent
     * makes build throw IllegalStateException, since every provision reads from it.
     */
    public EmailComposerComponent build() {
      if (emailModule == null) {
        this.emailModule = new EmailModule();
      }
      if (emailComposerModule == null) {
        this.emailComposerModule = new EmailComposerModule();
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEmailComposerComponent(this);
    }

    /**
     * Rejects a null AppComponent here rather than waiting until build.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
