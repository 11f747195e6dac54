/*
 * Shows media items in a grid split by date header rows, and keeps a multi-select state that
 * callers read through public fields. setItems swaps the list and passes the old and new lists to
 * AdapterUpdater. getItemViewType picks a header or media layout for each row, and
 * onBindViewHolder fills the row and installs its handlers. A long click on a media row starts
 * selection mode. Later clicks toggle items and keep selectedBytes and selectedCount in step, and
 * deselecting the last item ends the mode. Each activation reaches the listener as an index that
 * counts media rows only, computed by toMediaIndex.
 */
package app.adapter;

import app.model.MediaItem;
import app.util.AdapterUpdater;
import app.util.MediaLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AspectImageView;

import java.util.List;

/**
 * Same header/media split and selection rules as SelectableMediaAdapter, but without name labels,
 * item spans or a mode listener. Header rows use typeHeader and media rows use typeMedia.
 */
public class MediaGridAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder, so the
     * two values must stay distinct.
     */
    final int typeHeader = 1;
    final int typeMedia = 0;

    /**
     * Static, so every instance shares it. Each media holder's layout callback overwrites it with
     * its own image height, and the last layout to run wins.
     */
    static private int imageHeight;

    private List items;
    private final SelectionListener listener;
    private final Context context;

    public interface SelectionListener {
        /**
         * position counts media rows only, not adapter rows. changeSelection is true when the
         * click happened in selection mode or started it.
         */
        void onItemActivated(int position, boolean changeSelection);
    }

    public interface SelectionModeCallback {

    }

    /**
     * Selection totals: selectedBytes sums getSize() over the selected items and selectedCount
     * counts them. Both go back to zero when the last item is deselected.
     */
    public boolean selectionMode = false;
    public long selectedBytes = 0;
    public int selectedCount = 0;
    private int thumbnailSize = 0;

    public MediaGridAdapter(SelectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.list_thumb_square_size);
        // With stable IDs, RecyclerView matches views by getItemId, which here is the position
        // itself.
        setHasStableIds(true); // enable stable IDs
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {
        final AspectImageView image;
        LinearLayout labelContainer;
        TextView sizeText;
        ImageView checkIcon;

        MediaViewHolder(View itemView) {
            super(itemView);
            image = (AspectImageView) itemView.findViewById(R.id.media_image);
            labelContainer = (LinearLayout) itemView.findViewById(R.id.labelLayout);
            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);

            // A global layout listener fires on every layout pass of the tree, not just the first,
            // so the stored height follows later size changes.
            image.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutReady());

        }

        private void onLayoutReady() {
            setImageHeight(image.getHeight());
        }
    }

    // رقم العنصر الفعلي بعد استثناء الـ date labels
    public int toMediaIndex(int position) {
        // Counts media rows up to and including position, then subtracts one. With rows [header,
        // media, media, header, media] and position 4, the count reaches 3, so the result is 2. A
        // header position never matches, so every media row is counted. A null list throws inside
        // the try, leaving the result at 0.
        int mediaIndex = 0;

        try {
            for (int i = 0; i < items.size(); i++) {
                if (!( (MediaItem) items.get(i)).isHeader()) {
                    if (i ==  position) {
                        mediaIndex++;
                        break;
                    } else {
                        mediaIndex++;
                    }
                }
            }
        } catch (Exception e) {
        }

        // A zero count stays 0, so the result is never negative.
        if(mediaIndex > 0) {
            mediaIndex = mediaIndex - 1;
        } else {
            mediaIndex = 0;
        }

        return mediaIndex;
    }

    public void setItems(List items) {
        List old = this.items;
        this.items = items;
        // The previous list is kept so AdapterUpdater can compare it with the new one.
        AdapterUpdater.update(this, old, items);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is the row slot, so after a list change the same ID can belong to a different
        // item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A null entry, a null list or an out-of-range position (through the exception path)
            // all fall back to the media type.
            if (items.get(position) != null && ((MediaItem) items.get(position)).isHeader()) {
                return typeHeader;
            } else {
                return typeMedia;
            }

        }catch (Exception e) {
            return typeMedia;

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows only show their label. String concatenation turns a null label into the text
        // "null".
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).label.setText("" + ((MediaItem) items.get(position)).getLabel());
        } else {
            try {
                MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                MediaItem item = (MediaItem) items.get(position);
                // Tags the image view with its item under R.id.target_image, so code that holds
                // the view can reach the bound item.
                mediaHolder.image.setTag(R.id.target_image, item);

                // Handlers are replaced on every bind and capture this bind's position and item.
                // notifyItemChanged triggers a rebind, which installs fresh ones.
                mediaHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(selectionMode) {
                            System.out.println(">>>> onClick adapter item::::" + position);
                            // The toggle runs first, so hasSelected below already sees the new
                            // state. Example: items of 100 and 50 bytes are selected (150, count
                            // 2). Deselecting the 50 leaves one selected, giving 100 and 1.
                            // Deselecting the 100 then finds none, so the mode ends and both
                            // totals go to 0.
                            item.setSelected(!item.isSelected());

                            if(!item.isSelected()) {
                                if(hasSelected()) {
                                    selectedBytes -= item.getSize();
                                    selectedCount--;
                                } else {
                                    selectionMode = false;
                                    selectedBytes = 0;
                                    selectedCount = 0;
                                }
                            } else {
                                selectedBytes += item.getSize();
                                selectedCount++;
                            }

                            // Rebinds this row so its check icon and scale match the new
                            // selection.
                            MediaGridAdapter.this.notifyItemChanged(position);

                            int mediaIndex = toMediaIndex(position);
                            listener.onItemActivated(mediaIndex, true);
                        } else {
                            int mediaIndex = toMediaIndex(position);
                            listener.onItemActivated(mediaIndex, false);
                        }
                    }
                });

                try {
                    // Glide loads the file path center-cropped into the thumbnail. An exception
                    // while starting the request is only printed.
                    Glide
                            .with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().centerCrop())
                            .into((mediaHolder.image));
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Only video files show the label, filled with the formatted duration. Other rows
                // hide it, so a reused view does not keep an old label.
                if(MediaLoader.isVideoFile(item.getPath())) {
                    mediaHolder.labelContainer.setVisibility(View.VISIBLE);
                    mediaHolder.sizeText.setText(MediaLoader.formatDuration(context, item.getDuration()));
                } else {
                    mediaHolder.labelContainer.setVisibility(View.GONE);
                }

                // Selected rows show the check icon and shrink to 90%. The else branch restores
                // full size because views are reused.
                if(item.isSelected()) {
                    mediaHolder.checkIcon.setVisibility(View.VISIBLE);
                    mediaHolder.image.setScaleX(0.9f);
                    mediaHolder.image.setScaleY(0.9f);
                } else {
                    mediaHolder.checkIcon.setVisibility(View.GONE);
                    mediaHolder.image.setScaleX(1f);
                    mediaHolder.image.setScaleY(1f);
                }

                mediaHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            // Acts only when selection mode is off. During selection a long click
                            // changes nothing but is still consumed. The totals are overwritten
                            // with this single item rather than added to.
                            if(!selectionMode) {
                                System.out.println(">>>> onLongClick adapter item::::" + position);

                                selectionMode = true;

                                item.setSelected(true);
                                selectedBytes = item.getSize();
                                selectedCount = 1;

                                int mediaIndex = toMediaIndex(position);
                                listener.onItemActivated(mediaIndex, true);

                                MediaGridAdapter.this.notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                        }
                        // Returning true consumes the long press, so the click handler does not
                        // also run for it.
                        return true;
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // typeHeader rows are headers.
        if (viewType == typeHeader) {// header view
            // Header rows inflate the date layout. Every other type gets the media layout and a
            // MediaViewHolder.
            View cardView = LayoutInflater.from(context).inflate(R.layout.list_item_date, parent, false);
            return new HeaderViewHolder(cardView);
        } else {
            View cardView = LayoutInflater.from(context).inflate(R.layout.list_item_video, parent, false);
            return new MediaViewHolder(cardView); // image view
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if(holder instanceof MediaGridAdapter.MediaViewHolder) {
            try {
                System.out.println(">>>> onViewRecycled.......");
                // Clearing the Glide request on the recycled image stops a pending load from
                // landing in a view that will be rebound to another item.
                Glide.with(context).clear(((MediaGridAdapter.MediaViewHolder)holder).image);
            }catch (Exception e) {
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        HeaderViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.date_header);
        }
    }

    private boolean hasSelected() {
        boolean flag = false;
        // Returns true at the first selected item found among all rows, headers included.
        for (int i = 0; i < items.size(); i++) {
            if(((MediaItem) items.get(i)).isSelected()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static void setImageHeight(int height) {
        imageHeight = height;
    }

}
