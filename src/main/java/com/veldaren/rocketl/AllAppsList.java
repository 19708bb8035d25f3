/*
 * Checks whether a package still offers an activity for the launcher's main intent. It asks the
 * package manager for matches limited to that package, and an empty result means there are none.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.content.Intent;

import com.veldaren.rocketl.compat.UserHandleCompat;

public class AllAppsList {
    /**
     * True while the package still has a launchable activity.
     */
    public static boolean packageHasActivities(Context context, String packageName, UserHandleCompat user) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
