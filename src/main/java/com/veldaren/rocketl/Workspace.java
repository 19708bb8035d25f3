/*
 * Lays out pages as full-size children in one horizontal row and moves between them by touch, with
 * a Scroller for animation. mScreenOrder, mPages and the child order stay aligned: addPage inserts
 * into all three at the same index and removePage removes from all three. Custom pages carry
 * negative screen ids and icon screens non-negative ones, and only icon screens made by
 * insertNewWorkspaceScreen are kept in mWorkspaceScreens. Items are placed with addInScreen, which
 * writes the placement back into the view's ItemInfo tag, and are found with getFirstMatch. Page
 * changes tell custom pages when they are shown or hidden and switch the hotseat's visibility.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.veldaren.rocketl.customcontent.RightSwipeContentView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen pages side by side: the custom content pages first (left), then the icon
 * screens 0, 1, 2... Swiping moves between them.
 */
public class Workspace extends ViewGroup implements DragSource {
    /**
     * False while an interaction that hides the notification panel is in progress.
     */
    public static boolean notificationPanelShowFlag = true;

    /**
     * Returning true stops getFirstMatch at that view; info is null for a view whose tag is not an
     * ItemInfo.
     */
    public interface ItemOperator {
        boolean evaluate(ItemInfo info, View view);
    }

    private final Launcher mLauncher;
    private final TwoFingerSwipeListener mSwipeListener;
    /**
     * Screen ids in child order, so position i here belongs to child i.
     */
    private final ArrayList<Long> mScreenOrder = new ArrayList<>();
    /**
     * Holds every page, custom ones included, keyed by screen id.
     */
    private final HashMap<Long, View> mPages = new HashMap<>();
    private final HashMap<Long, CellLayout> mWorkspaceScreens = new HashMap<>();
    private final Scroller mScroller;
    /**
     * Horizontal distance in pixels a finger must move before the workspace takes the gesture from
     * its children.
     */
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private boolean mDragging;
    /**
     * An index into the children, not a screen id.
     */
    private int mCurrentPage;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        mSwipeListener = new TwoFingerSwipeListener(mLauncher);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HashMap<Long, CellLayout> getScreens() {
        return mWorkspaceScreens;
    }

    public ArrayList<Long> getScreenOrder() {
        return mScreenOrder;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public long getScreenIdForPageIndex(int index) {
        // Gives -1 for an index outside the page list.
        return index >= 0 && index < mScreenOrder.size() ? mScreenOrder.get(index) : -1;
    }

    public View getPageForScreenId(long screenId) {
        return mPages.get(screenId);
    }

    public CellLayout insertNewWorkspaceScreen(long screenId) {
        CellLayout screen = new CellLayout(getContext());
        mWorkspaceScreens.put(screenId, screen);
        // New icon screens are added at the right end.
        addPage(screenId, screen, mScreenOrder.size());
        return screen;
    }

    public void removeAllWorkspaceScreens() {
        // Iterates over a copy of the keys because removePage removes from the map.
        for (Long id : new ArrayList<>(mWorkspaceScreens.keySet())) {
            removePage(id);
        }
        mWorkspaceScreens.clear();
        // The hotseat's views are cleared along with the screens.
        mLauncher.getHotseat().getLayout().removeAllViews();
    }

    /**
     * Each custom page goes left of every page there is, so the first one added is the nearest to
     * the icon screens.
     */
    public void addCustomContentPage(RightSwipeContentView view) {
        addPage(view.getCustomScreenId(), view, 0);
    }

    public void removeCustomContentPage(long screenId) {
        int index = mScreenOrder.indexOf(screenId);
        // An unknown id throws instead of being ignored.
        if (index < 0) throw new IllegalArgumentException("No custom page " + screenId);
        removePage(screenId);
        mLauncher.rightSwipeContentViews.removeIf(v -> v.getCustomScreenId() == screenId);
        // Removing a page at or left of the current one shifts the pages after it left. For pages
        // [-2, -1, 0, 1] with current index 2 (screen 0), removing -1 at index 1 makes the index
        // 1, still screen 0.
        if (mCurrentPage >= index) {
            setCurrentPageWithOutNotifyPageSwitchListener(Math.max(0, mCurrentPage - 1));
        }
    }

    /**
     * Rebuilds the custom pages from the launcher.
     */
    public void createCustomContentContainer() {
        // Remembers the screen id rather than the index, because the number of custom pages in
        // front may change.
        long current = getScreenIdForPageIndex(mCurrentPage);
        for (Long id : new ArrayList<>(mScreenOrder)) {
            // Iterates over a copy because removePage edits mScreenOrder.
            if (id < 0) removePage(id);
        }
        mLauncher.rightSwipeContentViews.clear();
        mLauncher.populateCustomContentContainer();
        for (RightSwipeContentView view : mLauncher.rightSwipeContentViews) {
            // Each view is inserted at index 0, so the last one in rightSwipeContentViews ends up
            // leftmost: [A, B] gives pages B, A, 0 and so on.
            addCustomContentPage(view);
        }
        int index = mScreenOrder.indexOf(current);
        // If the earlier screen is gone this falls back to screen 0; without screen 0, indexOf
        // gives -1, which the setter clamps to 0.
        setCurrentPageWithOutNotifyPageSwitchListener(index >= 0 ? index : mScreenOrder.indexOf(0L));
    }

    public boolean hasCustomContent() {
        // True when the leftmost page has a negative id.
        return !mScreenOrder.isEmpty() && mScreenOrder.get(0) < 0;
    }

    private void addPage(long screenId, View page, int index) {
        mScreenOrder.add(index, screenId);
        mPages.put(screenId, page);
        // Adding the view at the same index keeps the child order matching mScreenOrder.
        addView(page, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void removePage(long screenId) {
        View page = mPages.remove(screenId);
        // screenId is a long, so the call boxes it and removes by value, not by index.
        mScreenOrder.remove(screenId);
        mWorkspaceScreens.remove(screenId);
        if (page != null) removeView(page);
    }

    /**
     * Shows the first icon screen.
     */
    public void initWorkspace() {
        int index = mScreenOrder.indexOf(0L);
        // Shows the first page when there is no screen 0.
        setCurrentPage(Math.max(index, 0));
    }

    public void setCurrentPage(int page) {
        int old = mCurrentPage;
        setCurrentPageWithOutNotifyPageSwitchListener(page);
        // Pages are told about the switch only when the index actually changes.
        if (old != mCurrentPage) notifyPageSwitch(old, mCurrentPage);
    }

    public void setCurrentPageWithOutNotifyPageSwitchListener(int page) {
        // Clamped to the children's range, and with no children it is 0. The move is instant, and
        // any running scroll animation is stopped.
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        if (!mScroller.isFinished()) mScroller.abortAnimation();
        // Page i sits at scroll x equal to i times the width, matching onLayout.
        scrollTo(mCurrentPage * getWidth(), 0);
        updateHotseatVisibility();
    }

    public void snapToPage(int page) {
        int old = mCurrentPage;
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // Animates from the present scroll to the target page, with computeScroll driving the
        // frames. With width 1080, scrollX 1300 and page 1, the distance is -220.
        mScroller.startScroll(getScrollX(), 0, mCurrentPage * getWidth() - getScrollX(), 0);
        invalidate();
        updateHotseatVisibility();
        if (old != mCurrentPage) notifyPageSwitch(old, mCurrentPage);
    }

    private void notifyPageSwitch(int from, int to) {
        View old = getChildAt(from);
        // getChildAt gives null for an index with no child, and instanceof then fails, so such an
        // index is skipped.
        if (old instanceof RightSwipeContentView) ((RightSwipeContentView) old).onContentHidden();
        View now = getChildAt(to);
        if (now instanceof RightSwipeContentView) ((RightSwipeContentView) now).onContentShown(false);
    }

    private void updateHotseatVisibility() {
        View page = getChildAt(mCurrentPage);
        // The hotseat is hidden only for a custom page that asks for it.
        boolean hide = page instanceof RightSwipeContentView && ((RightSwipeContentView) page).shouldHideNavBar();
        mLauncher.getHotseat().setVisibility(hide ? GONE : VISIBLE);
    }

    public RightSwipeContentView getCurrentCustomContent() {
        View page = getChildAt(mCurrentPage);
        return page instanceof RightSwipeContentView ? (RightSwipeContentView) page : null;
    }

    /**
     * Puts the view into the cell of the hotseat or of the screen; a screen that does not exist
     * yet is created.
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY,
                            boolean insert) {
        CellLayout layout;
        // A hotseat item still stores screenId in its tag, but the screen is not used to choose
        // the layout.
        if (container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            layout = mLauncher.getHotseat().getLayout();
        } else {
            layout = mWorkspaceScreens.get(screenId);
            if (layout == null) {
                layout = insertNewWorkspaceScreen(screenId);
            }
        }
        // The tag gets the same placement the view is given, so saving the item later uses where
        // it is shown.
        if (child.getTag() instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) child.getTag();
            info.container = container;
            info.screenId = screenId;
            info.cellX = x;
            info.cellY = y;
            info.spanX = spanX;
            info.spanY = spanY;
        }
        if (insert) {
            // With insert, the view goes in at child position 0 with explicit cell params;
            // otherwise CellLayout.addViewToCell places it.
            child.setLayoutParams(new CellLayout.LayoutParams(x, y, spanX, spanY));
            layout.addView(child, 0);
        } else {
            layout.addViewToCell(child, x, y, spanX, spanY);
        }
        // Each placed view reports long clicks to the launcher.
        child.setOnLongClickListener(mLauncher);
    }

    public void removeWorkspaceItem(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * The first item view, on any screen or the hotseat, that the operator accepts.
     */
    public View getFirstMatch(ItemOperator operator) {
        // Searches icon screens in page order and the hotseat last; custom pages are skipped
        // because they are not in mWorkspaceScreens.
        ArrayList<CellLayout> layouts = new ArrayList<>();
        for (Long id : mScreenOrder) {
            if (mWorkspaceScreens.containsKey(id)) layouts.add(mWorkspaceScreens.get(id));
        }
        layouts.add(mLauncher.getHotseat().getLayout());
        for (CellLayout layout : layouts) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                ItemInfo info = child.getTag() instanceof ItemInfo ? (ItemInfo) child.getTag() : null;
                if (operator.evaluate(info, child)) return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each page is given exactly the workspace's full size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans x from i times the width to (i + 1) times the width.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps the scroll pinned to the current page after a layout, for example after a size
        // change, unless an animation is running.
        if (mScroller.isFinished()) scrollTo(mCurrentPage * width, 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Applies the animation's next position and asks for another frame until the Scroller
            // reports it is finished.
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Vertical swipes anywhere over the pages go to the swipe listener as well.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event, including those that children later consume; its return
        // value is ignored.
        mSwipeListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // A touch that lands during a scroll animation is taken at once, so the moving
                // pages can be caught.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement past the slop takes the gesture; vertical moves are
                // left to the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) mDragging = true;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the previous event, not from the first touch; a
                // finger moving left gives a positive dx and scrolls right.
                int dx = (int) (mDownX - ev.getX());
                mDownX = ev.getX();
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamped between the first and last page.
                scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // Nearest page by scroll position; Math.max(1, ...) avoids division by zero before
                // the first layout.
                int page = Math.round((float) getScrollX() / Math.max(1, getWidth()));
                int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                // A fast fling overrides the nearest page. With current page 2, width 1000,
                // scrollX 2300 and velocity +2000 px/s above the minimum, the target is page 1
                // instead of 2. snapToPage clamps a result such as -1.
                if (velocity > minFling && page >= mCurrentPage) page = mCurrentPage - 1;
                else if (velocity < -minFling && page <= mCurrentPage) page = mCurrentPage + 1;
                snapToPage(page);
                // The tracker is recycled at the end of each gesture and a new one is obtained on
                // the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
