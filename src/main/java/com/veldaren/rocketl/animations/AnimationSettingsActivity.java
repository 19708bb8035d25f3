/*
 * Copies the launcher-animations flag from the shared SettingsItemPresenter into a switch and
 * writes each toggle straight back, also sending an enabled or disabled tracking event; the
 * toolbar's navigation button closes the screen.
 */
package com.veldaren.rocketl.animations;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.Utils;
import com.zaldario.sms.R;

/**
 * Turns the launcher's animations (the app drawer opening and closing, page changes) on or off.
 */
public class AnimationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_settings);
        Toolbar toolbar = findViewById(R.id.animation_settings_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        SettingsItemPresenter presenter = SettingsItemPresenter.getInstance(this);
        SwitchCompat animationsSwitch = findViewById(R.id.animation_settings_switch);
        // The checked state is set before the listener is attached, so opening the screen neither
        // rewrites the setting nor tracks an event.
        animationsSwitch.setChecked(presenter.isLauncherAnimationsEnabled());
        animationsSwitch.setOnCheckedChangeListener((button, checked) -> {
            presenter.setLauncherAnimationsEnabled(checked);
            Utils.trackEvent(checked ? "launcher_animations_enabled" : "launcher_animations_disabled");
        });
    }
}
