/*
 * A WebView set up for browsing the social sites, with JavaScript, DOM storage, zoom, caches and
 * cookies (third-party included) turned on. Its inner clients pass page start, page finish and
 * favicon events to listeners registered through the two setters, and each callback is skipped
 * when its listener is null. On every finished page it flushes cookies, then decides from whether
 * any cookie exists for the url whether that network counts as logged in. It stores this as a
 * boolean in default shared preferences and tracks an event when a network becomes logged in.
 */
package com.veldaren.rocketl.customcontent.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldaren.rocketl.constant.Constants;
import com.veldaren.rocketl.util.Utils;

import timber.log.Timber;

public class SocialWebView extends WebView {

    OnPageFinishedLoading onPageFinishedLoading;
    OnFaviconLoadedListener faviconLoadedListener;
    private CookieManager cookieManager;
    String source;

    private WebSettings mSettings;

    public SocialWebView(Context context) {
        super(context);
        init(context);
    }

    public SocialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SocialWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors; it must finish before the first loadUrl, because loadUrl
     * reads cookieManager.
     */
    void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setAlwaysDrawnWithCacheEnabled(false);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);

        // set the WebChrome and WebView Clients
        setWebChromeClient(new LauncherWebChromeClient());
        setWebViewClient(new LauncherWebViewClient());

        // mSettings has to be assigned before initializePreferences, which reads it.
        mSettings = getSettings();
        initializeSettings(getSettings(), getContext());
        initializePreferences();

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are turned on for this view so embedded content from other domains
        // can keep its sessions.
        cookieManager.setAcceptThirdPartyCookies(this, true);
    }

    public void setOnPageFinishedLoading(OnPageFinishedLoading onPageFinishedLoading) {
        this.onPageFinishedLoading = onPageFinishedLoading;
    }

    public void setFaviconLoadedListener(OnFaviconLoadedListener faviconLoadedListener) {
        this.faviconLoadedListener = faviconLoadedListener;
    }

    /**
     * Applies the user agent and JavaScript preferences.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public synchronized void initializePreferences() {
        mSettings.setUserAgentString(Constants.getMobileUserAgent(getContext()));
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * A method to modify the WebSettings object.
     *
     * @param settings the WebSettings to update
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void initializeSettings(final WebSettings settings, final Context context) {
        // SocialView sets a different mixed content mode after this runs, so there this value is
        // replaced.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        settings.setDefaultTextEncodingName("utf-8");
        // File access is on, but file URLs may not read other files or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Mode 0 is Context.MODE_PRIVATE; getDir creates the folder if it does not exist.
        String databasePath = context.getDir("appcache", 0).getPath();
        settings.setAppCachePath(databasePath);

        String geolocationPath = context.getDir("geolocation", 0).getPath();
        settings.setGeolocationDatabasePath(geolocationPath);

    }



    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void loadUrl(String url) {
        // Logs the cookie the manager holds for the url before loading it.
        Timber.d("Cookie for " + url + ": " + cookieManager.getCookie(url));
        super.loadUrl(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void flushCookies() {
        Timber.d("Cookie Flush");
        cookieManager.flush();
    }

    class LauncherWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // market links go to an app instead of the page; returning true stops the WebView from
            // loading them, and a failed launch is only printed.
            if (url.startsWith("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.android.vending");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            CookieManager.getInstance().getCookie(url);

            // Every other url is left to the default handling, so the page loads inside this view.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (onPageFinishedLoading != null)
                onPageFinishedLoading.onPageStartedLoading();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The flush comes before the check, so the cookie state read next has already been
            // written to storage.
            flushCookies();
            doCookieCheck(url);

            if (onPageFinishedLoading != null) {
                onPageFinishedLoading.onPageFinishedLoading(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Timber.e(error != null ? error.toString() : "");
        }
    }

    class LauncherWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (faviconLoadedListener != null) {
                faviconLoadedListener.onFaviconLoaded(icon);
            }
        }
    }

    void doCookieCheck(String url) {
        boolean hasCookie = hasCookie(url);
        String network = null;
        // Matching is by substring in this order, so the first network name found in the url wins.
        if (url.contains("facebook.com"))
            network = "facebook";
        else if (url.contains("twitter.com"))
            network = "twitter";
        else if (url.contains("instagram.com"))
            network = "instagram";


        // Preferences are written only when the stored state differs from the cookie result, so
        // the login event fires once per change to logged in, and a change to logged out is stored
        // without an event.
        if (hasCookie != isLogged(network)) {
            setIsLogged(network, hasCookie);
            if (hasCookie)
                Utils.trackEvent("social_" +  network  + "_logged_in", getContext());
        }
    }

    /**
     * Any cookie at all for the url counts, not a particular session cookie.
     */
    boolean hasCookie(String url) {
        String cookie = cookieManager.getCookie(url);

        return (cookie != null);
    }

    /**
     * The network name itself is the preference key, and a missing key reads as not logged in.
     */
    boolean isLogged(String networkKey) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(networkKey, false);
    }

    void setIsLogged(String networkKey, boolean isLogged) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(networkKey, isLogged).apply();
    }

    /**
     * Implemented by SocialView; start and finish calls bracket each page load and drive the
     * progress bar and back button.
     */
    public interface OnPageFinishedLoading {
        void onPageFinishedLoading(String url);

        void onPageStartedLoading();
    }

    public interface OnFaviconLoadedListener {
        void onFaviconLoaded(Bitmap icon);
    }

}
