package com.veldaren.rocketl;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity, disabled in the manifest. Enabling it for a moment makes the system show
 * the home app chooser instead of going to the saved default.
 */
public class FakeLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
