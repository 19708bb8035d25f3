/*
 * Robolectric tests that start SearchActivityBrowser and check the URL its WebView loads. The URL
 * comes either from a search query passed in the intent, or from typing an address and pressing
 * go. Both tests read the result through waitForUrl, which polls instead of reading once, so a
 * load posted to the main looper after setup is still seen.
 */
package com.veldaren.rocketl.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityBrowserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper and sleeps 50 ms per try, for up to 100 tries (about 5 seconds), and
     * stops as soon as the shadow records a URL. If nothing ever loads it returns null, and the
     * caller's assertion then fails.
     */
    private static String waitForUrl(WebView webView) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aQueryLoadsTheSearchUrlOfTheChosenEngine() throws InterruptedException {
        // The engine prefix is stored on the presenter before the activity is built, so the query
        // in the intent goes to this prefix.
        SettingsItemPresenter.getInstance(context).setEnabledSearchEngine("https://search.example/q?s=");
        Intent intent = new Intent(context, SearchActivityBrowser.class).putExtra(SearchManager.QUERY, "funny cats");
        SearchActivityBrowser activity = Robolectric.buildActivity(SearchActivityBrowser.class, intent).setup().get();

        String url = waitForUrl(activity.findViewById(R.id.search_browser_webview));
        assertNotNull(url);
        // The query is form-encoded, so "funny cats" becomes "funny+cats" right after "q?s=". The
        // following "&" and the type check show that more parameters come after the query.
        assertTrue(url, url.startsWith("https://search.example/q?s=funny+cats&"));
        assertTrue(url, url.contains("&type="));
    }

    @Test
    public void anAddressIsOpenedAsItIs() throws InterruptedException {
        SearchActivityBrowser activity = Robolectric.buildActivity(SearchActivityBrowser.class).setup().get();
        EditText query = activity.findViewById(R.id.search_browser_query);
        query.setText("example.org/news");
        activity.findViewById(R.id.search_browser_go).performClick();

        assertEquals("https://example.org/news", waitForUrl(activity.findViewById(R.id.search_browser_webview)));
    }
}
