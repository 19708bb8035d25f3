/*
 * Builds the launcher's content from two sources: launchable activities from the package manager,
 * and rows of a local SQLite favorites table. It hands both to a Callbacks object, which is held
 * weakly so the model does not keep a launcher alive. startLoader posts a single loader task to
 * the main looper, and finishPendingLoad runs that queued task at once. Before binding, the task
 * refreshes the shared appInfoList on LauncherApp, and package broadcasts later patch that same
 * list piece by piece. Home-screen items are written and deleted through static helpers that share
 * one DatabaseHelper.
 */
package com.veldaren.rocketl;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.veldaren.rocketl.LauncherSettings.Favorites;
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

/**
 * Loads the launchable apps and the items placed on the home screen, and binds them to the
 * launcher. Items are stored in the favorites table; apps come from the package manager.
 */
public class LauncherModel extends BroadcastReceiver {

    /**
     * The loader task calls clearPendingBinds, startBinding, bindItems, bindAllApplications,
     * finishBindingItems and onLoaderTaskFinished in that order, while package broadcasts call
     * only bindAppsAdded or bindAppsUpdated.
     */
    public interface Callbacks {
        void startBinding();

        void bindItems(ArrayList<ItemInfo> items);

        void bindAllApplications(ArrayList<AppInfo> apps);

        void bindAppsAdded(ArrayList<Long> newScreens, ArrayList<ItemInfo> addNotAnimated,
                           ArrayList<ItemInfo> addAnimated, ArrayList<AppInfo> addedApps);

        void bindAppsUpdated(ArrayList<AppInfo> apps);

        void finishBindingItems();

        void onLoaderTaskFinished();

        void clearPendingBinds();
    }

    private static final String DATABASE_NAME = "launcher.db";

    private final LauncherAppState mApp;
    /**
     * Tied to the main looper, so the posted loader task runs on the UI thread where the callbacks
     * touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a destroyed launcher can be collected; each use checks get() for null.
     */
    private WeakReference<Callbacks> mCallbacks;
    /**
     * Set by the first startLoader and never cleared; forceReload does nothing until then.
     */
    private boolean mLoadStarted;
    /**
     * True from posting the loader task until the task starts running.
     */
    private boolean mLoadPending;

    LauncherModel(LauncherAppState app) {
        mApp = app;
    }

    void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<>(callbacks);
    }

    public boolean isLoadStarted() {
        return mLoadStarted;
    }

    /**
     * Loads and binds on the main thread, after what is queued there now, or when the launcher
     * starts, whichever comes first.
     */
    public void startLoader() {
        mLoadStarted = true;
        mLoadPending = true;
        // Removing before posting keeps at most one loader task queued, however often startLoader
        // is called.
        mHandler.removeCallbacks(mLoaderTask);
        mHandler.post(mLoaderTask);
    }

    /**
     * Loads and binds now a load that is still waiting in the queue.
     */
    void finishPendingLoad() {
        if (mLoadPending) {
            mHandler.removeCallbacks(mLoaderTask);
            // Runs on the caller's thread; run clears mLoadPending, so a second call does nothing.
            mLoaderTask.run();
        }
    }

    public void forceReload() {
        if (mLoadStarted) startLoader();
    }

    private final Runnable mLoaderTask = new Runnable() {
        @Override
        public void run() {
            // Cleared even when no callbacks are attached, so that load is dropped rather than
            // retried, and a later startLoader is needed.
            mLoadPending = false;
            Callbacks callbacks = mCallbacks == null ? null : mCallbacks.get();
            if (callbacks == null) return;
            ArrayList<AppInfo> apps = loadAllApps(null);
            LauncherApp app = (LauncherApp) LauncherApp.application;
            // The list is refilled in place rather than replaced, so anyone holding this list sees
            // the new contents.
            app.appInfoList.clear();
            app.appInfoList.addAll(apps);
            ArrayList<ItemInfo> items = loadWorkspaceItems(mApp.getContext());

            callbacks.clearPendingBinds();
            callbacks.startBinding();
            callbacks.bindItems(items);
            callbacks.bindAllApplications(apps);
            callbacks.finishBindingItems();
            callbacks.onLoaderTaskFinished();
        }
    };

    /**
     * The launchable apps the app filter accepts, of one package or of all, sorted by label.
     */
    ArrayList<AppInfo> loadAllApps(String packageName) {
        Context context = mApp.getContext();
        PackageManager pm = context.getPackageManager();
        // setPackage(null) leaves the query unrestricted, so a null packageName lists every
        // launchable activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            LauncherActivityInfoCompat activityInfo = LauncherActivityInfoCompat.fromResolveInfo(info, context);
            if (mApp.getAppFilter().shouldShowApp(activityInfo.getComponentName())) {
                apps.add(new AppInfo(activityInfo, mApp.getIconCache()));
            }
        }
        final Collator collator = Collator.getInstance();
        // Equal localized labels fall back to the component name, so two activities both titled
        // "Mail" always come out in the same order. String.valueOf sorts a null title as the text
        // "null".
        Collections.sort(apps, (a, b) -> {
            int result = collator.compare(String.valueOf(a.title), String.valueOf(b.title));
            return result != 0 ? result : a.componentName.compareTo(b.componentName);
        });
        return apps;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts are ignored until a launcher is attached.
        if (intent.getData() == null || mCallbacks == null || mCallbacks.get() == null) return;
        // For "package:com.example.app" the scheme-specific part is "com.example.app".
        String packageName = intent.getData().getSchemeSpecificPart();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Callbacks callbacks = mCallbacks.get();
        ArrayList<AppInfo> appInfoList = ((LauncherApp) LauncherApp.application).appInfoList;
        String action = intent.getAction();
        // An update sends REMOVED and ADDED with EXTRA_REPLACING set; both fall through to the
        // last branch together with CHANGED, which reloads that package's activities.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            ArrayList<AppInfo> added = loadAllApps(packageName);
            // Added apps are appended to the end and not sorted into the list.
            appInfoList.addAll(added);
            callbacks.bindAppsAdded(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), added);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            // A removal rebuilds everything through the loader instead of patching the list.
            startLoader();
        } else {
            ArrayList<AppInfo> updated = loadAllApps(packageName);
            for (AppInfo info : updated) {
                // Each entry with the same component as a reloaded activity is swapped for the new
                // one; entries whose component was not reloaded are left as they are.
                appInfoList.removeIf(old -> old.componentName.equals(info.componentName));
            }
            appInfoList.addAll(updated);
            callbacks.bindAppsUpdated(updated);
        }
    }

    /**
     * One helper per application context; get closes the held helper and makes a new one when
     * given a different application context.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper sInstance;
        private final Context mContext;

        static synchronized DatabaseHelper get(Context context) {
            Context app = context.getApplicationContext();
            if (sInstance == null || sInstance.mContext != app) {
                if (sInstance != null) sInstance.close();
                sInstance = new DatabaseHelper(app);
            }
            return sInstance;
        }

        DatabaseHelper(Context context) {
            // Version 1 with an empty onUpgrade, so the schema only ever comes from onCreate.
            super(context, DATABASE_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID declared INTEGER PRIMARY KEY becomes the row id, which insert returns and
            // addItemToDatabase stores in item.id.
            db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                    + Favorites._ID + " INTEGER PRIMARY KEY,"
                    + Favorites.TITLE + " TEXT,"
                    + Favorites.INTENT + " TEXT,"
                    + Favorites.CONTAINER + " INTEGER,"
                    + Favorites.SCREEN + " INTEGER,"
                    + Favorites.CELLX + " INTEGER,"
                    + Favorites.CELLY + " INTEGER,"
                    + Favorites.SPANX + " INTEGER,"
                    + Favorites.SPANY + " INTEGER,"
                    + Favorites.ITEM_TYPE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Stores the item at the given place; the item gets its row id.
     */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId,
                                         int cellX, int cellY) {
        // The item takes its new place before the insert runs; if the insert fails,
        // SQLiteDatabase.insert returns -1 and that becomes item.id.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put(Favorites.TITLE, item.title == null ? null : item.title.toString());
        // toUri(0) gives the text form that Intent.parseUri(..., 0) reads back in
        // loadWorkspaceItems.
        values.put(Favorites.INTENT, item.intent == null ? null : item.intent.toUri(0));
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screenId);
        values.put(Favorites.CELLX, cellX);
        values.put(Favorites.CELLY, cellY);
        values.put(Favorites.SPANX, item.spanX);
        values.put(Favorites.SPANY, item.spanY);
        values.put(Favorites.ITEM_TYPE, item.itemType);
        item.id = DatabaseHelper.get(context).getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        // Deletes only the row whose _id equals the item's id.
        DatabaseHelper.get(context).getWritableDatabase().delete(Favorites.TABLE_NAME,
                Favorites._ID + "=?", new String[]{String.valueOf(item.id)});
    }

    static ArrayList<ItemInfo> loadWorkspaceItems(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<>();
        try (Cursor c = DatabaseHelper.get(context).getReadableDatabase().query(Favorites.TABLE_NAME,
                null, null, null, null, null, Favorites._ID)) {
            while (c.moveToNext()) {
                // Item type 2 (folder) gives a FolderInfo; any other stored type gives a
                // ShortcutInfo.
                ItemInfo info = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE)) == Favorites.ITEM_TYPE_FOLDER
                        ? new FolderInfo() : new ShortcutInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
                info.title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
                info.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
                info.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
                info.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
                info.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
                info.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
                info.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
                info.itemType = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE));
                String intent = c.getString(c.getColumnIndexOrThrow(Favorites.INTENT));
                try {
                    info.intent = intent == null ? null : Intent.parseUri(intent, 0);
                } catch (URISyntaxException e) {
                    Timber.e(e, "Bad intent of item %d", info.id);
                    // A row whose stored intent cannot be parsed is logged and left out of the
                    // result.
                    continue;
                }
                items.add(info);
            }
        }
        // Iterates over a copy because items changes inside the loop. A row with a positive
        // container belongs to the folder with that id: it leaves the top-level list and joins
        // that folder's contents. Desktop (-100) and hotseat (-101) rows stay. For example, folder
        // row 7 on the desktop and row 9 with container 7 leave row 9 inside folder 7. A child
        // with no matching folder is dropped from the result.
        for (ItemInfo item : new ArrayList<>(items)) {
            if (item.container > 0) {
                items.remove(item);
                for (ItemInfo folder : items) {
                    if (folder instanceof FolderInfo && folder.id == item.container) {
                        ((FolderInfo) folder).contents.add((ShortcutInfo) item);
                    }
                }
            }
        }
        return items;
    }

}
