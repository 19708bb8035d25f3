/*
 * A search field over a WebView. Text that has no spaces and matches Patterns.WEB_URL is loaded
 * directly as an address. Other text is tracked and turned into a search URL by SearchUtils, whose
 * callback loads the page on the UI thread. Incoming intents go through the same path, whether at
 * creation or through onNewIntent: intent data is opened as an address, and a query extra is
 * submitted. Back steps through the page history before closing the screen, and the WebView is
 * destroyed with the activity.
 */
package com.veldaren.rocketl.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zaldario.sms.R;
import com.veldaren.rocketl.base.RxActivity;
import com.veldaren.rocketl.util.Utils;

/**
 * The "Web" screen: a search box over a web view. A query goes to the chosen search engine
 * through SearchUtils; something that reads as an address is opened as it is. A query can also
 * come in with the intent (SearchManager.QUERY or Intent.EXTRA_TEXT), or an address as its data.
 */
public class SearchActivityBrowser extends RxActivity {
    static final String SEARCH_LOCATION = "search_browser";

    private EditText queryField;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browser);
        queryField = findViewById(R.id.search_browser_query);
        webView = findViewById(R.id.search_browser_webview);
        progressBar = findViewById(R.id.search_browser_progress);

        WebSettings settings = webView.getSettings();
        // Many pages need JavaScript and DOM storage to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a WebViewClient set, links load inside this view instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible until the page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        queryField.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter key may arrive with no IME action; only its down event counts, so
            // one press submits once.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || enter) {
                submit(queryField.getText().toString());
                return true;
            }
            return false;
        });
        findViewById(R.id.search_browser_go).setOnClickListener(v -> submit(queryField.getText().toString()));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        // Data takes precedence over query extras.
        if (intent.getData() != null) {
            openAddress(intent.getDataString());
            return;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        // Text shared from other apps arrives in EXTRA_TEXT.
        if (query == null) query = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(query)) {
            queryField.setText(query);
            submit(query);
        }
    }

    void submit(String text) {
        final String query = text.trim();
        if (query.isEmpty()) return;
        // For example, "example.com" is opened directly, while "weather today" has a space and
        // becomes a search.
        if (!query.contains(" ") && Patterns.WEB_URL.matcher(query).matches()) {
            openAddress(query);
            return;
        }
        Utils.trackSearch(query, SEARCH_LOCATION, "web");
        // The callback may run off the main thread, and it may arrive after the screen is closing,
        // so loading waits for the UI thread and is skipped if the activity is finishing.
        SearchUtils.getSearchUrl(this, query, SEARCH_LOCATION,
                url -> runOnUiThread(() -> {
                    if (!isFinishing()) webView.loadUrl(url);
                }));
    }

    private void openAddress(String address) {
        String url = address.contains("://") ? address : "https://" + address;
        queryField.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only at the start of the
        // history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity.
        webView.destroy();
        super.onDestroy();
    }
}
