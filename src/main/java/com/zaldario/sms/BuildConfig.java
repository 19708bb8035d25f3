package com.zaldario.sms;

/**
 * The build's constants, as the Android build generates them. FLAVOR picks the launcher variant
 * (util.LauncherUtils); it is not final, so a test can pick another variant.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.zaldario.sms";
    public static final String BUILD_TYPE = "debug";
    public static String FLAVOR = "messengerHome";
    public static final int VERSION_CODE = 331;
    public static final String VERSION_NAME = "3.0.31";
}
