/*
 * Places an AdFeedView for the news tab inside a right-swipe content screen and manages which of
 * them gets touch gestures. The constructor saves the context, reads the display size, inflates
 * the layout and adds a feed with one "Trending" category. While intercepting touches, it asks the
 * parent to stop intercepting on a down event inside the display rect. It lets the parent
 * intercept again on an up event, or on a leftward move while the feed is on its first tab.
 * Showing the content logs an impression and notifies the feed, and request code 122 results go to
 * the feed.
 */
package com.veldaren.rocketl.customcontent.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaldario.sms.R;
import com.veldaren.rocketl.ads.Placement;
import com.veldaren.rocketl.base.RxRightSwipeContentView;
import com.veldaren.rocketl.util.Utils;
import com.veldaren.rocketl.views.adfeed.AdFeedView;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsView shows the news ad feed
 */
public class NewsView extends RxRightSwipeContentView {

    private Context context;
    public AdFeedView adFeedView;
    /**
     * Stays an empty rect if no WindowManager is returned; then contains() is false for every
     * point, so a down event never blocks the parent.
     */
    private Rect screenSize;
    /**
     * Holds the x of the last down event, so each move can be measured from it, e.g. down at 300
     * then move to 280 gives -20, a leftward swipe.
     */
    private float originX;
    /**
     * Read once at the down event, so the first-tab check stays fixed for the whole gesture.
     */
    private boolean isFirstTab;

    public NewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before init(), because initViews passes this field to the AdFeedView
        // constructor.
        this.context = context;
        init();
    }

    @Override
    public boolean shouldHideNavBar() {
        return false;
    }

    @Override
    public boolean onContentShown(boolean cleanContent) {
        // Logs the impression and notifies the feed before delegating to the superclass.
        Utils.trackEvent("app_impression", getContext(), "news_tab", false);
        adFeedView.onAdFeedShown();
        return super.onContentShown(cleanContent);
    }

    @Override
    public boolean onContentHidden() {
        return super.onContentHidden();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                originX = x;
                if (adFeedView != null) {
                    isFirstTab = adFeedView.isFirstTab();
                }
                if (screenSize.contains((int) x, (int) y)) {
                    // tell parent not to scroll
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // tell parent to scroll
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // tell parent to scroll
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // a leftward swipe on the first tab hands scrolling back to the parent
                if ((x - originX < 0) && isFirstTab) {
                    // tell parent to scroll
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // The feed is not null here, because isFirstTab can only become true when
                    // adFeedView was non-null at the down event.
                    adFeedView.releaseFocus();
                }
                break;
        }

        // Always false, so this view never takes events from its children; it only changes whether
        // the parent may intercept.
        return false;
    }

    void init() {
        // screen size
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Created before the WindowManager check so that onInterceptTouchEvent never meets a null
        // rect.
        screenSize = new Rect();
        if (wm != null) {
            wm.getDefaultDisplay().getRectSize(screenSize);
        }
        List<String> categories = loadCategories();
        // Categories tab
        initViews(categories);

    }

    private void initViews(List<String> categories) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the returned view is this NewsView, and the container is looked
        // up among its children.
        View newsView = layoutInflater.inflate(R.layout.layout_newsview, this, true);

        adFeedView = new AdFeedView(context, Placement.NEWS_TAB, categories);

        FrameLayout frameLayoutContainer = newsView.findViewById(com.veldaren.rocketl.R.id.frameLayout_newsView_container);
        frameLayoutContainer.addView(adFeedView);
    }

    private List<String> loadCategories() {

        ArrayList<String> categories = new ArrayList<>();
        categories.add("Trending");
        return categories;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Short-circuits, so other request codes return false without reaching the feed.
        return requestCode==122 && adFeedView.onActivityResult_2(requestCode, resultCode, data);
    }

    @Override
    public long getCustomScreenId() {
        return -304;
    }

    @Override
    public String getType() {
        return "news";
    }

    /**
     * The empty body overrides View.invalidate() without calling super, so calls to it here do
     * nothing.
     */
    @Override
    public void invalidate() {

    }
}
