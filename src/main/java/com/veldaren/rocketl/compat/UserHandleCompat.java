/*
 * Wraps a UserHandle; instances come only from myUserHandle, which takes the calling process's
 * user.
 */
package com.veldaren.rocketl.compat;

import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

public class UserHandleCompat {
    private final UserHandle mUser;

    private UserHandleCompat(UserHandle user) {
        mUser = user;
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public UserHandle getUser() {
        return mUser;
    }

    /**
     * Puts this user on the intent under the given extra name.
     */
    public void addToIntent(Intent intent, String name) {
        // The extra holds the UserHandle itself, not this wrapper.
        intent.putExtra(name, mUser);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their handles are; null and other types are never equal.
        return o instanceof UserHandleCompat && mUser.equals(((UserHandleCompat) o).mUser);
    }

    @Override
    public int hashCode() {
        return mUser.hashCode();
    }
}
