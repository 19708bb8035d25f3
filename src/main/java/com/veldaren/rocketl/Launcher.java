/*
 * Hosts the home screen and receives the model's binding callbacks. onCreate gets the model and
 * icon cache from the app state and finds the workspace, hotseat and drop target bar. onStart
 * starts or finishes the model load, after which startBinding, bindItems, the app callbacks and
 * finishBindingItems fill the workspace. Taps go to onClick, which opens folders in a dialog or
 * starts the item's intent. A long press starts a drag, during which dispatchTouchEvent takes
 * every touch to hover over and drop on the bar's targets.
 */
package com.veldaren.rocketl;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.veldaren.rocketl.customcontent.RightSwipeContentView;
import com.veldaren.rocketl.customcontent.news.NewsView;
import com.veldaren.rocketl.customcontent.sms.inbox.SMSInboxView;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.LauncherUtils;
import com.veldaren.rocketl.views.NotificationPanel;
import com.zaldario.sms.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The home screen: pages of app icons with the hotseat under them and the custom content pages to
 * their left. The model binds the apps through the callbacks below.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        LauncherModel.Callbacks, TwoFingerSwipeListener.OnSwipeEvent {

    /**
     * Created during construction on the main thread, so it posts to the main looper.
     */
    public Handler mHandler = new Handler();
    public Workspace mWorkspace;
    public List<RightSwipeContentView> rightSwipeContentViews = new ArrayList<>();
    public NotificationPanel notificationPanel;

    private Hotseat mHotseat;
    private ViewGroup mDropTargetBar;
    private LauncherModel mModel;
    private IconCache mIconCache;
    /**
     * Runnables queued through addOnResumeCallback. Each one runs once, on the next onResume.
     */
    private final ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();
    /**
     * Non-null only while a drag is in progress. dispatchTouchEvent and endDrag both depend on it.
     */
    private DropTarget.DragObject mDragObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance();
        // The model returned here must be set before onStart uses it.
        mModel = app.setLauncher(this);
        mIconCache = app.getIconCache();
        setContentView(R.layout.launcher);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mDropTargetBar = findViewById(R.id.drop_target_bar);
    }

    /**
     * The home screen is bound before it shows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // startLoader runs only if the model has not started loading. finishPendingLoad is called
        // on every start either way.
        if (!mModel.isLoadStarted()) {
            initLauncherModel();
        }
        mModel.finishPendingLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copying and clearing first means a callback that queues another one leaves it for the
        // next resume instead of changing the list being iterated.
        ArrayList<Runnable> callbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    @Override
    public void onBackPressed() {
        RightSwipeContentView content = mWorkspace.getCurrentCustomContent();
        // The current custom page may handle back itself. Otherwise, or when no custom page is
        // showing, the workspace is reset through initWorkspace.
        if (content == null || !content.onBackPressed()) {
            mWorkspace.initWorkspace();
        }
    }

    public void initLauncherModel() {
        mModel.startLoader();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public Hotseat getHotseat() {
        return mHotseat;
    }

    /**
     * Brings the home screen back into view.
     */
    public void showWorkspace(boolean animated) {
        endDrag();
        View launcherView = findViewById(R.id.launcher);
        launcherView.setVisibility(View.VISIBLE);
        launcherView.setAlpha(1f);
    }

    public void moveToCustomContentScreen(long screenId, boolean animate) {
        // Screen ids map to page positions through the workspace's screen order, and an id that is
        // not in it is ignored.
        int index = mWorkspace.getScreenOrder().indexOf(screenId);
        if (index < 0) return;
        if (animate) {
            mWorkspace.snapToPage(index);
        } else {
            mWorkspace.setCurrentPage(index);
        }
    }

    /**
     * Adds the custom content pages left of the home screens, once.
     */
    public void invalidateCustomContentToLeft() {
        if (!mWorkspace.hasCustomContent()) {
            mWorkspace.createCustomContentContainer();
        }
    }

    /**
     * Fills rightSwipeContentViews with the pages this launcher shows left of its home screens,
     * the nearest first.
     */
    public void populateCustomContentContainer() {
        // Only messenger launchers get pages. The news page, when enabled in settings, is added
        // before the SMS inbox.
        if (LauncherUtils.isMessengerLauncher()) {
            if (SettingsItemPresenter.getInstance(this).isNewsContentEnabled()) {
                rightSwipeContentViews.add(new NewsView(this, null, 0));
            }
            rightSwipeContentViews.add(new SMSInboxView(this));
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    public void onInteractionBegin() {
    }

    public void onInteractionEnd() {
    }

    public boolean isNotificationListenersEnabled() {
        // The secure setting lists enabled listeners as flattened component names joined by
        // colons. Any entry in this app's package counts.
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) return false;
        for (String name : flat.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && getPackageName().equals(cn.getPackageName())) return true;
        }
        return false;
    }

    public void setUpNotificationListener() {
        startActivitySafely(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * A swipe up over the home screen opens the app drawer, a swipe down closes it.
     */
    @Override
    public boolean onOneFingerSwipe(int direction) {
        SlidingDrawer drawer = findViewById(R.id.notification_panel);
        // Opens only when closed and closes only when open. It returns true only when it acted, so
        // the caller can handle other swipes.
        if (direction == TOP && !drawer.isOpened()) {
            drawer.animateOpen();
            return true;
        } else if (direction == BOTTOM && drawer.isOpened()) {
            drawer.animateClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTwoFingerSwipe(int direction) {
        // Two-finger swipes act the same as one-finger swipes.
        return onOneFingerSwipe(direction);
    }

    public void addOnResumeCallback(Runnable callback) {
        mOnResumeCallbacks.add(callback);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the bound ItemInfo set by BubbleTextView.apply. Folders are checked first
        // because FolderInfo is also an ItemInfo.
        Object tag = v.getTag();
        if (tag instanceof FolderInfo) {
            openFolder((FolderInfo) tag);
        } else if (tag instanceof ItemInfo && ((ItemInfo) tag).intent != null) {
            startActivitySafely(((ItemInfo) tag).intent);
        }
    }

    public boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Timber.e(e, "Unable to launch %s", intent);
            return false;
        }
    }

    /**
     * A long press on an icon picks it up; the drop target bar shows until it is dropped.
     */
    @Override
    public boolean onLongClick(View v) {
        // Only views tagged with an ItemInfo can be dragged, and the drag source is set to the
        // workspace.
        if (!(v.getTag() instanceof ItemInfo)) return false;
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragSource = mWorkspace;
        mDragObject.dragInfo = (ItemInfo) v.getTag();
        mDropTargetBar.setVisibility(View.VISIBLE);
        onInteractionBegin();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a drag, touches reach the views as usual. During a drag this method consumes
        // every touch, so child views get none.
        if (mDragObject == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Raw screen coordinates match the getLocationOnScreen values used in dropTargetAt.
        ButtonDropTarget target = dropTargetAt((int) ev.getRawX(), (int) ev.getRawY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the target under the finger is hovered, and every other target reverts to
                // white.
                for (int i = 0; i < mDropTargetBar.getChildCount(); i++) {
                    View child = mDropTargetBar.getChildAt(i);
                    if (child instanceof ButtonDropTarget) ((ButtonDropTarget) child).setHovered(child == target);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Dropping outside every target, or on one that rejects the item, still ends the
                // drag.
                if (target != null && target.acceptDrop(mDragObject)) {
                    target.onDrop(mDragObject);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private ButtonDropTarget dropTargetAt(int x, int y) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (int i = 0; i < mDropTargetBar.getChildCount(); i++) {
            View child = mDropTargetBar.getChildAt(i);
            child.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            // The bounds are rebuilt from each child's screen position and size, and the first
            // ButtonDropTarget containing the point is returned.
            if (child instanceof ButtonDropTarget && rect.contains(x, y)) return (ButtonDropTarget) child;
        }
        return null;
    }

    private void endDrag() {
        // The early return keeps onInteractionEnd paired with onInteractionBegin, so showWorkspace
        // can call this with no drag active.
        if (mDragObject == null) return;
        mDragObject = null;
        mDropTargetBar.setVisibility(View.GONE);
        onInteractionEnd();
    }

    public BubbleTextView createFolderIcon(FolderInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromFolderInfo(info);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Shows the folder's icons in a dialog; tapping one starts it.
     */
    public void openFolder(FolderInfo folder) {
        GridLayout grid = new GridLayout(this);
        // The dialog grid has one column fewer than the home screen, so the default of 5 columns
        // shows 4 icons per row.
        grid.setColumnCount(LauncherAppState.getInstance().getInvariantDeviceProfile().numColumns - 1);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(folder.title).setView(grid).create();
        for (ShortcutInfo item : folder.contents) {
            BubbleTextView icon = createShortcut(item);
            icon.setTextColor(Color.BLACK);
            // Dismisses the dialog first, then reuses onClick, which starts the tapped shortcut's
            // intent from the view's tag.
            icon.setOnClickListener(v -> {
                dialog.dismiss();
                onClick(v);
            });
            grid.addView(icon, new GridLayout.LayoutParams());
        }
        dialog.show();
    }

    private BubbleTextView createShortcut(ShortcutInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromShortcutInfo(info, mIconCache);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Puts the app on the first free cell, from screen 0 on, unless an icon of it is placed already.
     */
    private void addAppToWorkspace(AppInfo app) {
        // An app is skipped when any placed icon's intent targets its component, so repeated binds
        // don't place it twice.
        if (mWorkspace.getFirstMatch((info, v) -> info != null
                && app.componentName.equals(info.getTargetComponent())) != null) {
            return;
        }
        int[] cell = new int[2];
        long screenId = 0;
        // Walks screen ids upward from 0, creating each missing screen, and stops at the first
        // screen with a free 1x1 cell.
        while (true) {
            CellLayout layout = mWorkspace.getScreens().get(screenId);
            if (layout == null) layout = mWorkspace.insertNewWorkspaceScreen(screenId);
            if (layout.findCellForSpan(cell, 1, 1)) break;
            screenId++;
        }
        // The app goes into the desktop container as a 1x1 shortcut at the cell that was found.
        mWorkspace.addInScreen(createShortcut(new ShortcutInfo(app)), LauncherSettings.Favorites.CONTAINER_DESKTOP,
                screenId, cell[0], cell[1], 1, 1, false);
    }

    @Override
    public void startBinding() {
        // All screens are removed and screen 0 is recreated, so binding starts from an empty first
        // page.
        mWorkspace.removeAllWorkspaceScreens();
        mWorkspace.insertNewWorkspaceScreen(0);
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            // Every item that is not a folder is cast to ShortcutInfo. Each item goes to its
            // stored container, screen, cell and span.
            View view = item instanceof FolderInfo ? createFolderIcon((FolderInfo) item) : createShortcut((ShortcutInfo) item);
            mWorkspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY, false);
        }
    }

    @Override
    public void bindAllApplications(ArrayList<AppInfo> apps) {
        for (AppInfo app : apps) {
            // Each app goes through addAppToWorkspace, which skips apps already placed by
            // bindItems.
            addAppToWorkspace(app);
        }
    }

    @Override
    public void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated,
                              ArrayList<ItemInfo> addAnimated, ArrayList<AppInfo> addedApps) {
        for (AppInfo app : addedApps) {
            // Added apps are placed the same way as in bindAllApplications.
            addAppToWorkspace(app);
        }
    }

    @Override
    public void bindAppsUpdated(ArrayList<AppInfo> apps) {
        for (AppInfo app : apps) {
            View view = mWorkspace.getFirstMatch((info, v) -> info != null
                    && app.componentName.equals(info.getTargetComponent()));
            // An existing icon gets the new title and icon, and an app without an icon is placed
            // as if newly added.
            if (view instanceof BubbleTextView) {
                ItemInfo info = (ItemInfo) view.getTag();
                info.title = app.title;
                ShortcutInfo updated = new ShortcutInfo(app);
                ((BubbleTextView) view).applyFromShortcutInfo(updated, mIconCache);
                // applyFromShortcutInfo tagged the view with the new ShortcutInfo. Restoring the
                // old item keeps its id and position, with only the title changed.
                view.setTag(info);
            } else {
                addAppToWorkspace(app);
            }
        }
    }

    @Override
    public void finishBindingItems() {
        // Binding ends by resetting the workspace through initWorkspace, as the back key does.
        mWorkspace.initWorkspace();
    }

    @Override
    public void onLoaderTaskFinished() {
    }

    @Override
    public void clearPendingBinds() {
    }
}
