package android.app.wallpaper;

/**
 * Robolectric 4.18's ShadowWallpaperManager names this API 36 class in its methods; the SDK 35
 * android-all jar that the tests run on lacks it, so WallpaperManager could not be shadowed.
 */
public final class WallpaperDescription {
}
