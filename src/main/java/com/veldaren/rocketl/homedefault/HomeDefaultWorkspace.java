/*
 * Fills the hotseat with default apps once per homepage layout value from the experiment manager.
 * It stores the last layout it arranged in its own preferences and redoes the work whenever the
 * current layout differs. The defaults are the apps the system resolves for dialing, messaging,
 * web and camera, matched against the given app list; when isMessengerLauncher is true, the app's
 * own SMS icon activity is used for messaging instead. The old hotseat items are deleted, and each
 * default is taken off the workspace pages and placed in the next hotseat cell.
 */
package com.veldaren.rocketl.homedefault;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.veldaren.rocketl.AppInfo;
import com.veldaren.rocketl.BubbleTextView;
import com.veldaren.rocketl.CellLayout;
import com.veldaren.rocketl.ItemInfo;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.LauncherModel;
import com.veldaren.rocketl.LauncherSettings;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.ShortcutInfo;
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat;
import com.veldaren.rocketl.customcontent.sms.DummySmsIconActivity;
import com.veldaren.rocketl.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the default hotseat (phone, messages, browser, camera) once for the current home page
 * layout of the experiment, taking those apps off the home screen pages.
 */
public class HomeDefaultWorkspace {
    /**
     * Preferences file that records which homepage layout was last arranged.
     */
    private static final String PREFS = "home_default_workspace";
    private static final String KEY_LAYOUT = "laid_out_layout";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String currentLayout() {
        return LauncherAppState.getInstance().getExperimentManager().getHomepageLayout();
    }

    public boolean shouldUpdateHomeDefaultWorkspace(MainLauncher launcher) {
        // True when nothing is stored yet (null) or the stored layout differs from the current
        // one. currentLayout must not be null, because equals is called on it.
        return !currentLayout().equals(prefs(launcher).getString(KEY_LAYOUT, null));
    }

    public void layoutDefaultWorkspace(MainLauncher launcher, List<AppInfo> apps) {
        // Repeated calls for the same layout stop here, so the hotseat is not wiped on every
        // start.
        if (!shouldUpdateHomeDefaultWorkspace(launcher)) return;
        List<ShortcutInfo> defaults = new ArrayList<>();
        // The order of these calls sets the hotseat order: phone, messages, browser, camera. An
        // intent with no matching app is skipped, and the apps after it move one cell left.
        addAppFor(launcher, new Intent(Intent.ACTION_DIAL), apps, defaults);
        if (LauncherUtils.isMessengerLauncher()) {
            // Resolved directly by component, so this entry is added even though it does not come
            // from apps.
            ResolveInfo sms = launcher.getPackageManager().resolveActivity(new Intent(launcher, DummySmsIconActivity.class), 0);
            if (sms != null) defaults.add(new ShortcutInfo(LauncherActivityInfoCompat.fromResolveInfo(sms, launcher), launcher));
        } else {
            addAppFor(launcher, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), apps, defaults);
        }
        addAppFor(launcher, new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), apps, defaults);
        addAppFor(launcher, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), apps, defaults);

        CellLayout hotseat = launcher.getHotseat().getLayout();
        // Each hotseat child tagged with an ItemInfo is deleted from the database before the views
        // are removed, so the stored hotseat matches the emptied view.
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            if (hotseat.getChildAt(i).getTag() instanceof ItemInfo) {
                LauncherModel.deleteItemFromDatabase(launcher, (ItemInfo) hotseat.getChildAt(i).getTag());
            }
        }
        hotseat.removeAllViews();
        int cellX = 0;
        for (ShortcutInfo info : defaults) {
            ComponentName component = info.getTargetComponent();
            // Finds the first workspace view whose item targets the same component and removes it,
            // so the app does not show both on a page and in the hotseat.
            View onPage = launcher.getWorkspace().getFirstMatch((item, v) -> item != null && component.equals(item.getTargetComponent()));
            if (onPage != null) launcher.getWorkspace().removeWorkspaceItem(onPage);
            // cellX is passed as both the screen and the x position, with y 0, the same values
            // addInScreen gets below.
            LauncherModel.addItemToDatabase(launcher, info, LauncherSettings.Favorites.CONTAINER_HOTSEAT, cellX, cellX, 0);
            BubbleTextView view = new BubbleTextView(launcher);
            view.applyFromShortcutInfo(info, LauncherAppState.getInstance().getIconCache());
            view.setOnClickListener(launcher);
            launcher.getWorkspace().addInScreen(view, LauncherSettings.Favorites.CONTAINER_HOTSEAT, cellX, cellX, 0, 1, 1, false);
            // Example: if no camera app resolves, three defaults fill cells 0, 1 and 2.
            cellX++;
        }
        // Stored only after the layout is finished, so an exception partway through leaves the old
        // value and the next call tries again.
        prefs(launcher).edit().putString(KEY_LAYOUT, currentLayout()).apply();
    }

    /**
     * The launchable app that handles the intent by default, if one is installed.
     */
    private void addAppFor(Context context, Intent intent, List<AppInfo> apps, List<ShortcutInfo> out) {
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category.
        // When the resolved package is not in apps, such as a system chooser, nothing is added.
        ResolveInfo handler = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (handler == null || handler.activityInfo == null) return;
        for (AppInfo app : apps) {
            // Matches on package alone and takes the first app in the list with that package.
            if (app.componentName.getPackageName().equals(handler.activityInfo.packageName)) {
                out.add(new ShortcutInfo(app));
                return;
            }
        }
    }
}
