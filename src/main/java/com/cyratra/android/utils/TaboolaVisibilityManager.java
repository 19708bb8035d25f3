/*
 * Tracks whether a widget is visible on screen. After subscribeForScrollEvents, each scroll change
 * posts a check to a Handler. When the widget has a nonzero size and a listener is set, the check
 * calls onVisible with JSON describing the widget's bounds and the screen's bounds in
 * density-independent units, or onInvisible otherwise. It then broadcasts an intent carrying the
 * flag and the widget's id. release drops the handler, the runnable and the widget, so later
 * checks return early.
 */
package com.cyratra.android.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyratra.android.TaboolaWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class TaboolaVisibilityManager {

    private static final String TAG = "TaboolaSDK :: TaboolaVisibilityManager";

    private TaboolaWidget mTaboolaWidget;
    private OnTaboolaVisibilityListener mVisibilityListener = null;
    private boolean isSubscribed = false;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so the manager must
     * be created on a looper thread, and every check runs there.
     */
    private Handler mLayoutFinishedHandler = new Handler();
    private Runnable mLayoutFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            // Size and listener are checked again when the runnable runs, not only when it is
            // posted. With no listener set, neither a callback nor the broadcast happens.
            if (isViewDrawn(mTaboolaWidget) && mVisibilityListener != null) {
                boolean visible = isVisible();

                if (visible) {
                    mVisibilityListener.onVisible(createVisibleBoundsJsonObject().toString());

                } else {
                    mVisibilityListener.onInvisible();
                }
                Logger.d(TAG, "mLayoutFinishedRunnable :: isVisible " + visible);
                sendVisibilityBroadcast(visible);
            }
        }
    };

    private JSONObject mJsonBase;
    private JSONObject mJsonRects;

    public interface OnTaboolaVisibilityListener {
        void onVisible(String jsonString);

        void onInvisible();
    }

    public TaboolaVisibilityManager(TaboolaWidget taboolaWidget) {
        if (taboolaWidget == null) {
            throw new IllegalArgumentException("TaboolaWidget must not be null");
        }
        mTaboolaWidget = taboolaWidget;
        mJsonBase = new JSONObject();
        mJsonRects = new JSONObject();
    }

    /**
     * Returns the visible area as a percentage of the full area. For a 200x100 view with a visible
     * rect of 200x50, that is 10000*100/20000 = 50. It returns -1 when the view is not shown or
     * has no visible rect.
     */
    public static int getVisiblePercent(View v) {
        if (v.isShown()) {
            Rect r = new Rect();
            boolean isVisible = v.getGlobalVisibleRect(r);
            if (isVisible) {
                double sVisible = r.width() * r.height();
                double sTotal = v.getWidth() * v.getHeight();
                int visiblePercent = (int) (sVisible * 100 / sTotal);

                Logger.d(TAG, "getVisiblePercent :: " + visiblePercent);
                return visiblePercent;
            }
        }

        return -1;
    }

    public static JSONObject getViewJsonRect(View view) {
        Rect rect = new Rect();
        int[] location = new int[2];
        // location holds the absolute top-left corner. Right and bottom add the view's width and
        // height before conversion.
        view.getLocationOnScreen(location);

        rect.right = convertToCssPixel(location[0] + view.getWidth());
        rect.left = convertToCssPixel(location[0]);
        rect.top = convertToCssPixel(location[1]);
        rect.bottom = convertToCssPixel(location[1] + view.getHeight());

        return createRectJSON(rect);
    }

    public static JSONObject getScreenJsonRect(View view) {
        // The size comes from the system display metrics, not from the view. Left and top stay 0,
        // so the rect starts at the screen origin.
        int height = convertToCssPixel(Resources.getSystem().getDisplayMetrics().heightPixels);
        int width = convertToCssPixel(Resources.getSystem().getDisplayMetrics().widthPixels);

        Rect rect = new Rect();
        rect.bottom = height;
        rect.right = width;

        return createRectJSON(rect);
    }

    private static JSONObject createRectJSON(Rect rect) {
        try {
            JSONObject json = new JSONObject();
            json.put("bottom", rect.bottom);
            json.put("height", rect.height());
            json.put("left", rect.left);
            json.put("right", rect.right);
            json.put("top", rect.top);
            json.put("width", rect.width());

            // x and y repeat left and top.
            json.put("x", rect.left);
            json.put("y", rect.top);
            return json;
        } catch (JSONException e) {
            Logger.e(TAG, "createRectJSON :: " + e.toString());
        }

        // If a JSONException occurs, callers get an empty object rather than null.
        return new JSONObject();
    }

    private static int convertToCssPixel(int pixel) {
        // Scales to a 160 dpi baseline with truncating integer division. For example, 1080 px at
        // 480 dpi gives 172800/480 = 360.
        return (160 * pixel) / Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public void subscribeForScrollEvents() {
        // The flag stops a second scroll listener from being added on repeated calls.
        if (isSubscribed || mTaboolaWidget == null) {
            return;
        }

        mTaboolaWidget.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                startVisibilityCheck();
            }
        });

        isSubscribed = true;
        Logger.d(TAG, "subscribeForScrollEvents ::");
    }

    public void startVisibilityCheck() {
        if (!isViewDrawn(mTaboolaWidget)) {
            return;
        }

        if (mLayoutFinishedHandler != null) {
            // Nothing is removed before posting, so rapid scroll events can queue several runs,
            // and each one reports and broadcasts.
            mLayoutFinishedHandler.post(mLayoutFinishedRunnable);
        }
    }

    public void release() {
        // Cancelling has to happen before the handler and runnable are nulled, because
        // removeCallbacks needs both.
        cancelVisibilityCheck();
        isSubscribed = false;
        // With the widget nulled, isViewDrawn(null) is false, so startVisibilityCheck returns
        // without posting anything.
        mLayoutFinishedHandler = null;
        mLayoutFinishedRunnable = null;
        mTaboolaWidget = null;

        Logger.d(TAG, "startVisibilityCheck ::");
    }

    public void setVisibilityListener(OnTaboolaVisibilityListener listener) {
        mVisibilityListener = listener;
    }

    private void cancelVisibilityCheck() {
        if (mLayoutFinishedHandler != null) {
            mLayoutFinishedHandler.removeCallbacks(mLayoutFinishedRunnable);
        }
    }

    private boolean isVisible() {
        View root = mTaboolaWidget.getRootView();
        // Both -1 and 0 count as invisible. Any positive percentage goes on to the remaining
        // checks.
        if (getVisiblePercent(mTaboolaWidget) <= 0) { // getVisiblePercent returns -1 even if taboolaContainer view is not drawn
            return false;
        }

        if (!mTaboolaWidget.isShown()) {
            return false;
        }

        // The root view must also have a nonzero width and height.
        return isViewDrawn(root) && isViewDrawn(mTaboolaWidget);
    }

    private boolean isViewDrawn(View rootView) {
        return rootView != null && rootView.getWidth() != 0 && rootView.getHeight() != 0;
    }

    /**
     * The two JSON objects are fields that get overwritten on each call. The shared mJsonBase is
     * returned, and the runnable turns it into a string straight away.
     */
    private JSONObject createVisibleBoundsJsonObject() {
        try {
            mJsonRects.put("boundingClientRect", getViewJsonRect(mTaboolaWidget));
            mJsonRects.put("rootBounds", getScreenJsonRect(mTaboolaWidget));

            mJsonBase.put("rects", mJsonRects);
            mJsonBase.put("intersection", true);
            mJsonBase.put("placement", mTaboolaWidget.getPlacement());

        } catch (JSONException e) {
            Logger.e(TAG, "createVisibleBoundsJsonObject :: " + e.toString());
        }

        Logger.d(TAG, "createVisibleBoundsJsonObject :: " + mJsonBase.toString());
        return mJsonBase;
    }

    private void sendVisibilityBroadcast(boolean visible) {
        Intent intent = new Intent("action_taboola_visibility_event");
        intent.putExtra("arg_taboola_visibility_event_val", visible);
        // getId returns View.NO_ID when no id has been assigned to the widget.
        intent.putExtra("ARG_taboola_id", mTaboolaWidget.getId());
        mTaboolaWidget.getContext().sendBroadcast(intent);
    }
}
