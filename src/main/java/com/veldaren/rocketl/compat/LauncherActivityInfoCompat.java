/*
 * Pairs a ResolveInfo with the PackageManager of the context it was created with. The component
 * name is built once from the activity's package and class name, while label and icon are loaded
 * anew from the PackageManager on every call. The user is always the current process's own user.
 */
package com.veldaren.rocketl.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A launchable activity as the package manager resolves it.
 */
public class LauncherActivityInfoCompat {
    private final ResolveInfo mResolveInfo;
    private final PackageManager mPm;
    private final ComponentName mComponentName;

    /**
     * Package-private; code in other packages creates instances through fromResolveInfo.
     */
    LauncherActivityInfoCompat(Context context, ResolveInfo info) {
        mResolveInfo = info;
        mPm = context.getPackageManager();
        mComponentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public static LauncherActivityInfoCompat fromResolveInfo(ResolveInfo info, Context context) {
        return new LauncherActivityInfoCompat(context, info);
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public UserHandleCompat getUser() {
        return UserHandleCompat.myUserHandle();
    }

    public CharSequence getLabel() {
        return mResolveInfo.loadLabel(mPm);
    }

    public Drawable getIcon() {
        return mResolveInfo.loadIcon(mPm);
    }

    public ApplicationInfo getApplicationInfo() {
        return mResolveInfo.activityInfo.applicationInfo;
    }
}
