/*
 * Shows the files kept in the locked media folder as a grid with date headers, opens a pager
 * preview on tap, and lets the user select items to share, delete, copy or move. The items list
 * feeds the grid and may hold header entries, while allItems keeps the header-free media list
 * given to the pager. onCreate loads synchronously through loadMedia, and pull-to-refresh or a
 * finished copy or move reloads through refreshMedia after a one-second delay on the main thread.
 * Selection state is spread over each MediaItem's flag, the adapter's selectionMode, selectedBytes
 * and selectedCount, and the allSelected field; clearSelection resets all of them and hides the
 * action bar. The adapter reports taps and selections back through onItemActivated.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import app.adapter.MediaGridAdapter;

import app.gallery.albums.ImagesFragment;
import app.base.BaseActivity;
import app.callbacks.DocumentPickerCallback;
import app.callbacks.FileProgressCallback;
import app.callbacks.OperationCallback;
import app.dialogs.CopyMoveDialog;
import app.dialogs.DeleteConfirmation;
import app.media.CommonPagerPreview;
import app.model.MediaItem;
import app.util.FileNameUtils;
import app.util.MediaLoader;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MediaVaultActivity extends BaseActivity implements MediaGridAdapter.SelectionListener, View.OnClickListener {
    private LinearLayout cabLayout;
    private MediaGridAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView cancelButton;
    private ImageView menuButton;
    public TextView sizeView;
    public TextView countView;
    public TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private CommonPagerPreview pager;
    private MediaLoader loader;
    /**
     * Grid list, media plus header entries. Loads replace the object rather than fill it, so each
     * new list reaches the adapter through refreshList.
     */
    private ArrayList items;
    /**
     * Same media without headers; only the pager receives it.
     */
    private ArrayList allItems;
    private MediaVaultActivity activity;
    /**
     * Set by the Select All entry and reset by clearSelection; decides whether that entry reads
     * Select All or Deselect All.
     */
    private boolean allSelected = false;
    private Toolbar toolbar;
    public FileProgressCallback progressCallback;
    public DocumentPickerCallback documentPickerCallback;

    private void setupRecyclerLayout() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, AppController.getMediaGrid());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    if (position < items.size() && ((MediaItem) items.get(position)).isHeader()) {
                        return AppController.getMediaGrid();
                    }
                } catch (Exception e) {
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // adapter is still null on the call from onCreate, which only installs the layout manager;
        // later calls rebind the cells to the new layout.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_vault_media);
        activity = this;
        // Must run before loadMedia, because clearSelection and loadMedia touch cabLayout and
        // swipeRefresh, which are found here.
        initViews();
        // Created before loadMedia, which passes allItems to it.
        pager = new CommonPagerPreview(this, false, true);
        pager.setContext(this.context);
        ViewUtils.setViewVisible(pager.toolbar, true);
        loader = new MediaLoader(this);
        recyclerView = findViewById(R.id.recyclerview);

        // Placeholder lists; loadMedia replaces both.
        items = new ArrayList();
        allItems = new ArrayList();

        // The span lookup reads the items field on each call, so later list replacements are seen
        // without rebuilding the layout.
        setupRecyclerLayout();
        adapter = new MediaGridAdapter(this, this);

        // Load media items
        loadMedia();
        // loadMedia does not pass its list to the adapter; this hands over the header-filled list.
        refreshList(items);
        recyclerView.setAdapter(adapter);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turned off so the frequent change notifications from selection toggles rebind cells
        // without the cross-fade change animation.
        itemAnimator.setSupportsChangeAnimations(false);

        // Show/hide empty view
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Also hides the action bar, which starts hidden until a selection begins.
        clearSelection();
    }

    private void initViews() {
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Media Vault");
        // When the back arrow is clicked, exit the activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // CAB views
        cabLayout = findViewById(R.id.contextual_actionbar);
        deleteButton = findViewById(R.id.action_delete);
        // Delete, share and cancel route to onClick; the overflow button gets its listener only in
        // initCab.
        deleteButton.setOnClickListener(this);
        shareButton = findViewById(R.id.action_share);
        shareButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.actionbar_cancel_button);
        cancelButton.setOnClickListener(this);
        menuButton = findViewById(R.id.overflow_menu_button);

        // Size, count, empty view
        sizeView = findViewById(R.id.size_textview);
        countView = findViewById(R.id.count_textview);
        emptyView = findViewById(R.id.empty_view);

        // Swipe to refresh
        swipeRefresh = findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.g1, R.color.g2, R.color.g3);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // Refresh media items
                refreshMedia();
                // Runs at once, before the delayed reload, which clears the selection again on the
                // new list.
                clearSelection();
            }
        });
    }

    private void confirmDelete() {
        // Paths go to the dialog. Positions are grid indices converted by adapter.toMediaIndex,
        // because the pager's list has no header entries.
        final ArrayList files = new ArrayList();
        final ArrayList positions = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem) items.get(i)).isSelected()) {
                files.add(((MediaItem) items.get(i)).getPath());
                positions.add(adapter.toMediaIndex(i));
            }
        }
        // Show confirmation message and then delete the items
        DeleteConfirmation d = new DeleteConfirmation(this);
        // The grid and pager change only in this listener, after the dialog is dismissed.
        d.setDismissListener(new DeleteConfirmation.DismissListener() {
            @Override
            public void onDismiss() {
                // The pager goes first, using positions taken before removeSelectedItems shifts
                // the grid indices.
                pager.onFilesDeleted(positions);
                removeSelectedItems();
                if (AppController.isShowLabelPhotos()) {
                    // Header cleanup runs only when AppController.isShowLabelPhotos() is set.
                    removeEmptyHeaders();
                }
                // Show/hide empty view
                if (items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                clearSelection();
                // Show toast
                Toast.makeText(MediaVaultActivity.this, MediaVaultActivity.this.getString(R.string.items_deleted),
                        Toast.LENGTH_LONG).show();
            }
        });
        d.showConfirmation(files);
    }

    /**
     * Resets every selection holder together, so the action bar, counts and flags cannot disagree
     * afterwards.
     */
    private void clearSelection() {
        adapter.selectionMode = false;
        allSelected = false;
        // Deselect all items
        for (int i = 0; i < items.size(); i++) {
            ((MediaItem) items.get(i)).setSelected(false);
        }
        adapter.selectedBytes = 0;
        adapter.selectedCount = 0;
        adapter.notifyDataSetChanged();
        // Hide CAB
        cabLayout.setVisibility(View.GONE);
    }

    private void removeSelectedItems() {
        // Walks backwards so a removal never shifts an index still to be visited. With entries 2
        // and 3 selected, 3 goes first and 2 is still at 2, so each notifyItemRemoved gets the
        // index current at that moment.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((MediaItem) items.get(i)).isSelected()) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * A header counts as empty when the next header or the list end comes right after it. In a
     * five-entry list, a header at index 4 is dropped because nothing follows it.
     */
    private void removeEmptyHeaders() {
        int nextItemPos = items.size();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((MediaItem) items.get(i)).isHeader()) {
                // nextItemPos holds the index of the header met later in the walk, starting one
                // past the end. A header is removed when that index is exactly one past it, e.g.
                // headers at 3 and 4 drop the one at 3.
                if (nextItemPos == i + 1) {
                    // Remove the header
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                // Save item position
                nextItemPos = i;
            }
        }
    }

    private void shareSelected() {
        // Create intent
        Intent intent = new Intent();
        // Every selected path becomes one stream entry, and the selection is left unchanged after
        // sending.
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // Add file URIs
        ArrayList files = new ArrayList();
        for (MediaItem i : (ArrayList<MediaItem>) items) {
            if (i.isSelected()) {
                // Create File
                File file = new File(i.getPath());
                // Get content URI from API 24 on
                Uri contentUri = null;
                // From API 24, plain file URIs cannot be passed to other apps, so a FileProvider
                // content URI with the authority package name plus ".provider" is used. Older
                // versions use the file URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(this,
                            getPackageName() + ".provider", file);
                } else {
                    contentUri = Uri.fromFile(file);
                }
                // Add URI
                files.add(contentUri);
            }
        }
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(intent);
    }

    /**
     * Does nothing when no item is selected. Otherwise a dialog picks the target album and
     * performs the operation.
     */
    private void copyOrMoveSelected(boolean isMove) {
        // Get file paths
        ArrayList files = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem) items.get(i)).isSelected()) {
                files.add(((MediaItem) items.get(i)).getPath());
            }
        }
        if (files.size() > 0) {
            // Pick an album to copy/move to
            String opTypeName = isMove ? getString(R.string.move) : getString(R.string.copy);
            // Show folder picker
            CopyMoveDialog copyMoveDialog = new CopyMoveDialog(activity, opTypeName);
            copyMoveDialog.pickAlbum(files, isMove, new OperationCallback() {
                @Override
                public void onComplete() {
                    // For a move, each source path is passed to AppController.removeFromLocked
                    // before the list reloads.
                    if (isMove) {
                        for (Object path : files) {
                            AppController.removeFromLocked((String) path);
                        }
                    }
                    clearSelection();
                    refreshMedia();
                    // Update original media screen
                    ImagesFragment.uiHandler.sendEmptyMessage(1001);
                }
            });
        }
    }

    private void showSelectionMenu(View menuButton) {
        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.inflate(R.menu.cab_media);
        Menu menu = popupMenu.getMenu();

        // Update Select All/Deselect All item text
        MenuItem allItem = menu.findItem(R.id.action_select_all);
        // The title text is hardcoded, not taken from string resources.
        if (allSelected) {
            allItem.setTitle("Deselect All");
        } else {
            allItem.setTitle("Select All");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_move:
                        copyOrMoveSelected(true);
                        return true;
                    case R.id.action_copy:
                        copyOrMoveSelected(false);
                        return true;
                    case R.id.action_select_all:
                        // Counts restart from zero and are rebuilt over media entries only. With
                        // two headers and five photos, selecting all gives selectedCount 5 and
                        // selectedBytes the sum of their five sizes.
                        adapter.selectedBytes = 0;
                        adapter.selectedCount = 0;
                        allSelected = !allSelected;
                        for (int i = 0; i < items.size(); i++) {
                            if (!((MediaItem) items.get(i)).isHeader()) {
                                ((MediaItem) items.get(i)).setSelected(allSelected);
                                if (allSelected) {
                                    adapter.selectedBytes += ((MediaItem) items.get(i)).getSize();
                                }
                                adapter.selectedCount++;
                            }
                        }
                        // On deselect, clearSelection zeroes the counts built in the loop and
                        // hides the action bar.
                        if (!allSelected) {
                            adapter.selectionMode = false;
                            clearSelection();
                        }
                        adapter.notifyDataSetChanged();
                        return true;
                    // Runs the same album-picking move as the Move entry.
                    case R.id.action_create_album:
                       copyOrMoveSelected(true);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    public void refreshList(ArrayList newItems) {
        // When the view holder for the last adapter position is bound, meaning the list end is
        // laid out, any scroll in progress is stopped before the items are swapped.
        if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null) recyclerView.stopScroll();
        adapter.setItems(newItems);
    }


    /**
     * One of two overloads; onActivityResult uses the callback stored here.
     */
    public void setFileCallback(FileProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Formats a video's length as minutes:seconds from the metadata value in milliseconds. 125000
     * ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped at 60:
     * 3725000 ms gives "62:05". Any exception, such as a file with no duration metadata, returns
     * the empty string.
     */
    public String getDuration(String filePath) {
        try {
            // Read the duration of the video
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(filePath);
            String outtime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.v("time", outtime);
            long timeInMilli = Long.parseLong(outtime);
            String updatedtime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilli),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMilli) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(timeInMilli)));
            mediaMetadataRetriever.release();
            return updatedtime;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Second overload, holding the callback for the other request code in onActivityResult.
     */
    public void setFileCallback(DocumentPickerCallback documentPickerCallback) {
        this.documentPickerCallback = documentPickerCallback;
    }

    /**
     * The argument is only logged. Each call shows the action bar and reattaches both listeners,
     * so the cancel button's first listener from initViews is replaced by an equivalent
     * clearSelection.
     */
    public void initCab(String from) {
        Log.d("MediaVaultActivity", "initCAB: " + from);
        cabLayout.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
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
     * Shows the spinner now, then reloads one second later on the main thread through a Handler
     * bound to the calling thread's looper. The spinner is hidden only when the reload finishes
     * without an exception.
     */
    public void refreshMedia() {
        swipeRefresh.setRefreshing(true);
        // Wait for 1 second
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(AppController.lockedMediaDir);
                File[] files = file.listFiles();
                try {
                    items.clear();
                    allItems.clear();
                    // The saved locked list takes precedence. The folder scan below runs only when
                    // it is null or empty.
                    items = AppController.getLockedVideos();
                    allItems = AppController.getLockedVideos();
                    if (items == null || items.size() == 0) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        if (allItems == null) {
                            allItems = new ArrayList<>();
                        }
                        // Each file in the locked folder becomes one unselected MediaItem, named
                        // after the file, with the normalised folder name as its album. A missing
                        // folder gives null from listFiles, and the null check skips the loop.
                        for (int i = 0; files != null && i < files.length; i++) {
                            File file1 = files[i];
                            MediaItem videosModel = new MediaItem();
                            videosModel.setPath(file1.getPath());
                            videosModel.setSelected(false);
                            videosModel.setName(file1.getName());
                            videosModel.setAlbumName(FileNameUtils.normalizeName(file.getName()));
                            videosModel.setDuration(getDuration(file1.getAbsolutePath()));
                            videosModel.setDate(new Date(file1.lastModified()));
                            videosModel.setSize(file1.length());
                            System.out.println(">>>>>>> fileAfterDecrypt::::" + files[i].getPath());
                            allItems.add(videosModel);
                            items.add(videosModel);
                        }
                    }

                    if (allItems != null && allItems.size() > 0) {
                        // The pager keeps its current state and swaps in the new list here, while
                        // loadMedia opens it with showImages at index 0.
                        pager.replaceImages(allItems);
                    }
                    if (items != null && items.size() > 0) {
                        // Headers go into items only; allItems stays header-free for the pager.
                        items = loader.addDateHeaders(items);
                    }
                    if (items != null) {
                        refreshList(items);
                    }
                    adapter.notifyDataSetChanged();
                    // Show/hide empty view
                    if (items.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Resets the flags on the freshly loaded items and hides the action bar.
                    clearSelection();
                    swipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("MediaVaultActivity", "refresh2: " + ex.getMessage());
                }
            }
        }, 1000);
    }

    /**
     * Synchronous first load used by onCreate. It gathers items the same way as refreshMedia but
     * leaves the adapter hand-off and the empty view to the caller. Unlike refreshMedia, the scan
     * loop has no null check on files, so a missing folder throws into the catch.
     */
    public void loadMedia() {
        File file = new File(AppController.lockedMediaDir);
        File[] files = file.listFiles();
        try {
            items = AppController.getLockedVideos();
            allItems = AppController.getLockedVideos();
            if (items == null || items.size() == 0) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                if (allItems == null) {
                    allItems = new ArrayList<>();
                }
                for (int i = 0; i < files.length; i++) {
                    File file1 = files[i];
                    MediaItem videosModel = new MediaItem();
                    videosModel.setPath(file1.getPath());
                    videosModel.setSelected(false);
                    videosModel.setName(file1.getName());
                    videosModel.setAlbumName(FileNameUtils.normalizeName(file.getName()));
                    videosModel.setDuration(getDuration(file1.getAbsolutePath()));
                    videosModel.setDate(new Date(file1.lastModified()));
                    videosModel.setSize(file1.length());
                    System.out.println(">>>>>>> fileAfterDecrypt::::" + files[i].getPath());
                    allItems.add(videosModel);
                    items.add(videosModel);
                }
            }

            if (allItems != null && allItems.size() > 0) {
                pager.showImages(allItems, 0);
            }
            if (items != null && items.size() > 0) {
                items = loader.addDateHeaders(items);
            }
            clearSelection();
            swipeRefresh.setRefreshing(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemActivated(int position, boolean isSelected) {
        if (isSelected) {
            // Show CAB, update size and count text
            initCab("MediaVaultActivity");
            sizeView.setText(
                    MediaLoader.formatFileSize(adapter.selectedBytes)
            );
            countView.setText(
                    adapter.selectedCount + " item(s)"
            );
            // initCab has just shown the action bar; this hides it again when the adapter is no
            // longer in selection mode.
            if (adapter.selectionMode) {
                cabLayout.setVisibility(View.VISIBLE);
            } else {
                cabLayout.setVisibility(View.GONE);
            }
        } else {
            // Show media view
            pager.showPagerAt(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code reports an OK result to the callback stored by the matching
        // setFileCallback overload, which must have been set first.
        if (requestCode == 1110) {
            if (resultCode == Activity.RESULT_OK) {
                progressCallback.onFileProgress(null, 0, 0, true);
            }
        } else if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                documentPickerCallback.onPicked(null, null, 0, 0, 0L,
                        0L, false, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the pager controls first, then leaves selection mode, and only then finishes
        // the activity.
        if (pager != null && pager.isPagerVisible()) {
            pager.hideControls();
        } else if (adapter.selectionMode) {
            clearSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in initViews arrive here; after initCab, the cancel
        // button uses its own listener instead.
        switch (view.getId()) {
            case R.id.action_share:
                shareSelected();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.actionbar_cancel_button:
                clearSelection();
                break;
        }
    }
}
