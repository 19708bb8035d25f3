/*
 * Wraps the launcher's sliding drawer and the RecyclerView feed inside it, which the nested
 * AdFeedPresenter adapter fills with app icons. The constructor creates the adapter even when the
 * drawer is absent, so adFeedPresenter is never null while its feed may be. loadApps copies the
 * application's app list into the adapter, and onDestroy empties that copy.
 */
package com.veldaren.rocketl.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaren.rocketl.AppInfo;
import com.veldaren.rocketl.BubbleTextView;
import com.veldaren.rocketl.LauncherApp;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.ShortcutInfo;
import com.zaldario.sms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer that slides up over the home screen with the app feed. A layout without the drawer
 * gives no panel (slidingDrawer is null).
 */
public class NotificationPanel {
    public final SlidingDrawer slidingDrawer;
    public final AdFeedPresenter adFeedPresenter;

    public NotificationPanel(MainLauncher launcher) {
        slidingDrawer = launcher.findViewById(R.id.notification_panel);
        // If the drawer is absent, no feed is looked up, and the adapter is built with a null
        // feed.
        RecyclerView feed = slidingDrawer == null ? null : slidingDrawer.findViewById(R.id.notification_panel_feed);
        adFeedPresenter = new AdFeedPresenter(launcher, feed);
    }

    public boolean isDrawerOpen() {
        // Returns false when the layout has no drawer.
        return slidingDrawer != null && slidingDrawer.isOpened();
    }

    /**
     * The panel starts nothing for a result, so no result is its to handle.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
        // Empties only the adapter's own copy; the application's list is left untouched.
        adFeedPresenter.apps.clear();
    }

    /**
     * Fills the drawer's feed with the launcher's apps; a tap starts the app.
     */
    public static class AdFeedPresenter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final MainLauncher launcher;
        private final RecyclerView feed;
        /**
         * The adapter's own copy of the list. Later changes to the application's list appear only
         * after loadApps runs again.
         */
        private final List<AppInfo> apps = new ArrayList<>();

        AdFeedPresenter(MainLauncher launcher, RecyclerView feed) {
            this.launcher = launcher;
            this.feed = feed;
            if (feed != null) {
                // The column count is the device profile's grid column count, read once when the
                // adapter is built.
                feed.setLayoutManager(new GridLayoutManager(launcher,
                        LauncherAppState.getInstance().getInvariantDeviceProfile().numColumns));
                feed.setAdapter(this);
            }
        }

        public void loadApps() {
            apps.clear();
            // Assumes the application object is a LauncherApp; any other type throws
            // ClassCastException.
            apps.addAll(((LauncherApp) LauncherApp.application).appInfoList);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BubbleTextView view = new BubbleTextView(launcher);
            // The launcher activity receives the clicks on each icon view.
            view.setOnClickListener(launcher);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, so an empty anonymous subclass is needed.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * Each bind builds a new ShortcutInfo from the AppInfo at that position and loads its icon
         * from the shared icon cache.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BubbleTextView) holder.itemView).applyFromShortcutInfo(new ShortcutInfo(apps.get(position)),
                    LauncherAppState.getInstance().getIconCache());
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
