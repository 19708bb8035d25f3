/*
 * Wraps one CellLayout that fills the frame, set to a single row with one column per hotseat icon
 * in the profile. This grid size replaces the one CellLayout took in its own constructor.
 * getLayout gives callers the grid to place icons in.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The row of icons under the home screen pages.
 */
public class Hotseat extends FrameLayout {
    private final CellLayout mContent;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new CellLayout(context);
        mContent.setGridSize(LauncherAppState.getInstance().getInvariantDeviceProfile().numHotseatIcons, 1);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellLayout getLayout() {
        return mContent;
    }
}
