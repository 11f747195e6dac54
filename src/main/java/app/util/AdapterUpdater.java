/*
 * Refreshes a RecyclerView adapter by reporting its whole data set as changed, so every visible
 * row rebinds.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdapterUpdater {

    public static void update(RecyclerView.Adapter adapter, List oldItems, List newItems) {
        adapter.notifyDataSetChanged();
    }
}
