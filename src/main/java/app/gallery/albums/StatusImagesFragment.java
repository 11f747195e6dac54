/*
 * Shows a grid of media items loaded through MediaLoader.loadHiddenMedia(1), split into groups by
 * date header rows, and lets the user select, delete, copy, move or share them. onAttach and
 * onCreateView capture the host activity and register actionModeCallback with it. setupView then
 * builds the grid, adapter and loader, starts the first background load and installs
 * sharedHandler, so other screens can request a reload (1001) or a scroll to the top (1004).
 * Selection state is split between each item's selected flag and the adapter's selectionMode,
 * selectedBytes and selectedCount fields, which selectAll and clearSelection update together. The
 * static statusListener, when set, hears about loaded items, selection changes, clicks and
 * deletions.
 */
package app.gallery.albums;

import app.model.MediaItem;

import app.util.MediaLoader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import app.adapter.SelectableMediaAdapter;
import app.callbacks.GalleryListener;
import app.callbacks.OperationCallback;
import app.dialogs.CopyMoveDialog;
import app.dialogs.DeleteConfirmation;

import java.io.File;
import java.util.ArrayList;

public class StatusImagesFragment extends Fragment implements SelectableMediaAdapter.SelectionListener {

    private LinearLayout emptyView;
    private TextView emptyText;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private SelectableMediaAdapter adapter;
    private MediaLoader repository;

    /**
     * List the adapter shows: media items mixed with header entries from addDateHeaders. The span
     * lookup and the selection, removal, share and transfer methods all index into it.
     */
    private ArrayList items;
    private WhatsAppStatusActivity activity;
    private Context context;
    private boolean allSelected = false;
    /**
     * Copy of the last loaded list before headers are added, returned by getLoadedItems.
     */
    private ArrayList loadedItems;

    /**
     * Static, and replaced each time setupHandler runs, so messages go to the fragment instance
     * whose view was created most recently.
     */
    public static Handler sharedHandler;

    /**
     * Static, so one listener serves every instance and stays set across fragment recreation until
     * replaced.
     */
    private static GalleryListener statusListener;

    public ArrayList getLoadedItems() {
        return loadedItems;
    }


    WhatsAppStatusActivity.ActionHandler actionModeCallback = new WhatsAppStatusActivity.ActionHandler() {


        // Only the select-all entry is touched; its title follows allSelected, so the entry reads
        // as the opposite of the current state.
        @Override
        public void populateMenu(Menu menu) {
            // Populate the menu based on the current state
            MenuItem selectAllItem = menu.findItem(2131297021);
            if (allSelected) {
                selectAllItem.setTitle("Deselect All");
            } else {
                selectAllItem.setTitle("Select All");
            }

        }

        @Override
        public void moveToPrivate() {

            Toast.makeText(context, "Move to Private",Toast.LENGTH_SHORT).show();

            AppController.onMoveToPrivate();
        }

        // Totals are rebuilt from zero on every toggle instead of adjusted. Example: one header
        // plus items of 100, 200 and 300 bytes gives selectedBytes 600 and selectedCount 3 after
        // selecting, because the header is skipped; deselecting leaves both at 0.
        @Override
        public void selectAll() {
            adapter.selectedBytes = 0;
            adapter.selectedCount = 0;
            allSelected = !allSelected;
            for (int i = 0; i < items.size(); i++) {
                if (!((MediaItem) items.get(i)).isHeader()) {
                    ((MediaItem) items.get(i)).setSelected(allSelected);
                    if (allSelected) {
                        adapter.selectedBytes += ((MediaItem) items.get(i)).getSize();
                        adapter.selectedCount += 1;
                    }
                }
            }

            // Deselecting everything also leaves selection mode, so the contextual bar closes
            // instead of showing zero items.
            if (!allSelected) {
                adapter.selectionMode = false;
                statusListener.onSelectionModeChanged(false);
            }
            adapter.notifyDataSetChanged();
            if (statusListener != null) {
                statusListener.onSelectionCountChanged(MediaLoader.formatFileSize(adapter.selectedBytes), adapter.selectedCount);
            }
        }

        @Override
        public void deleteSelected() {
            // Delete the selected items
            deleteSelectedItems();
        }

        @Override
        public void clearSelection() {

            StatusImagesFragment.this.clearSelection();
        }

        @Override
        public void shareSelected() {

            // Share the selected items
            try {
                // Any exception from building URIs or starting the chooser ends in a toast instead
                // of a crash.
                shareSelectedItems();
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unable to share items due to some problem occurred.", Toast.LENGTH_LONG).show();
            }

        }

        // Copies the selected items; the folder argument is not used.
        @Override
        public void copySelected(String folder) {

            // Copy the selected items
            transferSelectedItems(false);

        }

        // Moves the selected items; the folder argument is not used.
        @Override
        public void moveSelected(String folder) {

            // Move the selected items
            transferSelectedItems(true);
        }
    };

    SelectableMediaAdapter.SelectionModeListener itemListener = new SelectableMediaAdapter.SelectionModeListener() {
        @Override
        public void onSelectionModeChanged(boolean enabled) {
            // The enabled flag is passed along, but setImageSelectionTitle starts the contextual
            // bar with the same title either way.
            setImageSelectionTitle(enabled);
        }
    };

    private void setImageSelectionTitle(boolean enabled) {
        this.activity.startCab("Image Selection");
    }

    private void loadItems() {
        // Reads storage on the thread pool. onPostExecute runs on the main thread, so views and
        // the adapter are only touched there.
        AsyncTask<Void, Void, ArrayList> asyncTask = new AsyncTask<Void, Void, ArrayList>() {
            @Override
            public ArrayList doInBackground(Void... params) {
                return StatusImagesFragment.this.repository.loadHiddenMedia(1);
            }

            @Override
            protected void onPostExecute(ArrayList data) {
                super.onPostExecute(data);
                StatusImagesFragment.this.loadedItems = new ArrayList(data);
                if (statusListener != null) {
                    statusListener.onItemsChanged(data);
                }
                // The same list object is cleared and refilled rather than replaced, so the
                // adapter and the span lookup keep pointing at the current list.
                StatusImagesFragment.this.items.clear();
                StatusImagesFragment.this.items.addAll(StatusImagesFragment.this.repository.addDateHeaders(data));
                StatusImagesFragment.this.updateAdapterList(StatusImagesFragment.this.items);
                StatusImagesFragment.this.adapter.notifyDataSetChanged();
                StatusImagesFragment.this.refreshLayout.setRefreshing(false);
                // The empty view is shown only when the headed list has no entries at all.
                if (StatusImagesFragment.this.items.size() > 0) {
                    StatusImagesFragment.this.emptyView.setVisibility(View.GONE);
                } else {
                    StatusImagesFragment.this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void setupGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getColumnCount());
        // Header rows take the full row width (the column count from AppController), and every
        // other row takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Positions past the end of the list, which can be asked for while the list is
                    // being swapped, get a single cell.
                    if (position < StatusImagesFragment.this.items.size()) {
                        if (((MediaItem) StatusImagesFragment.this.items.get(position)).isHeader()) {
                            return AppController.getColumnCount();
                        }
                    }
                    return 1;
                } catch (Exception e) {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        try {
            if (StatusImagesFragment.this.adapter != null) {
                StatusImagesFragment.this.adapter.notifyDataSetChanged();
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void updateAdapterList(ArrayList imagesList) {
        // If the last position currently has a view holder, meaning the grid is scrolled to the
        // end, the running scroll is stopped before the list is swapped.
        if (StatusImagesFragment.this.recyclerView.findViewHolderForAdapterPosition(StatusImagesFragment.this.adapter.getItemCount() - 1) != null) {
            StatusImagesFragment.this.recyclerView.stopScroll();
        }
        StatusImagesFragment.this.adapter.setItems(imagesList);
    }



    private void setupView() {
        // Order matters: items must exist before the span lookup reads it, and the adapter and
        // loader must exist before reloadItems, whose results arrive later on the main thread
        // after the adapter has been attached.
        this.items = new ArrayList();
        setupGrid();
        this.adapter = new SelectableMediaAdapter(this, getContext());
        this.repository = new MediaLoader(getContext());
        reloadItems();
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setModeListener(this.itemListener);
        setupHandler();
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setupHandler() {
        sharedHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Code 1001 starts a fresh load and code 1004 scrolls to the top. Returning false
                // lets the Handler continue with its default handling.
                if (message.what == 1001) {
                    StatusImagesFragment.this.loadItems();
                }
                if (message.what == 1004) {
                    StatusImagesFragment.this.recyclerView.scrollToPosition(0);
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131492977, null);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(2131297087);
        this.refreshLayout.setColorSchemeResources(2131100448, 2131100449, 2131100450);
        // The spinner shows from the start until the first load finishes and turns it off.
        this.refreshLayout.setRefreshing(true);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StatusImagesFragment.this.refreshLayout.setRefreshing(true);
                StatusImagesFragment.this.loadItems();
            }
        });
        this.context = getContext();
        // The cast requires the host to be that activity type and throws ClassCastException
        // otherwise.
        this.activity = (WhatsAppStatusActivity) getActivity();
        // Registers actionModeCallback, so the activity's menu actions land on this fragment's
        // selection methods.
        this.activity.setSecondMenuHandler(this.actionModeCallback);
        this.recyclerView = (RecyclerView) rootView.findViewById(2131296954);
        this.emptyView = (LinearLayout) rootView.findViewById(2131296871);
        this.emptyText = (TextView) rootView.findViewById(2131297201);
        this.emptyText.setText(2131886525);
        ((TextView) rootView.findViewById(2131297195)).setText(2131886417);
        setupView();
        setHasOptionsMenu(true);
        return rootView;
    }

    public static void setStatusListener(GalleryListener statusListener) {
        StatusImagesFragment.statusListener = statusListener;
    }

    @Override
    public void onItemActivated(int position, boolean isSelected) {
        // Forwards the adapter's running totals, formatted size and count, together with the
        // clicked position and the current mode.
        if (statusListener != null) {
            statusListener.onItemClicked(MediaLoader.formatFileSize(this.adapter.selectedBytes), this.adapter.selectedCount, position, isSelected, this.adapter.selectionMode);
        }
    }

    private void removeSelectedItems() {
        // Walking backwards means a removal only shifts entries that have already been visited.
        // With selected entries at 2 and 5, index 5 goes first and index 2 is still correct.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (((MediaItem) this.items.get(i)).isSelected()) {
                this.items.remove(i);
                this.adapter.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Walks backwards. lastItemPos starts one past the last index and then holds the position of
     * the header checked just before. A header is dropped when that position is exactly one past it.
     */
    private void removeHeaderItems() {
        // Example: [H0, H1, a, H3] keeps H1 and drops H3 (nothing after it) and H0 (H1 follows at
        // once), giving [H1, a].
        int lastItemPos = this.items.size();
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (((MediaItem) this.items.get(i)).isHeader()) {
                if (lastItemPos == i + 1) {
                    this.items.remove(i);
                    this.adapter.notifyItemRemoved(i);
                }
                lastItemPos = i;
            }
        }
    }

    private void deleteSelectedItems() {
        ArrayList<String> mediaList = new ArrayList();
        final ArrayList<Integer> positions = new ArrayList();
        // Positions go through toMediaIndex, which converts a list position into the index the
        // listener uses for items.
        for (int i = 0; i < this.items.size(); i++) {
            if (((MediaItem) this.items.get(i)).isSelected()) {
                mediaList.add(((MediaItem) this.items.get(i)).getPath());
                positions.add(Integer.valueOf(this.adapter.toMediaIndex(i)));
            }
        }
        DeleteConfirmation confirmation = new DeleteConfirmation(this.activity);
        confirmation.setDismissListener(new DeleteConfirmation.DismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal the listener is told first, while positions still match the loaded
                // data.
                if (StatusImagesFragment.this.statusListener != null) {
                    StatusImagesFragment.this.statusListener.onItemsDeleted(positions);
                }
                // Selected rows go before headers, so a date group emptied by the delete leaves
                // its header next to another header or at the end, where removeHeaderItems finds
                // it.
                removeSelectedItems();
                if (AppController.isGroupedByDate()) {
                    removeHeaderItems();
                }
                // Runs after removal because removeSelectedItems depends on the selected flags
                // that clearSelection resets.
                clearSelection();
                // A full reload from storage follows the local removals.
                loadItems();
                // Asks ImagesFragment to reload through its own handler using the same message code
                // 1001.
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
                Toast.makeText(StatusImagesFragment.this.getActivity(), StatusImagesFragment.this.getString(2131886186), Toast.LENGTH_LONG).show();
            }
        });
        confirmation.showConfirmation(mediaList);
    }

    private void transferSelectedItems(boolean isMove) {
        ArrayList<String> mediaList = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            if (((MediaItem) this.items.get(i)).isSelected()) {
                mediaList.add(((MediaItem) this.items.get(i)).getPath());
            }
        }
        // Nothing happens when no item is selected. isMove picks both the dialog title and the
        // operation.
        if (mediaList.size() > 0) {
            // The dialog title comes from one of two string resources chosen by isMove.
            CopyMoveDialog dialog = new CopyMoveDialog(getActivity(), getString(isMove ? 2131886339 : 2131886179));
            dialog.pickAlbum(mediaList, isMove, new OperationCallback() {
                @Override
                public void onComplete() {
                    // Asks the image and album screens to reload through their static handlers
                    // with code 1001, then drops the selection and reloads this grid.
                    ImagesFragment.uiHandler.sendEmptyMessage(1001);
                    AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                    StatusImagesFragment.this.clearSelection();
                    StatusImagesFragment.this.loadItems();
                }
            });
        }
    }

    private void shareSelectedItems() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        // Header entries are never selected by selectAll, so only media rows add URIs.
        for (MediaItem item : (ArrayList<MediaItem>) items) {
            if (item.isSelected()) {
                File file = new File(item.getPath());
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                imageUris.add(uri);
            }
        }

        // Lets the receiving app read the content URIs without holding storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(shareIntent);
    }



    /**
     * Unlike loadItems, this replaces items with the new headed list instead of refilling it,
     * passes the unheaded data to updateAdapterList, and does not call onItemsChanged.
     */
    private void reloadItems() {
        AsyncTask<Void, Void, ArrayList> asyncTask = new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the spinner on the main thread before the background read starts.
                StatusImagesFragment.this.refreshLayout.setRefreshing(true);
            }

            @Override
            public ArrayList doInBackground(Void... params) {
                ArrayList<MediaItem> items = new ArrayList();
                items.addAll(StatusImagesFragment.this.repository.loadHiddenMedia(1));
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList data) {
                super.onPostExecute(data);
                StatusImagesFragment.this.loadedItems = new ArrayList(data);
                StatusImagesFragment.this.items = StatusImagesFragment.this.repository.addDateHeaders(data);
                StatusImagesFragment.this.updateAdapterList(data);
                StatusImagesFragment.this.refreshLayout.setRefreshing(false);
                if (StatusImagesFragment.this.items.size() > 0) {
                    StatusImagesFragment.this.emptyView.setVisibility(View.GONE);
                } else {
                    StatusImagesFragment.this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void clearSelection() {
        // Resets the mode, the select-all toggle, every flag and the adapter totals together, so
        // the next selectAll starts by selecting all items.
        this.adapter.selectionMode = false;
        this.allSelected = false;
        for (int i = 0; i < this.items.size(); i++) {
            ((MediaItem) this.items.get(i)).setSelected(false);
        }
        this.adapter.selectedBytes = 0;
        this.adapter.selectedCount = 0;
        this.adapter.notifyDataSetChanged();
        if (statusListener != null) {
            // Tells the listener that selection mode ended even if it was not active.
            statusListener.onSelectionModeChanged(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets context and activity before onCreateView also sets them, so both are available as
        // soon as the fragment is attached.
        this.context = context;
        this.activity = (WhatsAppStatusActivity) context;
        // With false, the fragment is destroyed and recreated on configuration changes, and its
        // fields are set up again from scratch.
        setRetainInstance(false);
    }
}
