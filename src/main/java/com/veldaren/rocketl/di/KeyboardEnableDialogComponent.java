/*
 * Contract for injecting a KeyboardEnableDialog's dependencies, implemented by
 * DaggerKeyboardEnableDialogComponent.
 */
package com.veldaren.rocketl.di;

import com.veldaren.rocketl.keyboard.KeyboardEnableDialog;

public interface KeyboardEnableDialogComponent {
    void inject(KeyboardEnableDialog keyboardEnableDialog);
}
