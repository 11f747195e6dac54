/*
 * Shows every media item of one album, whose id arrives as the "bucketId" Intent extra, as a grid
 * with date header rows plus a full-screen pager preview, and lets the user delete, share, move,
 * trash or lock a selection. onCreate builds the toolbar, views and pager, then loadBucketMedia
 * fills two lists: bucketItems, the header-free list handed to the pager, and mediaItems, the same
 * items with header rows, which backs the adapter. Selection lives on each MediaItem and in the
 * adapter's selectionMode, selectedBytes and selectedCount fields, which clearSelection resets
 * together. After a file operation the activity reloads through reloadMediaAsync and posts message
 * 1001 to the ImagesFragment and AlbumsFragment handlers.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.util.MediaLoader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;

import ads.AdManager;
import app.adapter.SelectableMediaAdapter;
import app.dialogs.CopyMoveDialog;
import app.dialogs.DeleteConfirmation;
import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;
import app.media.CommonPagerPreview;
import app.util.FileUtils;
import app.util.ViewUtils;
import app.model.MediaItem;
import app.base.BaseActivity;
import app.callbacks.DocumentPickerCallback;
import app.callbacks.FileProgressCallback;
import app.callbacks.OperationCallback;

public class AlbumImagesActivity extends BaseActivity implements SelectableMediaAdapter.SelectionListener {

    private RecyclerView recyclerView;
    private SelectableMediaAdapter adapter;
    public FileProgressCallback mediaCallback;
    public DocumentPickerCallback fileCallback;
    private LinearLayout selectionBar;
    private ImageView closeButton, menuButton, deleteButton, shareButton;
    /**
     * Matched in onActivityResult to recognise the result of an image edit that should be copied
     * into the capture folder.
     */
    private final int editRequestCode = 273;
    /**
     * Created in loadBucketMedia and reused by reloadMediaAsync and onActivityResult, so those
     * paths rely on loadBucketMedia having run first.
     */
    private MediaLoader storage;

    private CommonPagerPreview pagerPreview;
    /**
     * Rows shown by the adapter, headers included; indexes differ from bucketItems and are
     * converted with adapter.toMediaIndex and adapter.toAdapterPosition.
     */
    private ArrayList mediaItems;
    /**
     * Header-free album items, in the same list order the pager receives.
     */
    ArrayList bucketItems;
    private String bucketId = "";
    public TextView sizeText, countText;
    /**
     * State of the Select All toggle; it decides the menu title and is reset when the close button
     * ends selection.
     */
    private boolean allSelected;
    private SwipeRefreshLayout refreshLayout;
    private ImageView coverImage;
    private TextView nameText;
    private TextView itemCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);

        // bindViews must run before loadBucketMedia, which uses refreshLayout, itemCountText,
        // coverImage and recyclerView.
        setupToolbar();
        bindViews();

        AdManager.getInstance().showInterstitial(this);
        // The pager is built before loadBucketMedia because that method hands bucketItems straight
        // to it.
        pagerPreview = new CommonPagerPreview(this, true, false);

        pagerPreview.setContext(context);

        bucketItems = new ArrayList<>();
        // Reads the extras without a null check, so the launching Intent must carry extras with
        // the album id.
        bucketId = getIntent().getExtras().getString("bucketId");

        // Bound here rather than in bindViews, but still before loadBucketMedia writes the album
        // title into it.
        nameText = findViewById(R.id.txt_name);

        loadBucketMedia();
        // The listener is attached after the pager already holds the album, so rename and delete
        // callbacks refer to those items.
        pagerPreview.setListener(loaderListener);


        ViewUtils.setViewVisible(pagerPreview.toolbar, true);

        // The slideshow starts only when the "isSlideShow" extra is present and true and the album
        // has at least one item.
        if (getIntent().getExtras().containsKey("isSlideShow")) {
            if (getIntent().getExtras().getBoolean("isSlideShow")) {
                if (bucketItems != null && bucketItems.size() > 0) {
                    pagerPreview.restartSlideshow();
                }
            }
        }

    }

    /**
     * Collects the paths of selected rows and their header-free positions, asks for confirmation,
     * and on dismissal updates the pager, the grid and both fragments.
     */
    private void deleteSelected() {
        final ArrayList selectedPaths = new ArrayList<>();
        final ArrayList indices = new ArrayList<>();

        for (int i = 0; i < mediaItems.size(); i++) {
            if (((MediaItem) mediaItems.get(i)).isSelected()) {
                selectedPaths.add(((MediaItem) mediaItems.get(i)).getPath());
                // Row i includes header rows; toMediaIndex turns it into the position the same
                // item has in the pager's list.
                indices.add(adapter.toMediaIndex(i));
            }
        }

        DeleteConfirmation deleteConfirmation = new DeleteConfirmation(this);
        deleteConfirmation.setDismissListener(new DeleteConfirmation.DismissListener() {
            @Override
            public void onDismiss() {
                // These indices were captured before removeSelectedItems removes rows, so they still
                // refer to the positions the items had while selected.
                pagerPreview.onFilesDeleted(indices);
                removeSelectedItems();

                // Headers exist only when labels are shown, so empty groups are pruned only in
                // that mode.
                if (AppController.isShowLabelPhotos()) {
                    removeEmptyHeaders(); // Remove any empty header
                }
                clearSelection();
                // Each fragment handler is checked for null because the fragments may not have set
                // it up.
                if (ImagesFragment.uiHandler != null) {
                    ImagesFragment.uiHandler.sendEmptyMessage(1001);
                }
                if (AlbumsFragment.uiHandler != null) {
                    AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                }

                Toast.makeText(AlbumImagesActivity.this, getString(R.string.file_deleted), Toast.LENGTH_LONG).show();
            }
        });

        deleteConfirmation.showConfirmation(selectedPaths);
    }


    /**
     * Resets every row, headers included, together with the adapter counters, so a later selection
     * starts from zero bytes and zero items.
     */
    private void clearSelection() {
        adapter.selectionMode = false;

        for (int i = 0; i < mediaItems.size(); i++) {
            ((MediaItem) mediaItems.get(i)).setSelected(false);
        }

        adapter.selectedBytes = 0;
        adapter.selectedCount = 0;

        adapter.notifyDataSetChanged();
        selectionBar.setVisibility(View.GONE);
    }

    /**
     * Loads the album once at startup: fills the pager, the header and cover, then builds the grid
     * adapter over a copy with date headers.
     */
    private void loadBucketMedia() {

        refreshLayout.setRefreshing(true);
        storage = new MediaLoader(this);

        System.out.println(">>>> bucket id:::" + bucketId);
        // addAll appends, so this relies on bucketItems being empty, as it is right after onCreate
        // creates it.
        bucketItems.addAll(storage.loadAlbumMedia(bucketId, false));

        pagerPreview.showImages(bucketItems, 0);

        itemCountText.setText(bucketItems.size() + " Items");

        // The cover image and title come from the first item; an empty album leaves both as the
        // layout defines them.
        if (bucketItems != null && bucketItems.size() > 0) {
            Glide.with(this).load(((MediaItem) bucketItems.get(0)).getPath()).into(coverImage);
            nameText.setText(((MediaItem) bucketItems.get(0)).title);
        }

        // addDateHeaders is given a copy, so bucketItems itself is never the list it works on.
        ArrayList mediaItemCopy = new ArrayList<>(bucketItems);
        mediaItems = new ArrayList<>(storage.addDateHeaders(mediaItemCopy));

        System.out.println(">>>> bucket id images size:::" + mediaItems.size());
        // The layout manager is set before the adapter exists, so the notify call inside
        // setupGridLayout is skipped this first time.
        setupGridLayout();

        adapter = new SelectableMediaAdapter(this, this);
        // refreshAdapter reads adapter.getItemCount(), so the adapter must already be constructed.
        refreshAdapter(mediaItems);
        recyclerView.setAdapter(adapter);
        adapter.setModeListener(selectionModeListener);
        refreshLayout.setRefreshing(false);
    }

    private void bindViews() {
        itemCountText = (TextView) findViewById(R.id.txt_total_items);
        coverImage = findViewById(R.id.coverImage);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        selectionBar = (LinearLayout) findViewById(R.id.layout_selection);
        closeButton = (ImageView) findViewById(R.id.iv_cancel);
        menuButton = (ImageView) findViewById(R.id.iv_menu);
        deleteButton = (ImageView) findViewById(R.id.iv_copy);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        sizeText = (TextView) findViewById(R.id.txt_size);
        countText = (TextView) findViewById(R.id.txt_count);

        deleteButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.g1, R.color.g2, R.color.g3);
        // A pull-to-refresh reloads the album from storage in the background.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                reloadMediaAsync();
            }
        });
    }

    /**
     * Loads the album off the main thread; onPostExecute then refreshes pager, lists, header and
     * grid on the main thread and ends any selection.
     */
    private void reloadMediaAsync() {
        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... params) {
                return storage.loadAlbumMedia(bucketId, false);
            }

            @Override
            protected void onPostExecute(ArrayList albums) {
                super.onPostExecute(albums);

                if (pagerPreview != null) {
                    // The pager gets the header-free list, just as in loadBucketMedia.
                    pagerPreview.replaceImages(albums);
                }

                // bucketItems is cleared and refilled rather than replaced, so the same list
                // object stays in use.
                bucketItems.clear();
                bucketItems.addAll(albums);

                updateHeader(albums);

                mediaItems.clear();
                mediaItems.addAll(storage.addDateHeaders(albums));
                refreshAdapter(mediaItems);
                adapter.notifyDataSetChanged();

                // A reload invalidates old selection indexes, so selection is cleared after the
                // new rows are in place.
                clearSelection();
                refreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * Walks backwards so removing row i never shifts the rows still to be checked. Example: with
     * selected rows 1 and 3 out of 5, row 3 goes first, then row 1, and each removal is reported
     * at its current index.
     */
    private void removeSelectedItems() {
        for (int i = mediaItems.size() - 1; i >= 0; i--) {
            if (((MediaItem) mediaItems.get(i)).isSelected()) {
                mediaItems.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Walking from the end, next holds the index of the header met last (it starts one past the
     * end). A header whose following row is that header, or the end, has no items under it and is
     * removed. Example: [H, H, a, H] drops the rows at indexes 3 and 0.
     */
    private void removeEmptyHeaders() {
        int next = mediaItems.size();
        for (int i = mediaItems.size() - 1; i >= 0; i--) {
            MediaItem this_item = (MediaItem) mediaItems.get(i);
            if (this_item.isHeader()) {
                if (next == i + 1) {
                    mediaItems.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                next = i;
            }
        }
    }

    /**
     * Builds a grid whose column count comes from AppController.getMediaGrid; header rows span the
     * full width, media rows one cell.
     */
    private void setupGridLayout() {
        GridLayoutManager manager = new GridLayoutManager(this, AppController.getMediaGrid());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                try {
                    // Example with a 3-column grid and rows [H, a, b, c, d]: spans are 3, 1, 1, 1,
                    // 1. An index past the end gets 1.
                    return (i >= mediaItems.size() || !((MediaItem) mediaItems.get(i)).isHeader())
                            ? 1 : AppController.getMediaGrid();
                } catch (Exception ignored) { }

                // Reached only when reading the row throws, and then treated as a normal one-cell
                // row.
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);

        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle("Album Photos");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends all selected items in one multi-item share Intent; the selection is left as it was.
     */
    private void shareSelected() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        ArrayList imageUriList = new ArrayList<>();

        try {
            for (MediaItem this_item : (ArrayList<MediaItem>) mediaItems) {

                if (this_item.isSelected()) {
                    File fileUri = new File(this_item.getPath());
                    Uri shareableUri = null;
                    // From API 24 (N) file URIs cannot be shared across apps, so a content URI
                    // from the FileProvider with authority "<package>.provider" is used; older
                    // versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareableUri = FileProvider.getUriForFile(this,
                                getPackageName() + ".provider", fileUri);
                    } else {
                        shareableUri = Uri.fromFile(fileUri);
                    }

                    imageUriList.add(shareableUri);
                }
            }

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
            // Any exception while building the URIs or starting the activity is caught, and
            // nothing is shown to the user.
            startActivity(intent);
        } catch (Exception e) {

        }

    }

    /**
     * isMove true moves the selected files to a picked album; false sends them to trash. The two
     * cases differ only in the message and the flag passed to pickAlbum.
     */
    private void transferSelected(boolean isMove) {

        final ArrayList selectedPaths = new ArrayList<>();

        for (int i = 0; i < mediaItems.size(); i++) {
            if (((MediaItem) mediaItems.get(i)).isSelected()) {
                selectedPaths.add(((MediaItem) mediaItems.get(i)).getPath());
            }
        }

        // With nothing selected no dialog is shown.
        if (selectedPaths.size() > 0) {

            String message = isMove ? getString(R.string.move_files) : getString(R.string.trash_files);

            CopyMoveDialog copyMoveDialog = new CopyMoveDialog(AlbumImagesActivity.this, message);
            copyMoveDialog.pickAlbum(selectedPaths, isMove,
                    new OperationCallback() {
                        @Override
                        public void onComplete() {
                            clearSelection();

                            reloadMediaAsync();

                            ImagesFragment.uiHandler.sendEmptyMessage(1001);
                            AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                        }
                    });
        }

    }

    /**
     * Asks for confirmation, then moves the selected items into the locked-media folder and
     * records them as locked once the file operation completes.
     */
    private void showLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Are you sure want to lock this ?");
        builder.setMessage("Media will be protected in Media vault. Only you can unlock and view them.");
        builder.setPositiveButton("Lock", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                File destDir = new File(AppController.lockedMediaDir);

                System.out.println(">>>>> video path dest::::::" + destDir.getPath());

                ArrayList itemsToLock = new ArrayList<>();
                // selectedPaths gets each path before setPath changes it, so it keeps the source
                // locations while itemsToLock carries the destinations.
                ArrayList selectedPaths = new ArrayList<>();
                for (int i = 0; i < mediaItems.size(); i++) {
                    if (((MediaItem) mediaItems.get(i)).isSelected()) {
                        selectedPaths.add(((MediaItem) mediaItems.get(i)).getPath());

                        MediaItem this_item = (MediaItem) mediaItems.get(i);

                        // Remember the original folder of the item
                        String folderName = null;
                        try {
                            File current_file = new File(this_item.getPath());
                            // The original parent folder is kept on the item through setFolder; a
                            // failure here leaves it as an empty string.
                            File parent_folder = new File(current_file.getParent());
                            folderName = parent_folder.getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The item objects themselves are changed: deselected and pointed at the
                        // locked folder; the counters are reset later by clearSelection.
                        this_item.setSelected(false);
                        // An item with no name is stored as "Untitled.jpg" inside the locked
                        // folder.
                        String itemName = this_item.getName() != null ? this_item.getName() : "Untitled.jpg";
                        this_item.setPath(new File(destDir, itemName).getPath());
                        this_item.setFolder(folderName != null ? folderName : "");
                        itemsToLock.add(this_item);
                    }
                }

                // The destination folder is created before the copy is started.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                String message = getString(R.string.locking_files);

                CopyMoveDialog copyMoveDialog = new CopyMoveDialog(AlbumImagesActivity.this, message);
                copyMoveDialog.copyOrMove(destDir.getPath(), selectedPaths, true,
                        new OperationCallback() {
                            @Override
                            public void onComplete() {
                                // Locked items are registered only after the file operation
                                // reports completion.
                                AppController.addToLocked(itemsToLock);
                                AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                                clearSelection();
                                reloadMediaAsync();
                            }
                        });
                copyMoveDialog.show2();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown instead of the lock dialog when no lock is configured; it opens LockSettings and the
     * selection stays as it is.
     */
    private void openLockSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.enable_lock));
        builder.setMessage(getString(R.string.media_gonna_protected));
        builder.setPositiveButton(getString(R.string.enable_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(AlbumImagesActivity.this, LockSettings.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Builds the popup from the selection bar; the Select All item's title shows the action the
     * next tap will perform.
     */
    private void showSelectionMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.media_select_menu);

        Menu menu = popup.getMenu();
        if (allSelected) {
            menu.findItem(R.id.selectAllItems).setTitle("Deselect All");
        } else {
            menu.findItem(R.id.selectAllItems).setTitle("Select All");
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.moveToAlbum:
                        transferSelected(true);
                        return true;

                    case R.id.addToTrashFile:
                        transferSelected(false);
                        return true;

                    case R.id.selectAllItems:
                        // Toggle the selection of all items
                        adapter.selectedBytes = 0;
                        adapter.selectedCount = 0;
                        allSelected = !allSelected;

                        for (int i = 0; i < mediaItems.size(); i++) {
                            if (!((MediaItem) mediaItems.get(i)).isHeader()) {
                                ((MediaItem) mediaItems.get(i)).setSelected(allSelected);

                                if (allSelected) {
                                    adapter.selectedBytes += ((MediaItem) mediaItems.get(i)).getSize();
                                    adapter.selectedCount++;
                                }
                            }
                        }
                        // Deselecting all also leaves selection mode and hides the bar, while the
                        // counters stay at zero.
                        if (!allSelected) {
                            adapter.selectionMode = false;
                            selectionBar.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                        sizeText.setText(MediaLoader.formatFileSize(adapter.selectedBytes));
                        countText.setText(adapter.selectedCount + " item(s)");
                        return true;

                    case R.id.lockItems:

                        // Locking needs a configured lock; without one the user is sent to set it
                        // up.
                        if (!AppController.isLockConfigured()) {
                            openLockSettings();
                        } else {
                            showLockDialog();
                        }
                        return true;
                }
                return false;
            }
        });

        popup.show();

    }

    /**
     * Refreshes the item count, cover and title after a reload; with an empty list only the count
     * changes.
     */
    private void updateHeader(ArrayList albums) {
        itemCountText.setText(albums.size() + " Items");
        if (albums.size() > 0) {
            Glide.with(this).load(((MediaItem) albums.get(0)).getPath()).into(coverImage);
            nameText.setText(((MediaItem) albums.get(0)).title);
        }
    }

    /**
     * Shared by the delete and share buttons, told apart by the clicked view.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == deleteButton) {
                deleteSelected();
            } else if (view == shareButton) {
                shareSelected();
            }
        }
    };

    /**
     * If the last row currently has a view holder, the list is shown at its end, and any running
     * scroll is stopped before the adapter's items are swapped.
     */
    public void refreshAdapter(ArrayList items) {

        if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) == null) {
        } else {
            recyclerView.stopScroll();
        }
        adapter.setItems(items);

    }

    /**
     * Asks the runtime to run finalizers and garbage collection; called from onDestroy.
     */
    public void releaseMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Stored for onActivityResult, which calls it when request code 1110 returns RESULT_OK, so it
     * must be set before that result arrives.
     */
    public void setMediaCallback(FileProgressCallback cb) {
        mediaCallback = cb;
    }

    /**
     * Stored for onActivityResult, which calls it when request code 1111 returns RESULT_OK.
     */
    public void setFileCallback(DocumentPickerCallback cb) {
        fileCallback = cb;
    }

    SelectableMediaAdapter.SelectionModeListener selectionModeListener = new SelectableMediaAdapter.SelectionModeListener() {
        @Override
        public void onSelectionModeChanged(boolean on) {
            // Whatever the flag, this shows the selection bar and installs its handlers.
            initActionMode("Image Selection");
        }
    };

    /**
     * Shows the selection bar and sets the close and menu handlers again on each call.
     */
    public void initActionMode(String title) {

        Log.d("", "initCAB: " + title);
        selectionBar.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
                selectionBar.setVisibility(View.GONE);

                allSelected = false;
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectionMenu(view);
            }
        });
    }

    /**
     * Pager callbacks use positions in the header-free list; toAdapterPosition maps them to grid
     * rows, and -1 means there is no matching row, so nothing happens.
     */
    CommonPagerPreview.OnImageActionListener loaderListener = new CommonPagerPreview.OnImageActionListener() {
        @Override
        public void onFileRenamed(int position, File newName) {

            int i = adapter.toAdapterPosition(position);
            if (i != -1) {
                ((MediaItem) mediaItems.get(i)).setPath(newName.getPath());
                ((MediaItem) mediaItems.get(i)).setName(newName.getName() != null ? newName.getName() : "");
            }

        }

        @Override
        public void onDeleteRequested(int position) {
            int i = adapter.toAdapterPosition(position);
            if (i != -1) {
                ((MediaItem) mediaItems.get(i)).setSelected(true);
                deleteSelected();
            }
        }
    };


    @Override
    public void onItemActivated(int position, boolean isSelected) {
        // A plain tap opens the pager at that position. Otherwise the counters and bar follow the
        // adapter's current selection state.
        if (!isSelected) {
            pagerPreview.showPagerAt(position);
        } else {
            sizeText.setText(MediaLoader.formatFileSize(adapter.selectedBytes));
            countText.setText(adapter.selectedCount + " item(s)");

            if (adapter.selectionMode) {
                selectionBar.setVisibility(View.VISIBLE);
            } else {
                selectionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An edit result is copied into the capture folder, registered with the gallery using its
        // height and width, and the newest media item is then added to the pager.
        if (requestCode == editRequestCode && resultCode == RESULT_OK) {
            try {
                // Missing extras or copy failures throw inside this try and are only printed, so
                // the grid keeps its previous content.
                String newPath = data.getExtras().getString("path");

                int newHeight = data.getExtras().getInt("height");
                int newWidth = data.getExtras().getInt("width");

                System.out.println(">>> got image :::" + newPath);
                File editedFile = new File(newPath);
                File destFile = new File(FileUtils.getCaptureDir().getPath(), editedFile.getName());
                FileUtils.copyFile(editedFile, destFile);
                FileUtils.addImageToGallery(this, destFile, newHeight, newWidth);

                MediaItem editedItem = storage.getLatestMedia();
                pagerPreview.addImage(editedItem);
                mediaItems.clear();
                // The grid is rebuilt from bucketItems with fresh date headers, again through a
                // copy.
                mediaItems.addAll(storage.addDateHeaders(new ArrayList<>(bucketItems)));
                adapter.notifyDataSetChanged();
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
                AlbumsFragment.uiHandler.sendEmptyMessage(1001);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1110 && resultCode == RESULT_OK) {
            mediaCallback.onFileProgress(null, 0, 0, true);
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            fileCallback.onPicked(null, null, 0, 0, 0L, 0L, false, true);
        }

    }

    @Override
    protected void onDestroy() {
        releaseMemory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back first hides the pager, then ends selection mode, and only then closes the activity.
        if (pagerPreview != null && pagerPreview.isPagerVisible()) {
            pagerPreview.hideControls();
        } else {

            if (adapter.selectionMode) {
                clearSelection();
            } else {
                finish();
            }
        }
    }


}
