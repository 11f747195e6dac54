/*
 * Renders groups of media keyed by date label. The outer list has one row per key, in the map's
 * insertion order, and each row holds its own four-column grid bound to that key's items. The map
 * is shared with the caller, which changes it and then calls refresh so the label list follows.
 * Thumbnail taps are passed up with the group's list and the tapped index.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivazo.photography.photogalleryhd.gallery.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.model.MediaItem;

/**
 * One block per date label: the label, then a grid with the thumbnails viewed that day.
 */
public class RecentMediaAdapter extends RecyclerView.Adapter<RecentMediaAdapter.GroupHolder> {

    /**
     * Receives the tapped group's full item list plus the position within it.
     */
    public interface OnItemClickListener {
        void onItemClick(ArrayList list, int position);
    }

    private static final int COLUMNS = 4;

    private final Activity activity;
    private final LinkedHashMap<String, ArrayList<MediaItem>> groups;
    /**
     * Snapshot of the map keys used for positions; it stays stale after the map changes until
     * refresh is called.
     */
    private final ArrayList<String> labels = new ArrayList<>();
    private OnItemClickListener listener;

    public RecentMediaAdapter(Activity activity, LinkedHashMap<String, ArrayList<MediaItem>> groups) {
        this.activity = activity;
        this.groups = groups;
        labels.addAll(groups.keySet());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the key snapshot and redraws every row; call it after adding or removing map
     * entries.
     */
    public void refresh() {
        labels.clear();
        labels.addAll(groups.keySet());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_recent_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        String label = labels.get(position);
        holder.label.setText(label);
        // A new inner adapter is created on every bind, so a recycled row never keeps the previous
        // group's items.
        holder.grid.setAdapter(new ThumbAdapter(groups.get(label)));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final RecyclerView grid;

        GroupHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.recent_date_label);
            grid = itemView.findViewById(R.id.recent_grid);
            grid.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
            // The inner grid does not scroll on its own; the outer list does all the scrolling.
            grid.setNestedScrollingEnabled(false);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
        private final ArrayList<MediaItem> items;

        ThumbAdapter(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbHolder(LayoutInflater.from(activity).inflate(R.layout.item_recent_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
            Glide.with(activity).load(items.get(position).getPath()).apply(new RequestOptions().centerCrop()).into(holder.image);
            holder.itemView.setOnClickListener(view -> {
                // The listener is read at tap time, so one set after binding still receives taps,
                // and taps are ignored while it is null.
                if (listener != null) {
                    listener.onItemClick(items, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A label whose map value is null gives an empty grid instead of failing.
            return items == null ? 0 : items.size();
        }
    }

    private static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recent_thumb);
        }
    }
}
