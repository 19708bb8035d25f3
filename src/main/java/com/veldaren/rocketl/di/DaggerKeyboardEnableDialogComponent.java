/*
 * Injects a KeyboardEnableDialog's SettingsItemPresenter using a parent AppComponent. Callers must
 * use builder().appComponent(...).build() and then call inject(dialog). Each injection asks the
 * AppComponent for the presenter again, passes it through a null check and hands it to
 * KeyboardEnableDialog_MembersInjector.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.keyboard.KeyboardEnableDialog;
import com.veldaren.rocketl.keyboard.KeyboardEnableDialog_MembersInjector;

import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerKeyboardEnableDialogComponent implements KeyboardEnableDialogComponent {
    private AppComponent appComponent;

    private DaggerKeyboardEnableDialogComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.appComponent = builder.appComponent;
    }

    @Override
    public void inject(KeyboardEnableDialog keyboardEnableDialog) {
        injectKeyboardEnableDialog(keyboardEnableDialog);
    }

    private KeyboardEnableDialog injectKeyboardEnableDialog(KeyboardEnableDialog instance) {
        // A null presenter from the AppComponent fails here with a NullPointerException instead of
        // being stored in the dialog.
        KeyboardEnableDialog_MembersInjector.injectSettingsItemPresenter(
                instance,
                Preconditions.checkNotNull(
                        appComponent.getSettingItemPresenter(),
                        "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private AppComponent appComponent;

        private Builder() {
        }

        public KeyboardEnableDialogComponent build() {
            // Building without an AppComponent throws IllegalStateException with the message
            // "...AppComponent must be set".
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerKeyboardEnableDialogComponent(this);
        }

        public Builder appComponent(AppComponent appComponent) {
            // A null argument is rejected right away rather than at build or inject time.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
