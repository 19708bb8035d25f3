package com.veldaren.rocketl;

import java.util.ArrayList;

/**
 * A folder on the home screen; its items are stored with the folder's id as their container.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }
}
