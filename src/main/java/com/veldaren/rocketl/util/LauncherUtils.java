/*
 * Tells which product variant this build is by comparing BuildConfig.FLAVOR with fixed names. Each
 * check is an exact, case-sensitive match on a distinct name, so at most one single-flavor method
 * returns true in a build.
 */
package com.veldaren.rocketl.util;

import com.zaldario.sms.BuildConfig;

/**
 * Which launcher variant this build is, from the build's flavor.
 */
public class LauncherUtils {

    /**
     * True for either messenger variant, home or lite.
     */
    public static boolean isMessengerLauncher() {
        return isMessengerHomeLauncher() || isMessengerLiteLauncher();
    }

    public static boolean isMessengerHomeLauncher() {
        // The string must match the Gradle product flavor name exactly. If the flavor is renamed,
        // this check returns false in every build.
        return "messengerHome".equals(BuildConfig.FLAVOR);
    }

    public static boolean isMessengerLiteLauncher() {
        return "messengerLite".equals(BuildConfig.FLAVOR);
    }

    public static boolean isEmailLauncher() {
        return "email".equals(BuildConfig.FLAVOR);
    }

    public static boolean isAccessLauncher() {
        return "access".equals(BuildConfig.FLAVOR);
    }

    public static boolean isCouponLauncher() {
        return "coupon".equals(BuildConfig.FLAVOR);
    }

    public static boolean isNewsLauncher() {
        return "news".equals(BuildConfig.FLAVOR);
    }

    public static boolean isSportsLauncher() {
        return "sports".equals(BuildConfig.FLAVOR);
    }

    public static boolean isShieldLauncher() {
        return "shield".equals(BuildConfig.FLAVOR);
    }

    public static boolean isFinanceLauncher() {
        return "finance".equals(BuildConfig.FLAVOR);
    }

    public static boolean isMindfulLauncher() {
        return "mindful".equals(BuildConfig.FLAVOR);
    }
}
