/*
 * Acts as a home-screen shortcut to the inbox: it logs a click event, opens the main launcher with
 * the view-inbox action and finishes at once, so it never shows a screen of its own.
 */
package com.veldaren.rocketl.customcontent.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.util.Utils;

public class DummyInboxIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackEvent("email_home_icon_clicked", DummyInboxIconActivity.this);
        Intent intent = new Intent(this, MainLauncher.class);
        intent.setAction("com.zaldario.sms.action.VIEW_INBOX");
        startActivity(intent);
        finish();
    }
}
