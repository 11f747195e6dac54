/*
 * Computes row layout from the item count of the wrapped RecyclerView's adapter and from the span
 * and height figures that subclasses supply.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpanProvider implements SectionAdapter.SectionHolder {

    private final RecyclerView recyclerView;

    public SpanProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getItemCount() {
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    /**
     * Top of the row holding each position, and the total height at index getItemCount().
     */
    public int[] getRowOffsets() {
        int count = getItemCount();
        int[] offsets = new int[count + 1];
        int spanCount = Math.max(1, getSpanCount());
        int top = 0;
        int used = 0;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            // Spans are clamped to 1..spanCount. Example with 3 spans, spans 1,2,1,3 and heights
            // 10,20,15,30: offsets are 0,0,20,35 with a total of 65, because items 2 and 3 each
            // overflow the row in use.
            int span = Math.min(spanCount, Math.max(1, getItemSpan(i)));
            if (used + span > spanCount) {
                top += rowHeight;
                used = 0;
                rowHeight = 0;
            }
            offsets[i] = top;
            used += span;
            rowHeight = Math.max(rowHeight, getItemHeight(i));
        }
        offsets[count] = top + rowHeight;
        return offsets;
    }
}
