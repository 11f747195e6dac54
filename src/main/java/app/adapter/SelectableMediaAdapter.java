/*
 * Shows media items grouped under date header rows in a grid, reports row heights and spans that a
 * layout manager can query, and keeps a multi-select state in public fields. setItems swaps the
 * list through AdapterUpdater. onBindViewHolder fills each row, places its label according to the
 * display-name setting, and installs click and long-click handlers. A long click enters selection
 * mode and tells modeListener. Further clicks toggle items and update selectedBytes and
 * selectedCount, and deselecting the last item leaves the mode and tells modeListener again.
 * toMediaIndex and toAdapterPosition convert between adapter positions and indices that count
 * media rows only, and listener receives the media index.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.utils.AspectImageView;

import java.util.List;

/**
 * Grid adapter that mixes date header rows with media rows and keeps a multi-select state. Header
 * rows use the typeHeader view type and media rows use typeMedia.
 */
public class SelectableMediaAdapter extends RecyclerView.Adapter {

    final int typeHeader = 1;
    final int typeMedia = 0;

    /**
     * Shared by all instances and set by whichever media image was laid out last. getItemHeight
     * returns it for media rows, so it reads 0 until some media image has been laid out.
     */
    static private int imageHeight;

    private List items;
    private final SelectionListener listener;
    /**
     * Optional. Every call checks it for null, so it can be left unset.
     */
    private SelectionModeListener modeListener;
    private final Context context;

    public interface SelectionListener {
        /**
         * position counts media rows only. changeSelection is true for clicks made in selection
         * mode and for the long click that starts it.
         */
        void onItemActivated(int position, boolean changeSelection);
    }

    public interface SelectionModeListener {
        void onSelectionModeChanged(boolean active);
    }

    /**
     * Public so callers can read the totals: selectedBytes is the sum of getSize() over the
     * selected items and selectedCount is their number.
     */
    public boolean selectionMode = false;
    public long selectedBytes = 0;
    public int selectedCount = 0;
    private int thumbnailSize = 0;

    public SelectableMediaAdapter(SelectionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.list_thumb_square_size);
        // IDs come from getItemId, which returns the position, so an ID follows the slot rather
        // than the item.
        setHasStableIds(true); // enable stable IDs
    }

    public void setModeListener(SelectionModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public int getItemHeight(int position) {
        // Media rows report the shared laid-out image height, and header rows report the
        // list_thumb_square_size dimension.
        if(getItemViewType(position) == typeMedia) {
            System.out.println(">>>>> image height::::"+imageHeight);
            return imageHeight;
        } else{
            return thumbnailSize;
        }
    }

    public int getItemSpan(int position) {

        int spanCount = 1;

        // A header spans AppController.getColumnCount() columns, so it fills a whole grid line of
        // its own. Media rows take one column each.
        if(getItemViewType(position) == typeHeader) {
            spanCount = AppController.getColumnCount();
        }

        return spanCount;
    }


    private class MediaViewHolder extends RecyclerView.ViewHolder {
        final AspectImageView image;
        LinearLayout labelContainer;
        TextView sizeText;
        TextView nameText;
        ImageView checkIcon;

        MediaViewHolder(View itemView) {
            super(itemView);
            image = (AspectImageView) itemView.findViewById(R.id.media_image);
            labelContainer = (LinearLayout) itemView.findViewById(R.id.labelLayout);
            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            checkIcon = (ImageView) itemView.findViewById(R.id.checkIcon);

            // Fires on every layout pass, so the shared height is refreshed whenever any media
            // image is laid out.
            image.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateImageHeight());

        }

        private void updateImageHeight() {
            setImageHeight(image.getHeight());
        }
    }

    // رقم العنصر الفعلي بعد استثناء الـ date labels
    public int toMediaIndex(int position) {
        // Counts media rows up to and including position, then subtracts one. With rows [header,
        // media, header, media, media] and position 3, the count reaches 2, giving 1. A header
        // position never matches, so all media rows are counted. A null list throws inside the try
        // and leaves 0.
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

        // A zero count stays 0, so no negative index is returned.
        if(mediaIndex > 0) {
            mediaIndex = mediaIndex - 1;
        } else {
            mediaIndex = 0;
        }

        return mediaIndex;
    }

    public int toAdapterPosition(int mediaIndex) {
        // Inverse of toMediaIndex: it walks the rows, counting only media, and returns the row
        // where the count equals mediaIndex. With rows [header, media, header, media, media] and
        // mediaIndex 1, it returns 3. An index past the last media row gives -1.
        int currentMediaIndex = 0;

        for (int i = 0; i < items.size(); i++) {
            if (!((MediaItem) items.get(i)).isHeader()) {
                if (currentMediaIndex == mediaIndex) {
                    return i; // position الصحيح في الـ Adapter
                }
                currentMediaIndex++;
            }
        }

        return -1; // إذا لم يُعثر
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A null entry, or an exception from a null list or a bad position, falls back to the
            // media type.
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
        // Header rows only show their label. Concatenation turns a null label into "null".
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).label.setText("" + ((MediaItem) items.get(position)).getLabel());
        } else {
            try {
                MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                MediaItem item = (MediaItem) items.get(position);
                // Stores the bound item on the image view under R.id.target_image, so code that
                // holds the view can find it.
                mediaHolder.image.setTag(R.id.target_image, item);

                // The name is set even when it will be hidden, so the setting only decides
                // visibility.
                mediaHolder.nameText.setText( ((MediaItem) items.get(position)).getName());

                // With names shown, the duration label aligns to the image's top edge, and
                // otherwise to its bottom edge. Passing 0 as the subject clears the opposite rule,
                // so a reused view never carries both alignments.
                if(AppController.isDisplayMediaName()) {
                    mediaHolder.nameText.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaHolder.labelContainer.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.media_image);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    mediaHolder.labelContainer.setLayoutParams(params);

                } else {
                    mediaHolder.nameText.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaHolder.labelContainer.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.media_image);
                    mediaHolder.labelContainer.setLayoutParams(params);
                }

                // Handlers are replaced on each bind and capture this bind's position and item.
                mediaHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(selectionMode) {
                            System.out.println(">>>> onClick adapter item::::" + position);
                            // The toggle runs before hasSelected, so the check sees the new state.
                            // Example: with 100 and 50 byte items selected (150, count 2),
                            // deselecting the 50 gives 100 and 1. Deselecting the 100 then finds
                            // nothing selected and ends the mode with both totals at 0.
                            item.setSelected(!item.isSelected());

                            if(!item.isSelected()) {
                                if(hasSelected()) {
                                    selectedBytes -= item.getSize();
                                    selectedCount--;
                                } else {
                                    selectionMode = false;
                                    // The listener hears that the mode ended before the totals are
                                    // reset.
                                    if(modeListener != null) modeListener.onSelectionModeChanged(false);
                                    selectedBytes = 0;
                                    selectedCount = 0;
                                }
                            } else {
                                selectedBytes += item.getSize();
                                selectedCount++;
                            }

                            // Rebinds the row so its check icon and scale show the new state.
                            SelectableMediaAdapter.this.notifyItemChanged(position);

                            int mediaIndex = toMediaIndex(position);
                            listener.onItemActivated(mediaIndex, true);
                        } else {
                            int mediaIndex = toMediaIndex(position);
                            listener.onItemActivated(mediaIndex, false);
                        }
                    }
                });

                try {
                    // Glide loads the path center-cropped into the thumbnail. An exception while
                    // starting the request is printed and binding continues.
                    Glide
                            .with(context)
                            .load(item.getPath())
                            .apply(new RequestOptions().centerCrop())
                            .into((mediaHolder.image));
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Only videos show the label, with the formatted duration. Other rows hide it, so
                // a reused view keeps no old text.
                if(MediaLoader.isVideoFile(item.getPath())) {
                    mediaHolder.labelContainer.setVisibility(View.VISIBLE);
                    mediaHolder.sizeText.setText(MediaLoader.formatDuration(context, item.getDuration()));
                } else {
                    mediaHolder.labelContainer.setVisibility(View.GONE);
                }

                // Selected rows show the check icon at 90% scale. The else branch restores the
                // default because views are reused.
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
                            // Acts only when selection mode is off. The totals are set to this one
                            // item, not added to.
                            if(!selectionMode) {
                                System.out.println(">>>> onLongClick adapter item::::" + position);
                                // The listener is told before selectionMode is set, so during the
                                // callback the field still reads false.
                                if(modeListener != null) modeListener.onSelectionModeChanged(true);

                                selectionMode = true;

                                item.setSelected(true);
                                selectedBytes = item.getSize();
                                selectedCount = 1;

                                int mediaIndex = toMediaIndex(position);
                                listener.onItemActivated(mediaIndex, true);

                                SelectableMediaAdapter.this.notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                        }
                        // Returning true consumes the long press, so the click handler does not
                        // also run.
                        return true;
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // typeHeader rows are headers and get the date layout.
        if (viewType == typeHeader) {// header view
            // Header rows get the date layout. Every other type gets the media layout and a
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

        if(holder instanceof SelectableMediaAdapter.MediaViewHolder) {
            try {
                // Clears the Glide request on the recycled image, so a pending load cannot land in
                // a view that is rebound to another item.
                Glide.with(context).clear(((SelectableMediaAdapter.MediaViewHolder)holder).image);
            }catch (Exception e) {
                e.printStackTrace();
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
        // Stops at the first selected item, checking every row, headers included.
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
