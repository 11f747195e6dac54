/*
 * Lists excluded folders, each a HashMap with "name", "path" and "bid" keys, and lets a thumbnail
 * tap take a folder off the exclusion list. A tap removes the bid through AppController, drops the
 * row and shows a Snackbar whose UNDO re-adds the exclusion and puts the folder back at the top.
 * The public dataChanged flag records that at least one removal happened.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFolderAdapter extends RecyclerView.Adapter {


    /**
     * Set to true by any removal and never cleared here, so it stays true even if every removal is
     * undone.
     */
    public boolean dataChanged = false;
    private Context context;
    private RelativeLayout parentLayout;
    private ArrayList folders;


    public ExcludedFolderAdapter(Context context, ArrayList folders, RelativeLayout parentLayout) {
        this.folders = folders;
        this.context = context;
        this.parentLayout = parentLayout;
    }

    /**
     * UNDO puts the folder back at index 0, not where it was, and restores the same bid to
     * AppController's exclusions.
     */
    private void showUndoSnackbar(HashMap folder, int position){
        Snackbar.make(parentLayout, "Folder removed from excluded list.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.addExcluded((String)folder.get("bid"));
                        folders.add(0, folder);
                        notifyItemInserted(0);
                        Snackbar.make(parentLayout, "Folder restored to excluded list.", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                })
                .show();
    }

    public void bindFolder(final ExcludedViewHolder holder, final int position){
        // The map is captured at bind time, so the click handler works on this folder's data even
        // if the row's position later changes.
        final HashMap folder = (HashMap) folders.get(position);
        holder.nameView.setText((CharSequence)folder.get("name"));
        holder.pathView.setText((CharSequence)folder.get("path"));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a row already being removed has no position and does nothing.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The exclusion is dropped before the row leaves the list, using the captured bid.
                AppController.removeExcluded((String)folder.get("bid"));
                System.out.println(">>> clicked position ::::"+holder.getAdapterPosition()+"::::"+position);
                // The removal uses the holder's current position rather than the bound position,
                // which may be out of date after earlier removals or undos.
                folders.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                showUndoSnackbar(folder, holder.getAdapterPosition());
                dataChanged = true;
            }
        });
    }


    @Override
    public ExcludedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context)
                .inflate(R.layout.view_excluded_folder_list_2, parent, false);

        ExcludedViewHolder viewHolder = new ExcludedViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((ExcludedViewHolder) holder, position);
    }


    class ExcludedViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView,pathView;

        public ExcludedViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.fPos);
            nameView    = itemView.findViewById(R.id.fname);
            pathView   = itemView.findViewById(R.id.fpath);
        }
    }
}
