/*
 * Static helpers for unit conversion, system bar heights, screen size class and icon bitmaps.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Utilities {
    public static final boolean ATLEAST_JB_MR2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // For example, 48 dp at density 2.0 gives 96.0, which Math.round turns into 96 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getBottomNavBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        // Looks the dimension up by name among the platform's resources; when it is not found the
        // id is 0 and the height returned is 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits, so large and xlarge screens count as tablets and small and
        // normal screens do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws the drawable into a square bitmap of the launcher's icon size.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = pxFromDp(LauncherAppState.getInstance().getInvariantDeviceProfile().iconSize,
                context.getResources().getDisplayMetrics());
        // A bitmap source is only scaled, and a non-square bitmap is stretched to the square.
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), size, size, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Other drawables are drawn into a new ARGB_8888 square; setBounds changes the drawable's
        // own bounds as a side effect.
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
