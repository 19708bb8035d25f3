/*
 * Provides the drop zone that uninstalls an app when its launcher item is dropped onto it, along
 * with static helpers that start the uninstall from elsewhere. supportsDrop decides whether the
 * zone accepts an item, using device user restrictions, an uninstallable flag bit and the
 * default-launcher check. On a drop, the source is first told to defer completion. completeDrop
 * then launches the system delete screen, and sendUninstallResult reports back through
 * DropTargetResultCallback once the launcher resumes, by checking whether the package still has
 * activities.
 */
package com.veldaren.rocketl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Toast;

import com.zaldario.sms.R;
import com.veldaren.rocketl.compat.UserHandleCompat;
import com.veldaren.rocketl.defaultlauncher.DefaultLauncher;

import me.drakeet.support.toast.ToastCompat;

public class UninstallDropTarget extends ButtonDropTarget {

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHoverColor = getResources().getColor(R.color.uninstall_target_hover_tint);
        setDrawable(R.drawable.ic_uninstall_launcher);
    }

    @Override
    protected boolean supportsDrop(DragSource source, ItemInfo info) {
        return UninstallDropTarget.supportsDrop(getContext(), info);
    }

    /**
     * This is static, so it can be asked about any object. Items that are neither AppInfo nor
     * app-type ShortcutInfo produce a null pair and are therefore rejected.
     */
    public static boolean supportsDrop(Context context, Object info) {
        if(Utilities.ATLEAST_JB_MR2) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            Bundle restrictions = userManager.getUserRestrictions();
            // Either restriction being set blocks the drop entirely, whatever the item's own flags
            // say.
            if(restrictions.getBoolean(UserManager.DISALLOW_APPS_CONTROL, false) ||
                    restrictions.getBoolean(UserManager.DISALLOW_UNINSTALL_APPS, false)) {
                return false;
            }
        }

        Pair<ComponentName, Integer> componentInfo = getAppInfoFlags(info);
        // Flag bit 1 set means the app is not a system app and can be uninstalled
        return componentInfo != null && (componentInfo.second & 1) != 0
                && !DefaultLauncher.isAcceptedDefaultLauncher(componentInfo.first.getPackageName());
    }

    /**
     * A callback to propagation of the onActivityResult method to allow us to know the state
     * of the delete action.
     */
    public static interface DropTargetResultCallback {
        /**
         * The user completed the drag with a call to onDropCompleted.
         * @param success whether the item was successfully deleted
         */
        public void onDragObjectRemoved(boolean success);
    }

    public static interface DropTargetSource extends DropTargetResultCallback {
        /**
         * The user did as drag, but is waiting for the uninstall dialog to return.
         */
        void deferCompleteDropAfterUninstallActivity();
    }

    /**
     * Extracts the target component and its flags. Shortcuts count only when their item type is 0
     * and they resolve to a component. Any other input yields null.
     */
    private static Pair<ComponentName, Integer> getAppInfoFlags(Object item) {
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            return Pair.create(appInfo.componentName, appInfo.flags);
        } else if (item instanceof ShortcutInfo) {
            ShortcutInfo shortcut = (ShortcutInfo) item;
            ComponentName component = shortcut.getTargetComponent();
            // Item type 0 is an application shortcut
            if ((shortcut.itemType == 0) && (component != null)) {
                return Pair.create(component, shortcut.flags);
            }
        }
        return null;
    }

    @Override
    public void onDrop(DragObject d) {
        // The source is notified before super.onDrop so that it waits for the uninstall screen
        // instead of finishing the drag immediately.
        if (d.dragSource instanceof DropTargetSource) {
            DropTargetSource dropTargetSource = (DropTargetSource) d.dragSource;
            dropTargetSource.deferCompleteDropAfterUninstallActivity();
        }
        super.onDrop(d);
    }

    @Override
    void completeDrop(DragObject d) {
        // Sources that do not implement the callback interface still get the uninstall started,
        // but they receive no result.
        DropTargetResultCallback callback =
                (d.dragSource instanceof DropTargetResultCallback)
                        ? (DropTargetResultCallback) d.dragSource
                        : null;
        startUninstallActivity(mLauncher, d.dragInfo, callback);
    }

    public static boolean startUninstallActivity(Launcher launcher, ItemInfo info) {
        return startUninstallActivity(launcher, info, null);
    }

    /**
     * Starts the uninstall activity for the given item.
     */
    public static boolean startUninstallActivity(Launcher launcher, ItemInfo info,
            DropTargetResultCallback callback) {
        boolean success = false;
        Pair<ComponentName, Integer> componentInfo = getAppInfoFlags(info);
        ComponentName cn = componentInfo.first;
        int flags = componentInfo.second;

        // Flag bit 1 marks an item that can be uninstalled; otherwise only a toast is shown and
        // the result is false.
        if ((flags & 1) != 0) {
            // The package goes in the URI's scheme-specific part and the class name in its
            // fragment.
            Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                        cn.getPackageName(), cn.getClassName()));
            uninstallIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Attaching the item's user makes the delete screen act on the profile that owns the
            // app.
            info.user.addToIntent(uninstallIntent, Intent.EXTRA_USER);
            launcher.startActivity(uninstallIntent);
            success = true;
        } else {
            ToastCompat.makeText(launcher, R.string.uninstall_system_app_text,
                    Toast.LENGTH_SHORT).show();
        }

        if (callback != null) {
            sendUninstallResult(launcher, success, componentInfo.first, info.user, callback);
        }
        return success;
    }


    protected static void sendUninstallResult(final Launcher launcher,
            final boolean success, final ComponentName cn,
            final UserHandleCompat user,
            final DropTargetResultCallback callback) {
        // Starting the delete activity says nothing about whether the user confirmed. The check
        // therefore waits until the launcher resumes, and it treats the package having no
        // remaining activities as a successful removal.
        if (success) {
            // Register a callback to check if the package still exists, and then return the result
            launcher.addOnResumeCallback(new Runnable() {
                @Override
                public void run() {
                    String pkg = cn.getPackageName();
                    boolean justRemoved = !AllAppsList.packageHasActivities(launcher,pkg,user);
                    callback.onDragObjectRemoved(justRemoved);
                }
            });
        } else {
            // When no uninstall screen was started, the failure is reported right away rather than
            // waiting for a resume.
            callback.onDragObjectRemoved(false);
        }
    }

}
