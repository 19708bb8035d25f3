/*
 * Builds a search URL asynchronously: after event parameters arrive, it requests a type value for
 * the given location, then joins the enabled engine's base, the encoded query, the parameters and
 * "&type=" plus the type, and passes the result to the callback.
 */
package com.veldaren.rocketl.search;

import android.content.Context;

import com.veldaren.framework.instrumentation.MinifiedJsonCallback;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.Utils;

import java.net.URLEncoder;

public class SearchUtils {

    public static void getSearchUrl(Context context, final String query, String location, final SearchUrlCallback callback) {
        Utils.getEventParams(true, new Utils.ParamsCallback() {

            @Override
            public void onReady(final String params) {
                Utils.getTypeParam(new MinifiedJsonCallback() {

                    @Override
                    public void onReady(String type) {
                        // The one-argument encode uses form encoding, so "red shoes" becomes
                        // "red+shoes".
                        String queryUrl = SettingsItemPresenter.getInstance(LauncherApp.application).getEnabledSearchEngine() + URLEncoder.encode(query) + params + "&type=" + type;
                        callback.onSearchUrlReady(queryUrl);
                    }
                }, location);
            }
        });
    }

    public interface SearchUrlCallback {
        void onSearchUrlReady(String url);
    }

}
