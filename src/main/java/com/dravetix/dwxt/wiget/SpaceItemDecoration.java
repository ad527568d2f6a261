/*
 * Spaces a grid using only left and top offsets: the first column gets no left gap, the first row
 * gets no top gap, and the right and bottom offsets stay zero.
 */
package com.dravetix.dwxt.wiget;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with spanCount columns.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecoration(int spanCount, int horizontalSpace, int verticalSpace) {
        this.spanCount = spanCount;
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With spanCount 3, position 4 is column 1 of row 1, so it gets both gaps, while position
        // 0 gets neither; this holds only when every item spans a single column.
        outRect.left = position % spanCount == 0 ? 0 : horizontalSpace;
        outRect.top = position < spanCount ? 0 : verticalSpace;
    }
}
