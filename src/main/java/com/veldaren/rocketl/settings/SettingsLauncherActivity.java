/*
 * Shows the launcher settings layout and sets the toolbar's navigation button to finish the
 * activity, which returns to the previous screen.
 */
package com.veldaren.rocketl.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldario.sms.R;

/**
 * The launcher's settings screen; its layout hosts SettingsLauncherFragment.
 */
public class SettingsLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_launcher);
        // The layout must contain this toolbar id. Otherwise findViewById returns null and the
        // next line throws.
        Toolbar toolbar = findViewById(R.id.settings_launcher_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
