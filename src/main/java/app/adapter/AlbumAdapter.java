/*
 * Shows a list of AlbumItem folders in a RecyclerView, each row with a Glide-loaded cover, the
 * name, a media count and a pin marker. The row layout is picked from AppController's grid type
 * each time a holder is created. A thumbnail tap goes to the AlbumClickListener with the cover
 * path. Each row's popup menu starts a slideshow in AlbumImagesActivity, excludes the folder after
 * a confirm dialog, or toggles its pin state. Exclude and pin both change the same folders list
 * the adapter was given.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import app.model.AlbumItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AlbumAdapter  extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Holds the caller's list by reference, so removals made on exclude are seen by the caller
     * too.
     */
    private ArrayList folders;
    private AlbumClickListener listener;

    /**
     * English defaults, used only when the constructor gets a null activity; otherwise string
     * resources replace all three.
     */
    String excludeLabel = "Exclude Folder";
    String pinLabel = "Pin Album";
    String unpinLabel = "Unpin";

    public interface AlbumClickListener{
        void onAlbumClick(int position, String coverPath);
        void onAlbumLongClick(int position);
    }

    public AlbumAdapter(Activity activity, ArrayList images) {
        this.activity = activity;
        this.folders = images;
        if(activity != null){
            excludeLabel = activity.getString(R.string.exclude_folder);
            pinLabel = activity.getString(R.string.pin_folder);
            unpinLabel = activity.getString(R.string.unpin_folder);
        }
    }

    // The item layout depends on the selected grid type
    private View inflateItemView(ViewGroup parent){
        // Grid type to layout: 1 and any unlisted value use view_grid_item, 3 uses _2, 2 uses _3,
        // 4 uses _4, 0 uses _5 and 5 uses _6; a stored 7, for example, falls to the plain grid
        // item.
        View itemView;
        int gridType = AppController.getMediaGridType();
        if(gridType == 1){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item, parent, false);
        }else if(gridType == 3){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item_2, parent, false);
        }else if(gridType == 2){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item_3, parent, false);
        }else if(gridType == 4){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item_4, parent, false);
        }else if(gridType == 0){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item_5, parent, false);
        }else if(gridType == 5){
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item_6, parent, false);
        }else{
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_grid_item, parent, false);
        }
        return itemView;
    }

    public void bindItem(AlbumViewHolder holder, final int position){
        Glide.with(activity)
                .load(((AlbumItem)folders.get(position)).getCoverPath())
                .into(holder.thumbnail);
        holder.titleView.setText(""+((AlbumItem)folders.get(position)).getName());
        // Only a count of exactly 1 gets the singular, so 1 shows "1 item" while 0 and 5 show "0
        // items" and "5 items".
        if(((AlbumItem)folders.get(position)).getMediaCount() == 1){
            holder.countView.setText(((AlbumItem)folders.get(position)).getMediaCount()+" item");
        }else{
            holder.countView.setText(((AlbumItem)folders.get(position)).getMediaCount()+" items");
        }

        if(((AlbumItem)folders.get(position)).isPinned()){
            holder.pinView.setVisibility(View.VISIBLE);
        }else{
            holder.pinView.setVisibility(View.GONE);
        }

        // The position is read again at tap time rather than taken from the bind, so taps follow
        // rows that moved; any exception, such as an index out of range, is printed and the tap is
        // dropped.
        holder.thumbnail.setOnClickListener(view -> {
            try{
                if(listener != null){
                    listener.onAlbumClick(holder.getAdapterPosition(), ((AlbumItem)folders.get(holder.getAdapterPosition())).getCoverPath());
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        });


        holder.menuButton.setOnClickListener(view -> {
            // The position read here is fixed for everything the opened menu does afterwards.
            showPopupMenu(holder.menuButton, holder.getAdapterPosition());
        });
    }

    /**
     * Asks for confirmation before excluding the folder at the given position; cancel only closes
     * the dialog.
     */
    private void showExcludeDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.PickerAlertDialogTheme);
        builder.setTitle(excludeLabel);
        // The two confirmation strings are joined with two HTML line breaks, so Html.fromHtml
        // renders them as separate paragraphs.
        builder.setMessage(Html.fromHtml(activity.getString(R.string.exclude_folder_confirmation)+"<br><br>"+
                activity.getString(R.string.exclude_folder_confirmation2)));

        builder.setPositiveButton(activity.getString(R.string.confrim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try{
                    // The bucket id must be read before remove(position), because removing first
                    // would shift the next folder into that index.
                    AppController.addExcluded(""+((AlbumItem)folders.get(position)).getBucketId());
                    folders.remove(position);
                    notifyItemRemoved(position);
                }catch (Exception ex){

                }
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showPopupMenu(View view, final int position){

        // The pin entry must be item 0 of menu_albums, since its title is swapped here; if that
        // lookup throws, the error is printed and the menu still opens.
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.menu_albums);

        try{
            // The title reflects the current state: a pinned album offers the unpin label, an
            // unpinned one the pin label.
            if(((AlbumItem) folders.get(position)).isPinned()){
                popup.getMenu().getItem(0).setTitle(unpinLabel);
            }else{
                popup.getMenu().getItem(0).setTitle(pinLabel);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        /**
         * OnMenuItemClickListener - Implement onMenuItemClick
         */
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                    case R.id.menuSlideShow:
                        Intent intent = new Intent(activity, AlbumImagesActivity.class);
                        // The bucket id is sent as a String extra along with isSlideShow=true.
                        intent.putExtra("bucketId", ""+((AlbumItem)folders.get(position)).getBucketId());
                        intent.putExtra("isSlideShow", true);
                        activity.startActivity(intent);
                        break;
                    case R.id.menuExcludeFolder:
                        showExcludeDialog(position);
                        break;
                    case R.id.menuPin:
                        // The AppController pin calls take a set, so the single bucket id is
                        // wrapped in a one-element set.
                        Set<String> setPin = new HashSet<>();
                        setPin.add(String.valueOf(((AlbumItem)folders.get(position)).getBucketId()));
                        if(((AlbumItem) folders.get(position)).isPinned()){
                            AppController.removePinnedAlbums(setPin);
                        }else{
                            AppController.addPinnedAlbums(setPin);
                        }
                        ((AlbumItem) folders.get(position)).setPinned(!((AlbumItem) folders.get(position)).isPinned());
                        notifyDataSetChanged();
                        // onAlbumLongClick is the listener hook fired after a pin toggle, although
                        // the album stays in the list.
                        if(listener != null){
                            listener.onAlbumLongClick(position);
                        }
                        break;
                }
                // Returns false for every item, including the ones handled above.
                return false;
            }
        });


        /**
         * Showing the popup menu
         */
        popup.show();
    }

    /**
     * May be null; every callback checks for a listener before calling it.
     */
    public void setListener(AlbumClickListener listener){
        this.listener = listener;
    }


    @Override
    public AlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = inflateItemView(parent);

        AlbumViewHolder viewHolder = new AlbumViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both count as 0 rows.
        if (folders != null && folders.size() > 0) {
            return folders.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row reports the current grid type as its view type, so when the type changes
        // RecyclerView keeps holders of the old layout apart from new ones; onCreateViewHolder
        // ignores viewType and reads the type again.
        return AppController.getMediaGridType();


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AlbumViewHolder) holder, position);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView thumbnail;
        private final AppCompatImageView pinView;
        TextView titleView;
        TextView countView;
        TextView menuButton;
        public AlbumViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.Thumbnail);
            pinView = itemView.findViewById(R.id.pinIcon);
            titleView = itemView.findViewById(R.id.titleTextView);
            countView = itemView.findViewById(R.id.itemsTextView);
            menuButton = itemView.findViewById(R.id.moreTextView);
            // Title and count are kept to one line whatever the chosen layout.
            titleView.setSingleLine();
            countView.setSingleLine();
        }
    }
}
