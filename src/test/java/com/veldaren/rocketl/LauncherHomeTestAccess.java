/*
 * Passes app installs and home starts through to LauncherHomeTest's helpers, unwrapping the
 * started activity, and gathers every cell layout a launcher shows: the workspace screens, then
 * the hotseat.
 */
package com.veldaren.rocketl;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen helpers of LauncherHomeTest, for tests in other packages.
 */
public final class LauncherHomeTestAccess {
    public static void installApp(String packageName, String label, boolean launchable) {
        LauncherHomeTest.installApp(packageName, label, launchable);
    }

    public static MainLauncher startHome() {
        return LauncherHomeTest.startHome().get();
    }

    public static List<CellLayout> allLayouts(Launcher launcher) {
        // A new list copied from the screen map's values, so appending the hotseat layout leaves
        // the workspace map unchanged.
        List<CellLayout> layouts = new ArrayList<>(launcher.getWorkspace().getScreens().values());
        layouts.add(launcher.getHotseat().getLayout());
        return layouts;
    }
}
