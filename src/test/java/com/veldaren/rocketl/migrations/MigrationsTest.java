/*
 * Checks that the home-screen migrations can be run again safely. On a started launcher, each
 * doMigration returns true the first time and false the second, and afterwards each migrated icon
 * appears exactly once. icons scans every cell layout and counts the views whose ItemInfo target
 * names the given class. The Chrome migration is checked in the hotseat by title.
 */
package com.veldaren.rocketl.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.View;

import com.veldaren.rocketl.CellLayout;
import com.veldaren.rocketl.ItemInfo;
import com.veldaren.rocketl.LauncherHomeTestAccess;
import com.veldaren.rocketl.MainLauncher;
import com.veldaren.rocketl.customcontent.access.WallpaperPickerIconActivity;
import com.veldaren.rocketl.customcontent.access.walkthrough.AccessNotificationWalkThroughActivity;
import com.veldaren.rocketl.emojistore.ui.EmojiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The migrations that put one icon on the home screen: run twice, each adds its icon once.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {

    private static int icons(MainLauncher launcher, String className) {
        int count = 0;
        for (CellLayout layout : LauncherHomeTestAccess.allLayouts(launcher)) {
            // Views without an ItemInfo tag, or whose target is null, are not counted.
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                ComponentName target = tag instanceof ItemInfo ? ((ItemInfo) tag).getTargetComponent() : null;
                if (target != null && target.getClassName().equals(className)) count++;
            }
        }
        return count;
    }

    @Test
    public void eachMigrationAddsItsIconOnce() {
        // Chrome is installed before home starts; the Chrome migration's result is checked in the
        // hotseat below.
        LauncherHomeTestAccess.installApp("com.android.chrome", "Chrome", true);
        MainLauncher launcher = LauncherHomeTestAccess.startHome();
        assertTrue(AccessNotificationMigration.INSTANCE.doMigration(launcher, launcher));
        assertFalse(AccessNotificationMigration.INSTANCE.doMigration(launcher, launcher));
        assertTrue(WallpaperPickerMigration.INSTANCE.doMigration(launcher, launcher));
        assertFalse(WallpaperPickerMigration.INSTANCE.doMigration(launcher, launcher));
        assertTrue(EmojiMigration.INSTANCE.doMigration(launcher, launcher));
        assertFalse(EmojiMigration.INSTANCE.doMigration(launcher, launcher));
        assertTrue(BrowserChromeMigration.INSTANCE.doMigration(launcher, launcher));
        assertFalse(BrowserChromeMigration.INSTANCE.doMigration(launcher, launcher));

        assertEquals(1, icons(launcher, AccessNotificationWalkThroughActivity.class.getName()));
        assertEquals(1, icons(launcher, WallpaperPickerIconActivity.class.getName()));
        assertEquals(1, icons(launcher, EmojiActivity.class.getName()));
        CellLayout hotseat = launcher.getHotseat().getLayout();
        int chromes = 0;
        for (int i = 0; i < hotseat.getChildCount(); i++) {
            // Counts by title, since the hotseat is searched by its label rather than by a target
            // class.
            if ("Chrome".contentEquals(((ItemInfo) hotseat.getChildAt(i).getTag()).title)) chromes++;
        }
        assertEquals(1, chromes);
        // The middle column of row 0 must hold Chrome; with five columns that is column 2.
        View center = hotseat.getChildAt(hotseat.getCountX() / 2, 0);
        assertEquals("Chrome", ((ItemInfo) center.getTag()).title.toString());
    }
}
