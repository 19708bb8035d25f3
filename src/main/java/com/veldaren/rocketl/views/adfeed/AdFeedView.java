package com.veldaren.rocketl.views.adfeed;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldaren.rocketl.ads.Placement;
import com.zaldario.sms.R;

import java.util.List;

/**
 * The article and ad feed, a tab per category. Its content comes from the ad platform's feed
 * server, which this build has none of, so each tab shows that nothing is available.
 */
public class AdFeedView extends LinearLayout {
    private final TabLayout tabs;

    public AdFeedView(Context context, Placement placement, List<String> categories) {
        this(context, placement, categories, null);
    }

    public AdFeedView(Context context, Placement placement, List<String> categories, String topic) {
        super(context);
        setOrientation(VERTICAL);
        tabs = new TabLayout(context);
        for (String category : categories) {
            tabs.addTab(tabs.newTab().setText(category));
        }
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText(R.string.ad_feed_empty);
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Nothing loads when the feed shows: there is no feed server to ask.
     */
    public void onAdFeedShown() {
    }

    public boolean isFirstTab() {
        return tabs.getSelectedTabPosition() <= 0;
    }

    public void releaseFocus() {
        clearFocus();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The feed starts nothing for a result, so it handles none.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
