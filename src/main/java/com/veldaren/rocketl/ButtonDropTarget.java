/*
 * Base class for the drop targets in the drag bar. Launcher's touch dispatch asks acceptDrop,
 * which defers to the subclass's supportsDrop, then calls onDrop, which hands the drag to
 * completeDrop. setHovered switches the label between mHoverColor and white as the finger moves.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled drop target in the bar shown while an icon is dragged.
 */
public abstract class ButtonDropTarget extends TextView implements DropTarget {
    protected Launcher mLauncher;
    /**
     * Stays 0, which is transparent, until it is assigned.
     */
    protected int mHoverColor;

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unwraps ContextWrapper layers, such as a themed wrapper, until the Launcher activity is
        // found.
        while (!(context instanceof Launcher) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // mLauncher stays null when the view is inflated outside a Launcher.
        mLauncher = context instanceof Launcher ? (Launcher) context : null;
    }

    protected void setDrawable(int resId) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    protected abstract boolean supportsDrop(DragSource source, ItemInfo info);

    @Override
    public boolean acceptDrop(DragObject d) {
        return supportsDrop(d.dragSource, d.dragInfo);
    }

    @Override
    public void onDrop(DragObject d) {
        completeDrop(d);
    }

    abstract void completeDrop(DragObject d);

    /**
     * Tints the label while a dragged icon hovers over it.
     */
    public void setHovered(boolean hovered) {
        if (hovered) {
            setTextColor(mHoverColor);
        } else {
            setTextColor(getResources().getColor(android.R.color.white));
        }
    }
}
