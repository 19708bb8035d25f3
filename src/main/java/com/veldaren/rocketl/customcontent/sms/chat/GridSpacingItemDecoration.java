/*
 * Adds equal gaps between cells of a grid RecyclerView. An item's column sets how its horizontal
 * spacing is split, and its row decides whether it gets top spacing. The value of includeEdge
 * decides whether the outer border also gets spacing. spanCount must be positive.
 */
package com.veldaren.rocketl.customcontent.sms.chat;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = (position % spanCount); // item column

        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30. Each inner gap is 10+20=30, the same as the outer edges.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 30, the columns get left/right 0/20, 10/10 and 20/0.
            // Each inner gap is 30 and there is no outer border.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

}
