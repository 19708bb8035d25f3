/*
 * Logs a news-icon click event, then starts MainLauncher with the news view action and finishes at
 * once, so this activity never shows a screen of its own.
 */
package com.veldaren.rocketl.customcontent.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.util.Utils;

public class DummyNewsIconActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackEvent("news_home_icon_clicked", this);
        Intent dummy = new Intent(this, MainLauncher.class);
        dummy.setAction("com.zaldario.sms.action.VIEW_NEWS");
        startActivity(dummy);
        finish();
    }
}
