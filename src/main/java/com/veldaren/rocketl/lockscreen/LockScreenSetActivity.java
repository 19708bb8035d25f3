/*
 * Lets the user set the code for the unlock type passed in the intent. The code must be entered
 * twice. A pattern is typed as digits for the dots of a 3x3 grid. On save, the code is validated,
 * then stored through LockScreenCode, then the lock screen setting is turned on with this type.
 * After that, LockScreenService is bound so it starts reacting to screen-on, and the type is
 * returned with RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package com.veldaren.rocketl.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

/**
 * Sets the code of the unlock type named by "pref_unlock_type" (PIN, or a pattern given as the
 * order of the dots 1-9), twice to confirm. Saving turns the lock screen on and returns
 * RESULT_OK with the type.
 */
public class LockScreenSetActivity extends AppCompatActivity {
    /**
     * Used both to read the type from the incoming intent and to return it in the result.
     */
    public static final String EXTRA_UNLOCK_TYPE = "pref_unlock_type";
    static final int MIN_CODE_LENGTH = 4;

    private String unlockType;
    private EditText codeEditText;
    private EditText confirmEditText;
    private TextView errorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_set);
        unlockType = getIntent().getStringExtra(EXTRA_UNLOCK_TYPE);
        // Without a type there is nothing to set, so the activity closes before the views are
        // wired.
        if (TextUtils.isEmpty(unlockType)) {
            finish();
            return;
        }
        boolean pattern = "Pattern".equals(unlockType);
        ((TextView) findViewById(R.id.lock_screen_set_title)).setText(
                pattern ? R.string.lock_screen_set_pattern_title : R.string.lock_screen_set_pin_title);
        codeEditText = findViewById(R.id.lock_screen_set_code);
        confirmEditText = findViewById(R.id.lock_screen_set_confirm);
        errorTextView = findViewById(R.id.lock_screen_set_error);
        codeEditText.setHint(pattern ? R.string.lock_screen_pattern_hint : R.string.lock_screen_pin_hint);
        Button saveButton = findViewById(R.id.lock_screen_set_save);
        saveButton.setOnClickListener(v -> save());
        findViewById(R.id.lock_screen_set_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void save() {
        String code = codeEditText.getText().toString();
        boolean pattern = "Pattern".equals(unlockType);
        // A PIN is checked only for length; a pattern must also pass isPattern. Since a pattern
        // uses distinct digits 1-9, it can be 4 to 9 characters long.
        if (code.length() < MIN_CODE_LENGTH || (pattern && !isPattern(code))) {
            errorTextView.setText(pattern ? R.string.lock_screen_pattern_invalid : R.string.lock_screen_pin_invalid);
            return;
        }
        // The confirmation is compared only after the first code is valid, so the validity error
        // takes precedence.
        if (!code.equals(confirmEditText.getText().toString())) {
            errorTextView.setText(R.string.lock_screen_codes_differ);
            return;
        }
        // The code is stored before the setting is turned on, so the lock screen never starts with
        // a type but no saved code.
        LockScreenCode.save(this, code);
        SettingsItemPresenter.getInstance(this).setLockScreenEnabled(true, unlockType);
        // No connection callback is passed. The manager leaves the service alone if it is already
        // bound, so saving again does not bind twice.
        LauncherApp.servicesManager.bindService(new Intent(getApplicationContext(), LockScreenService.class), null,
                Context.BIND_AUTO_CREATE);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_UNLOCK_TYPE, unlockType));
        finish();
    }

    /**
     * A pattern joins distinct dots of the 3x3 grid, numbered 1 to 9.
     */
    static boolean isPattern(String code) {
        // Each character must be a digit from 1 to 9 and its first occurrence. For example, "1235"
        // passes, while "1231" fails at the last character because indexOf('1') returns 0. An
        // empty string passes here, but the length check rejects it first.
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '1' || c > '9' || code.indexOf(c) != i) {
                return false;
            }
        }
        return true;
    }
}
