package com.veldaren.rocketl.themes.packs;

/**
 * The "no icon pack" choice: the apps' own icons.
 */
public class DefaultIcons {
}
