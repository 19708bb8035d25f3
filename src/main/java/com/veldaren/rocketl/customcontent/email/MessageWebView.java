/*
 * WebView for showing message content; configure must be called after construction to set up
 * scrolling, no-cache loading, DOM storage, JavaScript, a mobile user agent and zoom, since no
 * constructor calls it.
 */
package com.veldaren.rocketl.customcontent.email;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.veldaren.rocketl.constant.Constants;

public class MessageWebView extends RigidWebView {
    public MessageWebView(Context context) {
        super(context);
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void configure() {
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setLongClickable(true);
        WebSettings settings = getSettings();
        // Every load skips the cache and fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(Constants.getMobileUserAgent(getContext()));
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        disableDisplayZoomControls();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Pinch zoom stays available through built-in zoom; the on-screen zoom buttons show only on
     * devices without multitouch, e.g. a single-touch screen gets them and a multitouch one does
     * not.
     */
    private void disableDisplayZoomControls() {
        final PackageManager pm = getContext().getPackageManager();
        boolean hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);

        getSettings().setDisplayZoomControls(!hasMultiTouch);
    }
}
