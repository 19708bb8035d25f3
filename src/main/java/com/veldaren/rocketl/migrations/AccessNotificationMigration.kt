/*
 * Puts one shortcut to AccessNotificationWalkThroughActivity on home screen 0 and keeps its badge
 * in step with whether this app holds notification-listener access. doMigration and
 * addAccessNotificationIconInAvailableSpace both first look for a workspace item titled "Notifs"
 * whose intent string mentions the activity's simple name, and add nothing if one exists.
 * Otherwise a free 1x1 cell is found, a ShortcutInfo built from the resolved activity is written
 * to the launcher database, and a styled BubbleTextView is added at the same cell.
 * updateNotificationWalkThroughBadge later finds the icon by its target component rather than its
 * title and sets its badge.
 */
package com.veldaren.rocketl.migrations

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.veldaren.rocketl.BubbleTextView
import com.veldaren.rocketl.CellLayout
import com.veldaren.rocketl.ItemInfo
import com.veldaren.rocketl.Launcher
import com.veldaren.rocketl.LauncherAppState
import com.veldaren.rocketl.LauncherModel
import com.veldaren.rocketl.ShortcutInfo
import com.veldaren.rocketl.Workspace
import com.veldaren.rocketl.compat.LauncherActivityInfoCompat
import com.veldaren.rocketl.customcontent.access.walkthrough.AccessNotificationWalkThroughActivity

import timber.log.Timber

object AccessNotificationMigration {
    /**
     * Returns false only when a matching icon is already present; otherwise it returns true, even
     * when no free cell was found and nothing was added.
     */
    fun doMigration(context: Context, launcher: Launcher): Boolean {
        // Both conditions must hold: an item with the walkthrough intent but a different title is
        // not matched, so a second icon would be added.
        val launcherApp = launcher.workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && info.title == "Notifs") {
                return@getFirstMatch info.intent.toString().contains(AccessNotificationWalkThroughActivity::class.java.simpleName)
            }
            return@getFirstMatch false
        }
        if (launcherApp != null) {
            Timber.d("There's an access notification icon already on homescreen!")
            return false
        }
        val launcherAppState = LauncherAppState.getInstance()
        var screenCellLayout = MigrationHelper.screenCellLayout(launcher.workspace)
        val maxRows = screenCellLayout?.countY
        addAccessNotificationIconInAvailableSpace(launcher.workspace, launcher, launcherAppState)
        return true
    }

    @SuppressLint("LogNotTimber")
    private fun addAccessNotificationIconInAvailableSpace(workspace: Workspace, launcher: Launcher, launcherAppState: LauncherAppState) {
        // Only screen id 0 is searched for space; the non-null cast fails if the lookup yields
        // null or a view that is not a CellLayout.
        val screenId: Long = 0
        val layout = workspace.screens[screenId] as CellLayout
        val launcherView = workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && info.title == "Notifs") {
                return@getFirstMatch info.intent.toString().contains(AccessNotificationWalkThroughActivity::class.java.simpleName)
            }
            return@getFirstMatch false
        }
        if (launcherView != null) {
            Timber.v("There's an access notification picker icon already on homescreen!")
            return
        }
        // findCellForSpan fills xy, and those two values become the position for both the database
        // row and the view; if no 1x1 cell is free, nothing is added and no error is reported.
        val xy = IntArray(2)
        val spanX = 1
        val spanY = 1
        if (layout.findCellForSpan(xy, spanX, spanY)) {
            val context = (launcher as Context)
            val intent = Intent(context, (AccessNotificationWalkThroughActivity::class.java))
            // The explicit intent is resolved to a ResolveInfo, which is wrapped as a launcher
            // activity entry so that a ShortcutInfo can be built from it.
            val resolveInfo = launcher.packageManager.resolveActivity(intent, 0)
            val li = LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, context)
            val si = ShortcutInfo(li, context)
            val bubbleTextView = BubbleTextView(context)
            // The icon shows a badge until notification access is granted
            if (isNotificationListenersEnabled(launcherAppState.context)) {
                si.badgeCount = 0
            } else {
                si.badgeCount = 1
            }
            // Single condensed line, ellipsized at the end, with 50 pixels of left padding; clicks
            // go to the Launcher as the OnClickListener.
            bubbleTextView.apply {
                applyFromShortcutInfo(si, launcherAppState.iconCache)
                typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
                ellipsize = TextUtils.TruncateAt.END
                setLines(1)
                isSingleLine = true
                setLineHeight(1)
                setPadding(50, 0, 0, 0)
                gravity = Gravity.CENTER
                setOnClickListener(launcher)
            }
            // The database row is written before the view is added, and both calls get container
            // -100, the same screen and the same cell, so the stored item and the shown icon
            // agree.
            LauncherModel.addItemToDatabase(context, si as ItemInfo, -100L, screenId, xy[0], xy[1])
            launcher.workspace.addInScreen(bubbleTextView as View, -100, screenId, xy[0], xy[1], spanX, spanY, false)
        }
    }

    /**
     * true sets the badge to 1 and false sets it to 0. The icon is found by a target component
     * whose short flattened name ends with the activity's simple name, so its title does not
     * matter. Nothing happens if no view matches or its tag is not an ItemInfo, and the view is
     * redrawn only if it is a BubbleTextView.
     */
    public fun updateNotificationWalkThroughBadge(workspace: Workspace, badgeCount: Boolean) {
        Timber.d("updateNotificationWalkThroughBadge")
        val launcherView = workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && null != info.intent) {
                // Items that have an intent but no target component are skipped rather than
                // failing.
                val targetComponent = info.targetComponent ?: return@getFirstMatch false
                val componentName = targetComponent.flattenToShortString()
                Timber.d("Component: %s -> Classname: %s", componentName, AccessNotificationWalkThroughActivity::class.java.simpleName)
                return@getFirstMatch componentName.endsWith(AccessNotificationWalkThroughActivity::class.java.simpleName)
            }
            return@getFirstMatch false
        }
        launcherView?.let {
            val itemInfo = (it.tag as? ItemInfo) ?: return
            itemInfo.badgeCount = if (badgeCount) 1 else 0
            if (launcherView is BubbleTextView) {
                Timber.d("launcherView is BubbleTextView")
                launcherView.updateBadgeCount()
            }
        }
    }

    /**
     * Reads the colon-separated component list from the secure setting and returns true on the
     * first entry whose package equals this app's package. For example,
     * "pkg.one/.ServiceA:pkg.two/.ServiceB" with packageName pkg.two matches on the second entry.
     * An empty or absent setting, or entries that fail to parse, give false.
     */
    private fun isNotificationListenersEnabled(context: Context): Boolean {
        val pkgName = context.packageName
        val flat = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":").toTypedArray()
            for (i in names.indices) {
                val cn = ComponentName.unflattenFromString(names[i])
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
