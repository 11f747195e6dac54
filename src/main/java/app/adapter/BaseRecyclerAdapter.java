/*
 * Abstract adapter base that owns an internally created item list, empty at first, plus the
 * activity's layout inflater for subclasses to inflate rows.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    protected Activity activity;
    protected List items;
    protected LayoutInflater inflater;

    public BaseRecyclerAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList();
        inflater = activity.getLayoutInflater();
    }

    public synchronized void addItem(Object item) {
        items.add(item);
        onDataChanged();
        // The notified index comes from indexOf, so when an equal item is already present the
        // first match's index is reported.
        notifyItemInserted(items.indexOf(item));
    }

    // Hook called after an item is added; does nothing by default
    synchronized void onDataChanged() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
