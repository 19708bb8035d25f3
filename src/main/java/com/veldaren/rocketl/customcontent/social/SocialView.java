/*
 * A swipe-in page that browses three social sites in a SocialWebView, with tab buttons to switch
 * site, a back button, a progress bar and top and bottom bars tinted from the page favicon. init
 * inflates the layout and registers this view as the click listener and as the web view's
 * page-load listener, and attaching to a window loads the first site. A tab tap sets clearHistory,
 * so the next finished page wipes the back stack and onPageFinishedLoading shows the back button
 * only when an earlier entry exists. Favicons go through Palette to a vibrant color, which both
 * bars animate to.
 */
package com.veldaren.rocketl.customcontent.social;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.palette.graphics.Palette;

import com.facebook.FacebookSdk;
import com.zaldario.sms.R;
import com.veldaren.rocketl.customcontent.RightSwipeContentView;
import com.veldaren.rocketl.util.Utils;

import java.net.URI;

import timber.log.Timber;

public class SocialView extends RightSwipeContentView implements View.OnClickListener, SocialWebView.OnPageFinishedLoading {

    ImageView fbButton;
    ImageView twitterButton;
    ImageView igButton;
    ImageView backButton;

    View topBar;
    View bottomBar;
    ProgressBar progressBar;

    /**
     * Set by each tab tap and reset by the next finished page load, so that load clears the web
     * history once.
     */
    boolean clearHistory;

    private SocialWebView webView;
    private Rect screenSize;

    public SocialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from the constructor, so every field below is bound before the view can be attached or
     * clicked.
     */
    void init(Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenSize = new Rect();
        wm.getDefaultDisplay().getRectSize(screenSize);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_socialview, this, true);
        webView = view.findViewById(com.veldaren.rocketl.R.id.social_wv);
        // Runs after SocialWebView's own init, which sets compatibility mode, so this setting is
        // the one in force for this view.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        fbButton = view.findViewById(com.veldaren.rocketl.R.id.fb_btn);
        twitterButton = view.findViewById(com.veldaren.rocketl.R.id.twitter_btn);
        igButton = view.findViewById(com.veldaren.rocketl.R.id.ig_btn);
        backButton = view.findViewById(com.veldaren.rocketl.R.id.back_btn);
        progressBar = view.findViewById(R.id.progress);

        topBar = view.findViewById(com.veldaren.rocketl.R.id.social_top_bar);
        bottomBar = view.findViewById(com.veldaren.rocketl.R.id.social_bottom_bar);
        fbButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        igButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Only the selected state is set here; the matching page load happens in
        // onAttachedToWindow.
        fbButton.setSelected(true);

        webView.setOnPageFinishedLoading(this);
        // Each favicon the page reports recolors the bars, so switching sites changes their tint.
        webView.setFaviconLoadedListener(new SocialWebView.OnFaviconLoadedListener() {
            @Override
            public void onFaviconLoaded(Bitmap icon) {
                changeToolbarBackground(icon);
            }
        });
    }

    @Override
    public boolean onContentShown(boolean appeared) {
        // Records an impression every time the page is shown, then lets the base class decide the
        // return value.
        Utils.trackEvent("app_impression", getContext(), "social_widget", false);
        return super.onContentShown(appeared);
    }



    @Override
    public boolean onContentHidden() {


        return super.onContentHidden();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Set FB as default
        webView.loadUrl("https://facebook.com");
    }

    @Override
    public void onClick(View v) {
        // Each tab branch follows the same pattern: track the tap, flag the history for clearing,
        // load the site and leave only that button selected.
        int id = v.getId();
        if (id == com.veldaren.rocketl.R.id.back_btn) {
            // The back button does nothing when there is no earlier entry; it is normally hidden
            // in that case anyway.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == com.veldaren.rocketl.R.id.fb_btn) {
            Utils.trackEvent("social_fb_tapped", FacebookSdk.getApplicationContext());
            clearHistory = true;
            webView.loadUrl("https://facebook.com");
            fbButton.setSelected(true);
            twitterButton.setSelected(false);
            igButton.setSelected(false);
        } else if (id == com.veldaren.rocketl.R.id.twitter_btn) {
            Utils.trackEvent("social_twitter_tapped", FacebookSdk.getApplicationContext());
            clearHistory = true;
            webView.loadUrl("https://twitter.com");
            fbButton.setSelected(false);
            twitterButton.setSelected(true);
            igButton.setSelected(false);
        } else if (id == com.veldaren.rocketl.R.id.ig_btn) {
            Utils.trackEvent("social_ig_tapped", FacebookSdk.getApplicationContext());
            clearHistory = true;
            webView.loadUrl("https://instagram.com");
            fbButton.setSelected(false);
            twitterButton.setSelected(false);
            igButton.setSelected(true);
        }
    }

    private void changeToolbarBackground(Bitmap icon) {
        // generate runs asynchronously, so the bars change color some time after the favicon
        // arrives, on the listener callback.
        Palette.from(icon).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // The primary color is the fallback when Palette finds no vibrant swatch.
                int backgroundColor = palette.getVibrantColor(getResources().getColor(R.color.primary));

                //take care of transparency
                backgroundColor = backgroundColor | 0xFF000000;

                if (isColorTooDark(backgroundColor)) {
                    int howMuchBlue = 25; //share of the primary color in the mix, in percent
                    // amount is color1's weight, so the result is 25% primary and 75% swatch
                    // color.
                    backgroundColor = mixTwoColors(getResources().getColor(R.color.primary), backgroundColor, (float) (howMuchBlue / 100.0));
                }

                ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ((ColorDrawable)topBar.getBackground()).getColor(),
                        backgroundColor);
                // Each frame pushes the interpolated ARGB value into the bar, giving a fade from
                // the old color to the new one.
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int  color = (Integer)animation.getAnimatedValue();
                        topBar.setBackgroundColor(color);
                    }
                });

                anim.setDuration(300);
                anim.start();

                // A second animator with the same target and 300 ms duration runs alongside the
                // first, so both bars fade together even if they started from different colors.
                anim = ValueAnimator.ofObject(new ArgbEvaluator(),
                        ((ColorDrawable)bottomBar.getBackground()).getColor(),
                        backgroundColor);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int  color = (Integer)animation.getAnimatedValue();
                        bottomBar.setBackgroundColor(color);
                    }
                });

                anim.setDuration(300);
                anim.start();
            }
        });
    }

    @Override
    public void onPageStartedLoading() {
        // Null checks guard against a layout without the progress view.
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageFinishedLoading(String url) {
        if (webView == null)
            return;

        // Clearing after the load finishes drops every entry before the newly chosen site, so back
        // cannot return to the previous network.
        if (clearHistory) {
            Timber.d("clearHistory now");
            clearHistory = false;
            webView.clearHistory();
        }

        if (webView.canGoBack()) {
            WebBackForwardList list = webView.copyBackForwardList();
            if (list == null) {
                return;
            }
            int index = list.getCurrentIndex();
            // An index of 0 means the current page is the first entry, so there is nothing to go
            // back to.
            if (index <= 0) {
                return;
            }
            URI uri;
            WebHistoryItem hItem = list.getItemAtIndex(index - 1);
            uri = URI.create(hItem.getUrl());
            String domain = uri.getHost();
            // The back button appears only when there is a page before the current one.
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }


    @Override
    public String getType() {
        return "social";
    }

    @Override
    public void invalidate() {
        //nothing to update for now
    }

    @Override
    public boolean shouldHideNavBar() {
        return true;
    }

    @Override
    public long getCustomScreenId() {
        return -303L;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press was used to go back in the web history and false to let the
        // caller handle it.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else
            return false;
    }

    /**
     * Computes a weighted brightness from the channels with weights 0.30, 0.59 and 0.11, then
     * packs it into a gray value for the comparison. Example: pure red 0xFFFF0000 gives red 255 ×
     * 0.30 = 76 and green and blue 0, so brightness 76; the gray is 76 × 65536 + 76 × 256 + 76 =
     * 4999756, below 7500402, so it counts as too dark.
     */
    public static boolean isColorTooDark(int color) {
        float percent = 0.30f;
        int red = (int)((color >> 16 & 0xFF) * percent) & 0xFF;
        int green = (int)((color >> 8 & 0xFF) * 0.59) & 0xFF;
        int blue = (int)((color & 0xFF) * 0.11) & 0xFF;
        int brightness = (red + green + blue) & 0xFF;

        // gray color built from the brightness in every channel
        int result = brightness;
        result = result + (brightness << 8);
        // Each channel holds the same brightness, so the packed gray rises steadily with
        // brightness and the comparison below acts as a brightness threshold.
        result = result + (brightness << 16);

        return result < 7500402;
    }

    /**
     * Blends channel by channel, giving color1 the share amount and color2 the rest; alpha of the
     * inputs is ignored. Example with amount 0.25: a red of 200 in color1 and 40 in color2 gives
     * 200 × 0.25 + 40 × 0.75 = 50 + 30 = 80.
     */
    public static int mixTwoColors(int color1, int color2, float amount) {
        final byte RED_CHANNEL   = 16;
        final byte GREEN_CHANNEL =  8;
        final byte BLUE_CHANNEL  =  0;

        // amount is expected between 0 and 1; outside that range the masks below wrap channel
        // values instead of clamping them.
        final float inverseAmount = 1.0f - amount;

        int r = ((int)(((float) (color1 >> RED_CHANNEL & 0xff )*amount) +
                ((float) (color2 >> RED_CHANNEL & 0xff )*inverseAmount))) & 0xff;

        int g = ((int)(((float) (color1 >> GREEN_CHANNEL & 0xff )*amount) +
                ((float) (color2 >> GREEN_CHANNEL & 0xff )*inverseAmount))) & 0xff;

        int b = ((int)(((float) (color1 & 0xff )*amount) +
                ((float) (color2 & 0xff )*inverseAmount))) & 0xff;

        // result is always fully opaque
        return 0xFF000000 | r << RED_CHANNEL | g << GREEN_CHANNEL | b << BLUE_CHANNEL;
    }
}
