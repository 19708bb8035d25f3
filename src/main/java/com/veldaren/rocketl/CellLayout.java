/*
 * Lays children out on a grid of mCountX by mCountY cells, taken from the device profile until
 * setGridSize changes it. Each child carries its cell and span in CellLayout.LayoutParams, which
 * addViewToCell sets. getChildAt(x, y) finds the child covering a cell, and isRegionVacant and the
 * two find methods build on it to place new items. Measuring divides the padded size evenly among
 * the cells and gives each child exactly its span of cells.
 */
package com.veldaren.rocketl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the home screen: a grid of cells, each child covering spanX by spanY cells.
 */
public class CellLayout extends ViewGroup {
    private int mCountX;
    private int mCountY;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        InvariantDeviceProfile idp = LauncherAppState.getInstance().getInvariantDeviceProfile();
        setGridSize(idp.numColumns, idp.numRows);
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        requestLayout();
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        /**
         * Spans default to a single cell, and the constructor replaces them with the given spans.
         */
        public int cellHSpan = 1;
        public int cellVSpan = 1;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // onMeasure sizes children from the spans, not from these width and height values.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            cellHSpan = spanX;
            cellVSpan = spanY;
        }
    }

    public void addViewToCell(View child, int x, int y, int spanX, int spanY) {
        child.setLayoutParams(new LayoutParams(x, y, spanX, spanY));
        addView(child);
    }

    public View getChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A cell is covered when x lies in [cellX, cellX + cellHSpan) and y lies in the
            // vertical range. For example, a 2x1 child at (1, 0) covers (1, 0) and (2, 0). The
            // first covering child in child order is returned, and null when none covers the cell.
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        // A region that runs past the grid is never vacant. With 5 columns, x = 4 and spanX = 2
        // fails because 6 > 5.
        if (x < 0 || y < 0 || x + spanX > mCountX || y + spanY > mCountY) return false;
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                // Every cell is checked through getChildAt, so the cost grows with the region's
                // area times the child count.
                if (getChildAt(i, j) != null) return false;
            }
        }
        return true;
    }

    /**
     * Finds the first vacant area, row by row from the top left; its cell goes into cellXY.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Start positions stop where the span still fits: for 5 rows and spanY = 2, y runs from 0
        // to 3. cellXY is left unchanged when nothing fits.
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like findCellForSpan, searching from the bottom right.
     */
    public boolean findLastCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Starts at the last position where the span fits, mCountX - spanX and mCountY - spanY,
        // then moves left along each row and up through the rows.
        for (int y = mCountY - spanY; y >= 0; y--) {
            for (int x = mCountX - spanX; x >= 0; x--) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division drops the remainder, so a 1000 px width with no padding over 3 columns
        // gives 333 px cells and 1 px left over. The grid size must not be zero, or this divides
        // by zero.
        int cellW = (width - getPaddingLeft() - getPaddingRight()) / mCountX;
        int cellH = (height - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cellW * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellH * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputes the cell size from the laid-out bounds the same way onMeasure does. Each
        // child starts at the padding plus its cell index times the cell size, so with 208 px
        // cells, cellX 2 starts 416 px in from the padding.
        int cellW = (r - l - getPaddingLeft() - getPaddingRight()) / mCountX;
        int cellH = (b - t - getPaddingTop() - getPaddingBottom()) / mCountY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.cellX * cellW;
            int top = getPaddingTop() + lp.cellY * cellH;
            // Each child keeps the size measured for its span, so it fills its cells from the top
            // left.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
