/*
 * Column names and constant values for the favorites table that LauncherModel creates, writes and
 * reads.
 */
package com.veldaren.rocketl;

/**
 * Names and values of the launcher's favorites table.
 */
public class LauncherSettings {
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";

        /**
         * Container values are negative so they never clash with positive row ids, which
         * LauncherModel reads as folder ids.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        /**
         * loadWorkspaceItems builds a FolderInfo only for this type.
         */
        public static final int ITEM_TYPE_FOLDER = 2;
    }
}
