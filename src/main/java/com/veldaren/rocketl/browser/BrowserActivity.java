/*
 * Loads the intent's data URI in a WebView with JavaScript enabled and titles the toolbar with its
 * host. The plain WebViewClient keeps followed links inside this WebView, and back steps through
 * its history before closing the screen.
 */
package com.veldaren.rocketl.browser;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaldario.sms.R;

/**
 * Shows the page of the intent's URL.
 */
public class BrowserActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser);
        Toolbar toolbar = findViewById(R.id.simple_browser_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        webView = findViewById(R.id.simple_browser_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Uri url = getIntent().getData();
        // Without a data URI the toolbar keeps its title and the page stays blank.
        if (url != null) {
            toolbar.setTitle(url.getHost());
            webView.loadUrl(url.toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
