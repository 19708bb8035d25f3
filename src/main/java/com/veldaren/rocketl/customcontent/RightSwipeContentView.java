package com.veldaren.rocketl.customcontent;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A full page left of the home screens (the SMS inbox, news, weather...). The workspace tells it
 * when it is scrolled in and out of view.
 */
public abstract class RightSwipeContentView extends FrameLayout {

    public RightSwipeContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The page's id in the workspace; custom pages have negative ids.
     */
    public abstract long getCustomScreenId();

    public String getType() {
        return "";
    }

    public boolean onContentShown(boolean force) {
        return true;
    }

    public boolean onContentHidden() {
        return true;
    }

    /**
     * True when the hotseat is hidden while this page shows.
     */
    public boolean shouldHideNavBar() {
        return false;
    }

    /**
     * True when the page consumed the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when the page handled the activity result.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
