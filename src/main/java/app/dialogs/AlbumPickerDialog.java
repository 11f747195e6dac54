/*
 * Shows a dialog for picking a destination album from a three-column grid, or for creating a new
 * folder, for a copy or move. The constructor builds the window and calls initViews, which wires
 * the buttons and starts LoadAlbumsTask to fill the grid from the shared list in AlbumsFragment. A
 * tapped album reaches the listener set through setListener as that album's path. A newly created
 * folder reaches it as position -2 with the folder's path. Both paths skip a null listener, so it
 * must be set before the user taps.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;

import app.adapter.AlbumAdapter;
import app.gallery.albums.AlbumsFragment;
import app.util.MediaLoader;
import app.util.SpaceItemDecoration;

import app.model.AlbumItem;

import app.loader.FileListLoader;

import app.callbacks.MediaSelectionCallback;

import java.io.File;
import java.util.ArrayList;

public class AlbumPickerDialog {
    private final Activity activity;
    private final boolean move;
    MediaLoader folderDialogHelper;
    /**
     * Once LoadAlbumsTask has run, this holds the same list object as AlbumsFragment.albumList,
     * and callers index it by the tapped position.
     */
    public ArrayList albums;

    private AlbumAdapter adapter;
    private RecyclerView albumList;
    public Dialog dialog;
    private ProgressBar progressBar;
    private Button cancelButton;


    /**
     * The move flag only picks the title text, Move or Copy.
     */
    public AlbumPickerDialog(Activity activity, boolean move) {
        this.activity = activity;
        this.folderDialogHelper = new MediaLoader(activity);
        this.dialog = new Dialog(activity);
        this.dialog.setCancelable(true);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(2131492918);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().getAttributes().windowAnimations = 2131952836;
        this.move = move;
        initViews();
    }

    private void loadAlbums() {
        new LoadAlbumsTask().execute();
    }

    private void initViews() {
        titleView = (TextView) this.dialog.findViewById(2131297217);
        newAlbumButton = (ImageView) this.dialog.findViewById(R.id.new_album);
        cancelButton = (Button) dialog.findViewById(R.id.confirmationNegative);
        progressBar = (ProgressBar) dialog.findViewById(R.id.albumProgress);
        albumList = (RecyclerView) dialog.findViewById(R.id.albumList);
        albumList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        albumList.setLayoutManager(layoutManager);
        final int spacing = 8;
        this.titleView.setText(move ? "Move" : "Copy");
        this.albumList.addItemDecoration(new SpaceItemDecoration(spacing));
        // Loading starts before the click listeners are attached, and taps on the grid become
        // possible only after onPostExecute sets the adapter.
        this.loadAlbums();
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.newAlbumButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new-album button first asks for a folder through the file picker, closes
                // this picker and then asks for a name. copyPlaceholder is false here, so no image
                // is placed in the new folder.
                folderDialogHelper.showFilePicker(new FileListLoader.FileLoadListener() {
                    public void onFileSelected(String path, File file) {
                        dialog.dismiss();
                        new NewAlbumDialog(activity).showCreateDialog(false, file.getAbsolutePath(), new MediaSelectionCallback() {
                            public void onMediaSelected(String path) {
                                if (listener != null) {
                                    // -2 marks a newly created folder rather than a grid position,
                                    // and CopyMoveDialog.pickAlbum checks for it and uses the path
                                    // as given.
                                    listener.onAlbumClick(-2, path);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    private TextView titleView;
    private ImageView newAlbumButton;
    private AlbumAdapter.AlbumClickListener listener;

    public void setListener(AlbumAdapter.AlbumClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        this.dialog.show();
    }

    public class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList> {

        private MediaLoader progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MediaLoader(activity);
            progressBar.setVisibility(View.VISIBLE);
        }

        protected ArrayList doInBackground(Void... params) {
            // Nothing is loaded in the background: the shared static list is taken as it stands at
            // this moment, and the spinner shown in onPreExecute is hidden in onPostExecute.
            albums = AlbumsFragment.albumList;
            return albums;
        }

        protected void onPostExecute(ArrayList mAlbums) {
            super.onPostExecute(mAlbums);
            adapter = new AlbumAdapter(activity, albums);
            adapter.setListener(new AlbumAdapter.AlbumClickListener() {
                public void onAlbumClick(int position, String name) {
                    if (listener != null) {
                        // The name from the adapter is ignored; the path is read from the item at
                        // the tapped position in albums.
                        listener.onAlbumClick(position, ((AlbumItem) albums.get(position)).getPath());
                    }
                }

                @Override
                public void onAlbumLongClick(int position) {

                }
            });
            albumList.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }
    }
}
