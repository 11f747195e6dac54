/*
 * Splits a horizontal gap across grid columns so each gap between neighbours totals spacing, and
 * adds verticalSpacing between rows. includeEdge also puts the full gap on the outer left, right,
 * top and bottom.
 */
package app.ui.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int verticalSpacing;
    private final int spanCount;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int verticalSpacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Assumes each item takes one span; spanCount must be nonzero or the modulo throws.
        int column = position % spanCount;

        if (includeEdge) {
            // Example, spacing 12 and 3 columns: lefts 12, 8, 4 and rights 4, 8, 12, so outer
            // edges get 12 and inner gaps 4+8 or 8+4 give 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            // Same example without edges: lefts 0, 4, 8, rights 8, 4, 0; outer edges get nothing
            // and inner gaps stay 12.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
