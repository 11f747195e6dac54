/*
 * Shows media from MediaLoader.loadHiddenMedia(0) as a grid of selectable rows grouped under date
 * headers, and drives the host activity's selection action bar for select all, share, copy, move
 * and delete. Each load runs on AsyncTask's thread pool, and its onPostExecute refills the rows,
 * passes them to the adapter and shows or hides the empty-state layout. The rows list, cachedList
 * and the adapter's selectedBytes, selectedCount and selectionMode fields are shared state that
 * the selection actions change. Copy, move and delete finish by clearing the selection and
 * reloading. The static uiHandler lets other screens ask for a reload (what 1001) or a scroll to
 * the top (1004).
 */
package app.gallery.albums;

import app.model.MediaItem;

import app.util.MediaLoader;

import app.adapter.SelectableMediaAdapter;

import app.dialogs.CopyMoveDialog;

import app.dialogs.DeleteConfirmation;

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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;

import app.callbacks.OperationCallback;

import app.callbacks.GalleryListener;

public class StatusFragment extends Fragment implements SelectableMediaAdapter.SelectionListener {
    private RecyclerView recyclerView;
    private SelectableMediaAdapter adapter;
    private LinearLayout emptyLayout;
    private LinearLayout whatsAppLayout;
    /**
     * Rows shown by the adapter: MediaItem entries, date headers included, cast from the raw list
     * at each use; the span lookup reads it too.
     */
    private ArrayList items;
    /**
     * Copy of the last loaded media taken before headers are added; null until the first load
     * completes.
     */
    private ArrayList cachedList;
    private Context context;
    private WhatsAppStatusActivity activity;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Flipped by each Select All tap, read for the menu title and reset by clearSelection.
     */
    private boolean allSelected = false;
    private MediaLoader store;
    /**
     * Static, and replaced each time setupHandler runs, so it holds the handler of the instance
     * that ran setupList last.
     */
    public static Handler uiHandler;

    SelectableMediaAdapter.SelectionModeListener selectionCallback = this::showImageSelectionTitle;

    /**
     * Starts the contextual action bar titled "Image Selection" whatever the flag's value.
     */
    private void showImageSelectionTitle(boolean active) {
        activity.startCab("Image Selection");
    }

    /**
     * Static, so one listener set through setSelectionListener serves every instance of this
     * fragment.
     */
    private static GalleryListener selectionListener;

    private void loadItems() {
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected ArrayList<MediaItem> doInBackground(Void... parmas) {
                return store.loadHiddenMedia(0);
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> me) {
                super.onPostExecute(me);

                // Copied before date headers are inserted, so getLoadedItems returns media rows
                // only.
                cachedList = new ArrayList<>(me);

                if (selectionListener != null) {
                    selectionListener.onItemsChanged(me);
                }

                // Refilled in place rather than replaced, so the span lookup and anything else
                // holding this list still see the current rows.
                items.clear();
                items.addAll(store.addDateHeaders(me));
                updateAdapter(items);
                adapter.notifyDataSetChanged();

                swipeRefresh.setRefreshing(false);

                // The empty layout shows only when there are no rows at all, headers included.
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeSelected() {
        // Walks backward so removing index i never shifts rows not yet visited; with rows 2 and 5
        // selected, 5 goes first and index 2 stays valid, and each notifyItemRemoved matches the
        // list at that moment.
        for (int i = items.size() - 1; i >= 0; --i) {
            if (((MediaItem) items.get(i)).isSelected()) {
                items.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    // Drops date headers that no longer have any items below them
    private void removeHeaders() {
        // cursor holds the index of the nearest header below, or the list size at the start; a
        // header at i with cursor == i + 1 has a header or the end right after it. Trace with [H,
        // H, A]: at i=1 cursor is 3, so the header stays and cursor becomes 1; at i=0 cursor
        // equals 1, so the first header is removed.
        int cursor = items.size();
        for (int i = items.size() - 1; i >= 0; --i) {
            if (((MediaItem) items.get(i)).isHeader()) {
                if (cursor == i + 1) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
                // After a removal at i, the header that was at i + 1 has shifted to i, so i is
                // again the index of the next header down.
                cursor = i;
            }
        }
    }

    private void setupLayoutManager() {
        // Column count is read once here; a changed AppController.getMediaGrid() value applies
        // only when this method runs again.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getMediaGrid());

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the full row width; any position past the list or any exception
                // falls back to one column.
                try {
                    if (position < items.size())
                        return (((MediaItem) items.get(position)).isHeader()) ? AppController.getMediaGrid() : 1;
                } catch (Exception ignored) {
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Rebinding lets existing rows pick up the new spans; on the first call from setupList the
        // adapter does not exist yet, so nothing is notified.
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSelectionListener(GalleryListener listener) {
        selectionListener = listener;
    }

    public void updateAdapter(ArrayList list) {
        // Stops any ongoing scroll before the list is swapped, but only when the last row
        // currently has a view holder.
        if (recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null) {
            recyclerView.stopScroll();
        }
        adapter.setItems(list);
    }

    private void shareSelected() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");

        ArrayList<Uri> uriList = new ArrayList<>();
        for (MediaItem item : (ArrayList<MediaItem>) items) {
            if (item.isSelected()) {

                File file = new File(item.getPath());
                Uri uri = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) ?
                        FileProvider.getUriForFile(
                                activity,
                                activity.getPackageName() + ".provider",
                                file)
                        : Uri.fromFile(file);

                uriList.add(uri);
            }
        }
        // The receiving app gets read permission on the listed URIs through this flag.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        startActivity(shareIntent);
    }


    /**
     * Collects paths of selected rows and does nothing when none are selected; both branches
     * finish with the same refresh of this and other screens.
     */
    private void transferSelected(final String folderPath, final boolean isMove) {
        ArrayList<String> selectedImages = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem) items.get(i)).isSelected())
                selectedImages.add(((MediaItem) items.get(i)).getPath());
        }

        // The string resource picked by isMove is handed to the dialog as its operation label.
        String operation = getString(isMove ? 2131886339 : 2131886179);

        if (selectedImages.size() > 0) {
            // An empty path lets the dialog ask for an album; any other path is used as the folder
            // and created if missing.
            if (folderPath.equalsIgnoreCase("")) {
                CopyMoveDialog dialog = new CopyMoveDialog(getActivity(), operation);
                dialog.pickAlbum(selectedImages, isMove, new OperationCallback() {
                    @Override
                    public void onComplete() {
                        // Message 1001 asks each screen's handler to reload; this screen's own
                        // reload is called directly below after its selection is cleared.
                        StatusImagesFragment.sharedHandler.sendEmptyMessage(1001);
                        ImagesFragment.uiHandler.sendEmptyMessage(1001);
                        AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                        clearSelection();
                        loadItems();
                    }
                });
            } else {
                File folder = new File(folderPath);
                // Missing folders are created along with their parents before the copy or move
                // starts.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                CopyMoveDialog dialog = new CopyMoveDialog(getActivity(), operation);
                dialog.copyOrMove(folder.getPath(), selectedImages, isMove, new OperationCallback() {
                    @Override
                    public void onComplete() {
                        StatusImagesFragment.sharedHandler.sendEmptyMessage(1001);
                        ImagesFragment.uiHandler.sendEmptyMessage(1001);
                        AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                        clearSelection();
                        loadItems();
                    }
                });

            }
        }
    }


    /**
     * Registered with the activity in onCreateView; the activity calls these methods from its
     * action bar.
     */
    WhatsAppStatusActivity.ActionHandler actionModeCallback = new WhatsAppStatusActivity.ActionHandler() {

        @Override
        public void populateMenu(Menu menu) {
            MenuItem item = menu.findItem(R.id.s_a);
            // The title names what the next tap will do.
            if (allSelected) {
                item.setTitle("Deselect All");
            } else {
                item.setTitle("Select All");
            }
        }

        @Override
        public void selectAll() {
            // Both counters are rebuilt from zero on every toggle so repeated Select All /
            // Deselect All does not add on top of earlier totals. Bytes and count are summed only
            // while selecting.
            adapter.selectedBytes =0;
            adapter.selectedCount =0;
            // Trace: three media of 100, 200 and 300 bytes under one header give count 3 and 600
            // bytes on the first tap; the second tap clears every flag and leaves both counters at
            // 0.
            allSelected = !allSelected;
            for (int i = 0; i < items.size(); i++) {
                if (!((MediaItem) items.get(i)).isHeader()) {
                    ((MediaItem) items.get(i)).setSelected(allSelected);
                    if (allSelected) {
                        adapter.selectedBytes += ((MediaItem) items.get(i)).getSize();
                        adapter.selectedCount++;
                    }
                }
            }

            // Deselecting everything also leaves selection mode and reports the mode change.
            if (!allSelected) {
                adapter.selectionMode = false;
                selectionListener.onSelectionModeChanged(false);
            }

            adapter.notifyDataSetChanged();

            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(MediaLoader.formatFileSize(adapter.selectedBytes), adapter.selectedCount);
            }
        }

        @Override
        public void deleteSelected() {
            // The qualified call reaches the outer method; an unqualified call would resolve to
            // this same-named method and recurse.
            StatusFragment.this.deleteSelected();
        }

        @Override
        public void clearSelection() {
            StatusFragment.this.clearSelection();
        }

        @Override
        public void shareSelected() {
            try {
                // FileProvider.getUriForFile throws IllegalArgumentException for a path outside
                // its configured roots; that and any other failure ends in a toast instead of a
                // crash.
                StatusFragment.this.shareSelected();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unable to share items due to some problem occurred.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void moveToPrivate() {
            // Only shows a toast and calls AppController.refreshPrivateMedia(); no rows are
            // changed.
            Toast.makeText(context, "Move to Private", Toast.LENGTH_SHORT).show();
            AppController.refreshPrivateMedia();
        }

        @Override
        public void copySelected(String folder) {
            transferSelected(folder, false);
        }

        @Override
        public void moveSelected(String folder) {
            transferSelected(folder, true);
        }

    };

    /**
     * Positions are converted by adapter.toMediaIndex before they are passed to onItemsDeleted;
     * the dismiss listener runs once the confirmation dialog closes.
     */
    private void deleteSelected() {
        final ArrayList<String> images = new ArrayList<>();
        final ArrayList<Integer> positions = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (((MediaItem) items.get(i)).isSelected()) {
                images.add(((MediaItem) items.get(i)).getPath());
                positions.add(adapter.toMediaIndex(i));
            }
        }

        DeleteConfirmation conf = new DeleteConfirmation(activity);
        conf.setDismissListener(new DeleteConfirmation.DismissListener() {
            @Override
            public void onDismiss() {
                if (selectionListener != null) {
                    selectionListener.onItemsDeleted(positions);
                }
                // Must run before clearSelection, which resets the flags removeSelected reads;
                // headers are removed only when AppController.isShowLabelPhotos() is on.
                removeSelected();
                if (AppController.isShowLabelPhotos()) {
                    removeHeaders();
                }
                clearSelection();
                // The local removals are followed by a full reload from storage.
                loadItems();
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
                Toast.makeText(getActivity(), getString(2131886186), Toast.LENGTH_LONG).show();

            }
        });
        conf.showConfirmation(images);
    }

    /**
     * The first load, called from setupList; onPreExecute shows the spinner. Unlike loadItems, it
     * points items at a new list, gives the adapter the header-free list and does not notify
     * selectionListener.
     */
    private void updateAdapterList() {
        new AsyncTask<Void, Void, ArrayList<MediaItem>>() {

            @Override
            protected ArrayList<MediaItem> doInBackground(Void... parmas) {
                ArrayList<MediaItem> media = new ArrayList<>();

                media.addAll(store.loadHiddenMedia(0));

                return media;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> me) {
                super.onPostExecute(me);

                cachedList = new ArrayList<>(me);

                items = store.addDateHeaders(me);
                updateAdapter(me);

                swipeRefresh.setRefreshing(false);
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefresh.setRefreshing(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Clears every row's flag, headers included, resets the adapter counters and mode, and reports
     * that selection mode ended.
     */
    private void clearSelection() {
        adapter.selectionMode = false;
        allSelected = false;
        for (int i = 0; i < items.size(); ++i) {
            ((MediaItem) items.get(i)).setSelected(false);
        }
        adapter.selectedBytes = 0;
        adapter.selectedCount =0;
        adapter.notifyDataSetChanged();

        if (selectionListener != null) {
            selectionListener.onSelectionModeChanged(false);
        }
    }

    @Override
    public void onItemActivated(int position, boolean isSelected) {
        if (selectionListener != null) {
            selectionListener.onItemClicked(MediaLoader.formatFileSize(adapter.selectedBytes), adapter.selectedCount, position, isSelected, adapter.selectionMode);
        }
    }

    /**
     * items must exist before the layout manager's span lookup reads it; the adapter is created
     * after setupLayoutManager, so its rebind step is skipped here.
     */
    private void setupList() {
        items = new ArrayList<>();
        setupLayoutManager();
        adapter = new SelectableMediaAdapter(this, getContext());
        store = new MediaLoader(getContext());
        updateAdapterList();
        recyclerView.setAdapter(adapter);
        adapter.setModeListener(selectionCallback);
        setupHandler();
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setupHandler() {
        // Returning false lets the Handler's own handleMessage run after this callback.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1001) {
                    loadItems();
                }
                if (message.what == 1004) {
                    recyclerView.scrollToPosition(0);
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492977, null);

        swipeRefresh = view.findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeResources(2131100448, 2131100449, 2131100450);
        // The spinner shows right away and is turned off when the first load finishes.
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                loadItems();
            }
        });

        context = getContext();
        // The host must be a WhatsAppStatusActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = ((WhatsAppStatusActivity) getActivity());
        activity.setFirstMenuHandler(actionModeCallback);

        recyclerView = view.findViewById(R.id.photoRecyclerVuew);
        emptyLayout = view.findViewById(R.id.no_data_layout);
        whatsAppLayout =view.findViewById(R.id.are_status);
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // activity; any exception from starting it is caught and printed.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    StatusFragment.this.startActivity(launchIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        setupList();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Returns null until a load has completed.
     */
    public ArrayList getLoadedItems() {
        return cachedList;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Same cast as onCreateView, done earlier so context and activity are set before the view
        // is built.
        activity = (WhatsAppStatusActivity) context;
        // The fragment is recreated with its activity rather than kept across configuration
        // changes.
        setRetainInstance(false);
    }

}
