/*
 * A WebView acting as a nested scrolling child: during a vertical drag it offers each delta to the
 * nested scrolling parent before and after its own scroll, and on release it performs a click or
 * starts a fling. mLastMotionY, mNestedOffsetY and the velocity tracker carry state from
 * ACTION_DOWN through ACTION_UP. Its WebViewClient opens navigations through ACTION_VIEW intents
 * instead of loading them in place.
 */
package com.veldaren.rocketl.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.veldaren.rocketl.util.Utils;

public class NestedWebView extends WebView implements NestedScrollingChild {

	/**
	 * Touch-down point, compared with the release point to tell a tap from a drag.
	 */
	int mDownX;
	int mDownY;
	/**
	 * Last y after subtracting parent offsets; a move's delta is this minus the new y, so dragging
	 * up gives a positive delta.
	 */
	private int mLastMotionY;
	/**
	 * Sum of window shifts reported by the parent in this gesture, reset on ACTION_DOWN and added
	 * to each event copy so coordinates stay steady while the view moves.
	 */
	private int mNestedOffsetY;
	private VelocityTracker mVelocityTracker;
	private final int[] mScrollOffset = new int[2];
	private final int[] mScrollConsumed = new int[2];
	/**
	 * Only the first ACTION_DOWN of this view's life sets mLastMotionY 5 pixels above the touch.
	 */
	private boolean firstScroll = true;
	private int CLICK_ACTION_THRESHOLD = 200;
	private NestedScrollingChildHelper mChildHelper;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;

	public NestedWebView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, android.R.attr.webViewStyle);
	}

	public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mChildHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setLongClickable(false);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		this.setWebViewClient(new WebViewClient() {

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String newUrl = request.getUrl().toString();
				if (newUrl.startsWith("market:") || newUrl.startsWith("http://market")) {
					String packageName = request.getUrl().toString().split("id=")[1];
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
					getContext().startActivity(intent);
				}
				return super.shouldInterceptRequest(view, request);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning true stops the WebView from loading any link itself; non-null URLs go
				// to whichever app handles ACTION_VIEW.
				Uri url = request.getUrl();
				if (url != null) {
					if (url.toString().contains("cyratra.com")) {
						Utils.trackEvent("taboola_feed_ad_tapped", "search_activity", null, false);
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					getContext().startActivity(intent);
				}
				return true;
			}

		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean returnValue = false;

		// A copy, so offsetLocation changes never reach the caller's event.
		final MotionEvent vtev = MotionEvent.obtain(event);

		final int action = MotionEventCompat.getActionMasked(vtev);
		final int actionIndex = MotionEventCompat.getActionIndex(vtev);
		boolean scroll = true;

		if (action == MotionEvent.ACTION_DOWN) {
			mNestedOffsetY = 0;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(vtev);

		final int y = (int) vtev.getY();
		final int x = (int) vtev.getX();
		vtev.offsetLocation(0, mNestedOffsetY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			mDownY = y;
			mDownX = x;

			super.onTouchEvent(vtev);

			if (firstScroll) {
				mLastMotionY = (int) (y - 5);
				firstScroll = false;
			} else {
				mLastMotionY = (int) y;
			}
			// The grandparent decides whether nested scrolling starts: with child height 3000, own
			// height 2000 and scrollY 1000, scrollDiff is 0 and nested scrolling begins; at
			// scrollY 400 it is 600 and the event goes straight to the WebView. Any other
			// grandparent type leaves scroll true.
			ViewParent scrollView = getParent().getParent();

			if (scrollView instanceof NestedScrollView) {
				NestedScrollView nestedScrollView = (NestedScrollView) scrollView;

				int scrollViewTotalHeight = nestedScrollView.getChildAt(0).getHeight();
				int offset = nestedScrollView.getScrollY();

				int scrollDiff = scrollViewTotalHeight - getHeight() - offset;

				if (scrollDiff <= 0) {
					scroll = true;
				} else {
					scroll = false;
				}
			}
			if (scroll) {
				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				returnValue |= super.onTouchEvent(vtev);
			} else {
				return super.onTouchEvent(vtev);
			}

			break;
		case MotionEvent.ACTION_MOVE: {
			int deltaY = mLastMotionY - y;

			// NestedPreScroll
			if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
				deltaY -= mScrollConsumed[1];
				vtev.offsetLocation(0, -mScrollOffset[1]);
				mNestedOffsetY += mScrollOffset[1];
			}
			mLastMotionY = y - mScrollOffset[1];

			// Scroll WebView itself
			final int oldY = getScrollY();
			// Clamped only at the top: oldY 10 and deltaY -30 give newScrollY 0, consumed -10 and
			// unconsumed -20 for the parent.
			final int newScrollY = Math.max(0, oldY + deltaY);
			final int dyConsumed = newScrollY - oldY;
			final int dyUnconsumed = deltaY - dyConsumed;

			// NestedScroll (WebViewのスクロールを親ViewGroupが消費)
			if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {
				mLastMotionY -= mScrollOffset[1];
				vtev.offsetLocation(0, mScrollOffset[1]);
				mNestedOffsetY += mScrollOffset[1];
			}
			returnValue = super.onTouchEvent(vtev);
			vtev.recycle();

		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// UP and CANCEL share this path; a release within the threshold on both axes is a
			// click and skips flinging.
			if (isAClick(mDownX, x, mDownY, y)) {
				performClick();
				return super.onTouchEvent(vtev);
			}

			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

			final float initialVelocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, MotionEventCompat.getPointerId(vtev, actionIndex));
			// Negated so an upward finger fling becomes a positive, downward-scrolling velocity.
			float velocityY = -initialVelocity;
			if ((Math.abs(velocityY) > mMinimumVelocity)) {
				if (!dispatchNestedPreFling(0, velocityY)) {
					final boolean canFling = (velocityY > 0 || velocityY < 0);
					if (canFling) {
						flingScroll(0, (int) velocityY);
					}
				}
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.clear();
			}

			// Ends the nested scroll, and clearing scroll keeps this event out of the tracker
			// below.
			stopNestedScroll();
			scroll = false;
			break;
		}
		if (scroll) {
			mVelocityTracker.addMovement(vtev);
		}
		return returnValue;
	}

	@Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		return super.performClick();
	}

	/**
	 * Each axis is checked against the threshold inclusively: moves of 150 and 200 pixels count as
	 * a click, 150 and 201 do not.
	 */
	private boolean isAClick(float startX, float endX, float startY, float endY) {
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);
		if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
			return false;
		}
		return true;
	}

	/**
	 * These overrides forward to mChildHelper, which tracks the nested scrolling parent found by
	 * startNestedScroll.
	 */
	public void setNestedScrollingEnabled(boolean enabled) {
		mChildHelper.setNestedScrollingEnabled(enabled);
	}

	public boolean isNestedScrollingEnabled() {
		return mChildHelper.isNestedScrollingEnabled();
	}

	public boolean startNestedScroll(int axes) {
		return mChildHelper.startNestedScroll(axes);
	}

	public void stopNestedScroll() {
		mChildHelper.stopNestedScroll();
	}

	public boolean hasNestedScrollingParent() {
		return mChildHelper.hasNestedScrollingParent();
	}

	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}
}
