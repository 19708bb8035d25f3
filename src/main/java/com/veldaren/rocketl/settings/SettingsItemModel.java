package com.veldaren.rocketl.settings;

/**
 * A row of the settings lists: its text, the value it stands for and its icon (0 for none).
 */
public class SettingsItemModel {
    public String text;
    private final String dataString;
    private final int iconRes;

    public SettingsItemModel(String text, String dataString, int iconRes) {
        this.text = text;
        this.dataString = dataString;
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public String getDataString() {
        return dataString;
    }

    public int getIconRes() {
        return iconRes;
    }
}
