/*
 * Puts one shortcut to WallpaperPickerIconActivity in a free 1x1 cell on home screen 0 unless it
 * is already there. An existing icon is recognised only by the exact title "Wallpaper" together
 * with an intent whose string contains "WallpaperPickerIconActivity". doMigration runs that check,
 * then delegates to addWallpaperIconInAvailableSpace, which repeats the check, finds a cell,
 * stores a ShortcutInfo in the launcher database and adds a matching BubbleTextView at the same
 * position.
 */
package com.veldaren.rocketl.migrations

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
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
import com.veldaren.rocketl.customcontent.access.WallpaperPickerIconActivity

import timber.log.Timber

object WallpaperPickerMigration {
    /**
     * Returns false only when the icon is found; otherwise it returns true, even if no free cell
     * existed and nothing was added.
     */
    fun doMigration(context: Context, launcher: Launcher): Boolean {
        // The match uses a literal class-name string, whereas AccessNotificationMigration uses the
        // class reference's simpleName.
        val launcherApp = launcher.workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && info.title == "Wallpaper") {
                return@getFirstMatch info.intent.toString().contains("WallpaperPickerIconActivity")
            }
            return@getFirstMatch false
        }
        if (launcherApp != null) {
            Timber.d("There's a wallpaper icon already on homescreen!")
            return false
        }
        val launcherAppState = LauncherAppState.getInstance()
        var screenCellLayout = MigrationHelper.screenCellLayout(launcher.workspace)
        val maxRows = screenCellLayout?.countY
        addWallpaperIconInAvailableSpace(launcher.workspace, launcher, launcherAppState)
        return true
    }

    private fun addWallpaperIconInAvailableSpace(workspace: Workspace, launcher: Launcher, launcherAppState: LauncherAppState) {
        val screenId: Long = 0
        // The non-null cast fails if screen id 0 yields null or a view that is not a CellLayout.
        val layout = workspace.screens[screenId] as CellLayout
        val launcherView = workspace.getFirstMatch { info: ItemInfo?, view: View? ->
            if (info != null && info.title == "Wallpaper") {
                return@getFirstMatch info.intent.toString().contains("WallpaperPickerIconActivity")
            }
            return@getFirstMatch false
        }
        if (launcherView != null) {
            Timber.v("There's a wallpaper picker icon already on homescreen!")
            return
        }
        val xy = IntArray(2)
        val spanX = 1
        val spanY = 1
        // When no 1x1 cell is free, the method returns silently with nothing written.
        if (layout.findCellForSpan(xy, spanX, spanY)) {
            val context = (launcher as Context)
            val intent = Intent(context, (WallpaperPickerIconActivity::class.java))
            val resolveInfo = launcher.packageManager.resolveActivity(intent, 0)
            val li = LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, context)
            val si = ShortcutInfo(li, context)
            // Uses zero padding, unlike the 50-pixel left padding of the access-notification icon.
            val bubbleTextView = BubbleTextView(context).apply {
                applyFromShortcutInfo(si, launcherAppState.iconCache)
                typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
                ellipsize = TextUtils.TruncateAt.END
                setLines(1)
                isSingleLine = true
                setLineHeight(1)
                setPadding(0, 0, 0, 0)
                gravity = Gravity.CENTER
                setOnClickListener(launcher)
            }
            // The database row is written first and then the view, with container -100 and the
            // same screen and cell, so the stored layout matches what is shown.
            LauncherModel.addItemToDatabase(context, si as ItemInfo, -100L, screenId, xy[0], xy[1])
            launcher.workspace.addInScreen(bubbleTextView as View, -100, screenId, xy[0], xy[1], spanX, spanY, false)
        }
    }
}
