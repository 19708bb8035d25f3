package com.zaldario.inputmethod.latin.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaren.rocketl.keyboard.KeyboardUtils;
import com.zaldario.sms.R;

/**
 * The keyboard's setup screen: shows which step is left (enable it in the system settings, then
 * pick it as the input method) with the button for that step, and a field to try it once both
 * are done. The state is read again each time the screen comes back.
 */
public class SetupActivity extends AppCompatActivity {
    private TextView statusText;
    private Button actionButton;
    private View tryField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_setup);
        statusText = findViewById(R.id.keyboard_setup_status);
        actionButton = findViewById(R.id.keyboard_setup_action_btn);
        tryField = findViewById(R.id.keyboard_setup_try_field);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateStep();
    }

    private void updateStep() {
        KeyboardUtils keyboardUtils = KeyboardUtils.INSTANCE;
        if (!keyboardUtils.isThisKeyboardEnabled(this)) {
            statusText.setText(R.string.keyboard_setup_step_enable);
            actionButton.setText(R.string.keyboard_setup_enable_btn);
            actionButton.setVisibility(View.VISIBLE);
            tryField.setVisibility(View.GONE);
            actionButton.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)));
        } else if (!keyboardUtils.isThisKeyboardSetAsDefaultIME(this)) {
            statusText.setText(R.string.keyboard_setup_step_switch);
            actionButton.setText(R.string.keyboard_setup_switch_btn);
            actionButton.setVisibility(View.VISIBLE);
            tryField.setVisibility(View.GONE);
            actionButton.setOnClickListener(v -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showInputMethodPicker();
            });
        } else {
            statusText.setText(R.string.keyboard_setup_step_done);
            actionButton.setVisibility(View.GONE);
            tryField.setVisibility(View.VISIBLE);
        }
    }
}
