/*
 * Hosts a VPAID ad page in a WebView inside a FrameLayout and exchanges events with it. render
 * creates a WebView for each new ad URL and loads the model's document URL. Once the page reports
 * full progress, it pushes the view model into the page by calling vpaid_runner.render with a JSON
 * object. The page answers through the JsBridge registered as nativeVpaidInterface: JSON messages
 * whose name maps to a VpaidEvent are posted to the view's thread and forwarded to the current
 * ViewModel.Callbacks. dispose tears down the WebView and clears the URL and callbacks.
 */
package com.garrobex.mobile.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garrobex.mobile.sdk.player.advertisement.vpaid.VpaidAdRenderer;

import org.json.JSONException;
import org.json.JSONObject;

public final class VpaidAdView extends FrameLayout implements VpaidAdRenderer {
    /**
     * URL of the ad now loaded; render compares against it to decide whether a new WebView is
     * needed.
     */
    private String url;
    private WebView webView;
    private VpaidAdRenderer.ViewModel.Callbacks callbacks;
    /**
     * Set once the page reports 100 percent progress and cleared only by dispose; until then
     * render does not push the view model.
     */
    private boolean ready;

    public VpaidAdView(Context context) {
        super(context);
    }

    /**
     * The model's fields become a JSON literal passed to the page's vpaid_runner.render; a
     * JSONException from put reports onAdStopped, and the object built so far is still sent if a
     * WebView exists.
     */
    final void sendViewModel(final ViewModel model) {
        JSONObject object = new JSONObject();

        try {
            object.put("url", model.url);
            object.put("adParameters", model.adParameters);
            object.put("rate", model.rate);
            object.put("isMuted", model.isMuted);
            object.put("isSessionCompleted", model.isSessionCompleted);
        } catch (JSONException ignored) {
            if (callbacks != null) {
                callbacks.onAdStopped();
            }
        }

        if (webView != null) {
            webView.loadUrl("javascript:vpaid_runner.render(" + object + ");");
        }
    }

    @Override
    public void dispose() {
        // Destroying the WebView and nulling callbacks makes later bridge messages return early;
        // clearing url means a later render with rate 1 builds a fresh WebView even for the same
        // URL.
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
            ready = false;
        }
        url = null;
        callbacks = null;
    }

    @Override
    public void render(final ViewModel viewModel) {

        if (viewModel.url == null) {
            dispose();
            return;
        }

        // A new WebView is built only when the URL differs from the current one and rate is 1;
        // e.g. a new URL with rate 0 leaves the old page in place to receive the model.
        if (!viewModel.url.equals(url) && viewModel.rate == 1) {
            this.url = viewModel.url;
            // The previous WebView leaves the layout before the new one is added.
            removeAllViews();
            this.webView = new WebView(getContext());
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.getSettings().setJavaScriptEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // Page scripts reach JsBridge as nativeVpaidInterface and report events by calling its
            // handleMessage.
            webView.addJavascriptInterface(new JsBridge(), "nativeVpaidInterface");

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // A blank 1x1 bitmap replaces the default video poster.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // On full load the page is marked ready and receives the model captured when
                    // this WebView was created, not a model passed to a later render.
                    if (newProgress == 100) {
                        ready = true;
                        sendViewModel(viewModel);
                    }
                }
            });
            webView.loadUrl(viewModel.documentUrl);
        }

        // When the page is already ready, each render call resends the current model at once.
        if (webView != null) {
            if (ready) {
                sendViewModel(viewModel);
            }
        }

        // Callbacks are adopted after the model is sent, and the bridge runnables read this field
        // when they run, so events reach the callbacks current at that moment.
        if (viewModel.callbacks != callbacks) {
            callbacks = viewModel.callbacks;
        }
    }

    final class JsBridge {

        /**
         * Messages are JSON objects with string name and value. JavaScript interface calls arrive
         * on a WebView background thread, so each event is posted to the view's UI thread.
         */
        @JavascriptInterface
        public void handleMessage(String message) {
            if (callbacks == null) {
                return;
            }

            // A malformed message reports onAdStopped directly on the bridge thread; the empty
            // event code then fails valueOf and the method returns.
            String eventCode = "";
            String eventValue = "";
            try {
                JSONObject json = new JSONObject(message);
                eventCode = json.getString("name");
                eventValue = json.getString("value");
            } catch (JSONException e) {
                callbacks.onAdStopped();
            }

            VpaidEvent event;
            try {
                // valueOf matches the name exactly, including case; unknown names are dropped
                // silently.
                event = VpaidEvent.valueOf(eventCode);
            } catch (Exception ignored) {
                return;
            }

            switch (event) {
                case AdCurrentTimeChanged: {
                    // The value is parsed as a double before posting, so a non-numeric value
                    // throws out of handleMessage and nothing is posted.
                    final double time = Double.parseDouble(eventValue);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null) {
                                callbacks.onAdCurrentTimeChanged(time);
                            }

                        }
                    });
                    break;
                }
                case AdClickThru: {
                    try {
                        // The value is itself a JSON string holding url and isPlayerHandles; a
                        // malformed value drops the click.
                        JSONObject json = new JSONObject(eventValue);
                        final String clickUrl = json.getString("url");
                        final boolean isPlayerHandles = json.getBoolean("isPlayerHandles");
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.onAdClickThru(clickUrl, isPlayerHandles);
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                    break;
                }
                case UniqueEventError:
                    try {
                        // The value is a JSON string whose name field is passed on as the error; a
                        // malformed value is dropped.
                        JSONObject json = new JSONObject(eventValue);
                        final String e = json.getString("name");
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.onUniqueEventError(e);
                            }
                        });
                    } catch (JSONException ignored) {
                    }
                    break;
                // Payload-free events each post the callback named after the event, such as
                // AdNotSupported to onAdNotSupported.
                case AdNotSupported:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdNotSupported();
                        }
                    });
                    break;
                case AdResumed:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdResumed();
                        }
                    });
                    break;
                case AdScriptLoaded:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdScriptLoaded();
                        }
                    });
                    break;
                case AdLoaded:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdLoaded();
                        }
                    });
                    break;
                case AdStarted:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdStarted();
                        }
                    });
                    break;
                case AdStopped:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdStopped();
                        }
                    });
                    break;
                case AdSkipped:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdSkipped();
                        }
                    });
                    break;
                case AdDurationChange: {
                    // Duration and volume use the same numeric parsing as the current time.
                    final double duration = Double.parseDouble(eventValue);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdDurationChange(duration);
                        }
                    });
                    break;
                }
                case AdVolumeChange: {
                    final double volume = Double.parseDouble(eventValue);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVolumeChange(volume);
                        }
                    });
                    break;
                }
                case AdImpression:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdImpression();
                        }
                    });
                    break;
                case AdVideoStart:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVideoStart();
                        }
                    });
                    break;
                case AdVideoFirstQuartile:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVideoFirstQuartile();
                        }
                    });
                    break;
                case AdVideoMidpoint:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVideoMidpoint();
                        }
                    });
                    break;
                case AdVideoThirdQuartile:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVideoThirdQuartile();
                        }
                    });
                    break;
                case AdVideoComplete:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdVideoComplete();
                        }
                    });
                    break;
                case AdUserAcceptInvitation:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdUserAcceptInvitation();
                        }
                    });
                    break;
                case AdUserMinimize:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdUserMinimize();
                        }
                    });
                    break;
                case AdUserClose:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdUserClose();
                        }
                    });
                    break;
                case AdPaused:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdPaused();
                        }
                    });
                    break;
                // AdError is forwarded without reading the message value.
                case AdError:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAdError();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Constant names must equal the name strings the page sends, since handleMessage resolves them
     * with valueOf; renaming a constant changes which messages are recognised.
     */
    enum VpaidEvent {
        AdNotSupported, AdResumed, AdCurrentTimeChanged,
        UniqueEventError, AdScriptLoaded, AdLoaded,
        AdStarted, AdStopped, AdSkipped, AdDurationChange,
        AdVolumeChange, AdImpression, AdVideoStart,
        AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile,
        AdVideoComplete, AdClickThru, AdUserAcceptInvitation,
        AdUserMinimize, AdUserClose, AdPaused, AdError
    }
}
