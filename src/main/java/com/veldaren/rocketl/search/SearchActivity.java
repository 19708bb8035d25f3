/*
 * Shows an ad feed view inside a frame layout. onCreate reads optional intent extras to pick the
 * placement, fire a tracking event and set the topic, then builds the feed with one category and
 * tells it it is shown once posted work runs. Permission and activity results with one request
 * code each are passed to the feed, and finishing plays a fade-out.
 */
package com.veldaren.rocketl.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.ads.Placement;
import com.veldaren.rocketl.base.RxActivity;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.adfeed.AdFeedView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends RxActivity {
    private AdFeedView adFeedView;
    public String searchSource = null;
    public String topic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        handleDefaultLauncherPrompt();
        Placement placement = Placement.SEARCH;
        // Without extras the placement stays SEARCH and the topic stays null unless the override
        // below applies.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            String trackingEventTag = extras.getString(getString(R.string.notification_event_tag));
            searchSource = extras.getString(getString(R.string.search_activity_open_source_extra_key));
            topic = extras.getString(getString(R.string.topic));
            //Pass the HOME_BUTTON_SEARCH placement if the activity is being called from the home button
            if(searchSource != null && searchSource.equals("home_btn_search")) {
                placement = Placement.HOME_BUTTON_SEARCH;
            }
            // An empty or missing tag logs nothing.
            if (!TextUtils.isEmpty(trackingEventTag)) {
                Utils.trackEvent(trackingEventTag);
            }
        }
        // In coupon launcher mode the experiment's featured tag replaces any topic from the
        // intent.
        topic = LauncherUtils.isCouponLauncher() ? LauncherAppState.getInstance().getExperimentManager().getFeaturedArticleTag() : topic;
        adFeedView = new AdFeedView(this, placement, loadCategories(), topic);

        FrameLayout frameLayout = findViewById(R.id.frameLayout_activity_search);
        frameLayout.addView(adFeedView);
        // Posted so the shown callback runs after onCreate returns and the view has been added.
        frameLayout.post(new Runnable() {

            @Override
            public void run() {
                adFeedView.onAdFeedShown();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.no_anim, R.anim.fadeout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only code 100 reaches the feed; other codes are ignored.
            case 100:
                adFeedView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only code 122 is forwarded, after the superclass has handled the result.
            case 122:
                adFeedView.onActivityResult_2(requestCode, resultCode, data);
                break;
        }
    }

    private List<String> loadCategories() {
        List<String> categories = new ArrayList<>();
        categories.add("Trending");
        return categories;
    }

    private void handleDefaultLauncherPrompt() {
    }
}
