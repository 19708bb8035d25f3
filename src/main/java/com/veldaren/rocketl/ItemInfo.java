package com.veldaren.rocketl;

import android.content.ComponentName;
import android.content.Intent;

import com.veldaren.rocketl.compat.UserHandleCompat;

/**
 * An item the launcher shows: where it sits, what it is called and what it opens.
 */
public class ItemInfo {
    public static final int NO_ID = -1;

    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    public Intent intent;
    public int badgeCount;
    /**
     * Bit 1 set: the app was installed by the user and can be uninstalled.
     */
    public int flags;
    public UserHandleCompat user = UserHandleCompat.myUserHandle();

    public Intent getIntent() {
        return intent;
    }

    public ComponentName getTargetComponent() {
        return intent == null ? null : intent.getComponent();
    }
}
