/*
 * Makes a RecyclerView settle with the item nearest its center aligned after a fling or scroll.
 * attach() forwards to attachToRecyclerView.
 */
package app.util;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ToolSnapHelper extends LinearSnapHelper {
    public void attach(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
