package com.vellaza.baselib;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between a RecyclerView's items: the standard gap between the thumbnails of an image strip
 * (Context form), or the given spacing between the cells of a grid of spanCount columns, with or
 * without the outer edges.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public SpacingItemDecoration(Context context) {
        // One column and no outer edges. On a horizontal strip only the left gap is applied.
        this(1, context.getResources().getDimensionPixelSize(R.dimen.gallery_item_spacing), false);
    }

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed has no adapter position, so it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it is excluded here to let grids reach
        // the column arithmetic.
        if (!(layoutManager instanceof GridLayoutManager) && layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            // a strip: a gap before every item but the first
            outRect.left = position > 0 ? spacing : 0;
            return;
        }
        // Example: spanCount 3, spacing 30. With edges, left/right are 30/10, 20/20 and 10/30.
        // Without edges, they are 0/20, 10/10 and 20/0. Every cell loses the same width, so the
        // columns stay equal.
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
