/*
 * Shows a row of colour chips and a grid of the photos whose stored colour is nearest the chosen
 * chip, with delete, copy and move for selected items. Tapping a chip calls showColor. showColor
 * reloads matching files from the database, clears the adapter's selection counters, and rebuilds
 * the menu, whose actions are visible only in selection mode. After a delete, copy or move
 * finishes, the grid reloads and the images and albums screens get message 1001 through their
 * static handlers. Results for request codes 1110 and 1111 go to callbacks set through the two
 * setters.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.adapter.MediaGridAdapter;
import app.base.BaseActivity;
import app.callbacks.DocumentPickerCallback;
import app.callbacks.FileProgressCallback;
import app.db.ActivityHelper;
import app.dialogs.CopyMoveDialog;
import app.dialogs.DeleteConfirmation;
import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;
import app.model.MediaItem;

/**
 * Browses photos by the colour MediaColorService stored for them: each photo belongs to the palette
 * colour nearest to its dominant colour.
 */
public class MediaColorActivity extends BaseActivity implements MediaGridAdapter.SelectionListener {
    /**
     * Eleven opaque ARGB values. An entry's index here is the colour index that showColor and
     * nearestColor use.
     */
    static final int[] PALETTE = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5,
            0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41, 0xFF212121, 0xFFFAFAFA, 0xFF9E9E9E};

    private FileProgressCallback mediaCallback;
    private DocumentPickerCallback pickerCallback;
    private MediaGridAdapter adapter;
    /**
     * Raw list of MediaItem objects, replaced on every showColor. selectedPaths reads its
     * selection flags.
     */
    private ArrayList items = new ArrayList();
    private TextView emptyView;
    /**
     * Remembered so that reloading after a delete, copy, move or leaving selection mode shows the
     * same colour again.
     */
    private int colorIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_color);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.media_color);
        emptyView = findViewById(R.id.colorEmpty);
        LinearLayout colorList = findViewById(R.id.colorList);
        // Chips are 40dp squares with a quarter of that as the gap after each one.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PALETTE.length; i++) {
            // A final copy of i lets the click lambda capture this iteration's index.
            final int index = i;
            View chip = new View(this);
            chip.setBackgroundColor(PALETTE[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 4);
            colorList.addView(chip, params);
            chip.setOnClickListener(view -> showColor(index));
        }
        RecyclerView recyclerView = findViewById(R.id.colorMedia);
        // The column count comes from the saved media-grid preference, 3 by default.
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppController.getMediaGrid()));
        adapter = new MediaGridAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // Opens on the first palette entry.
        showColor(0);
    }

    void showColor(int index) {
        colorIndex = index;
        items = loadColorMedia(index);
        // Clearing the selection fields before loading the new list leaves selection mode, so
        // switching colour or pressing back drops any selection.
        adapter.selectionMode = false;
        adapter.selectedBytes = 0;
        adapter.selectedCount = 0;
        adapter.setItems(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Rebuilds the menu so its actions hide along with selection mode.
        invalidateOptionsMenu();
    }

    private ArrayList loadColorMedia(int index) {
        ArrayList<MediaItem> result = new ArrayList<>();
        ActivityHelper helper = new ActivityHelper(this);
        ArrayList<String[]> rows;
        // The helper closes in finally even when open or the query throws. The exception then
        // leaves this method.
        try {
            helper.open();
            rows = helper.getMediaColors();
        } finally {
            helper.close();
        }
        for (String[] row : rows) {
            // Column 0 is read as the file path. Column 1 is the preferred colour, and column 2 is
            // used when column 1 is null or empty.
            String color = row[1] != null && !row[1].isEmpty() ? row[1] : row[2];
            File file = new File(row[0]);
            // Skips rows with no colour, rows whose nearest palette entry is not the chosen one,
            // and rows whose file no longer exists.
            if (color == null || color.isEmpty() || nearestColor(color) != index || !file.exists()) {
                continue;
            }
            MediaItem item = new MediaItem();
            // Size and date come from the file on disk, not from the database.
            item.setPath(file.getAbsolutePath());
            item.setName(file.getName());
            item.setSize(file.length());
            item.setDate(new Date(file.lastModified()));
            result.add(item);
        }
        return result;
    }

    static int nearestColor(String hex) {
        // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on an
        // unknown string, which propagates out of loadColorMedia.
        int color = Color.parseColor(hex);
        int nearest = 0;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < PALETTE.length; i++) {
            long dr = Color.red(color) - Color.red(PALETTE[i]);
            long dg = Color.green(color) - Color.green(PALETTE[i]);
            long db = Color.blue(color) - Color.blue(PALETTE[i]);
            // Squared RGB distance, ignoring alpha. Only a strictly smaller distance wins, so ties
            // keep the earlier palette entry. For example, #FF0000 against 0xFFE53935 gives dr =
            // 26, dg = -57 and db = -53, so the distance is 676 + 3249 + 2809 = 6734.
            long distance = dr * dr + dg * dg + db * db;
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private ArrayList selectedPaths() {
        ArrayList paths = new ArrayList();
        // Paths of the selected items, in grid order.
        for (Object item : items) {
            if (((MediaItem) item).isSelected()) {
                paths.add(((MediaItem) item).getPath());
            }
        }
        return paths;
    }

    private void notifyOtherScreens() {
        // Each handler is skipped when it is null.
        if (ImagesFragment.uiHandler != null) {
            ImagesFragment.uiHandler.sendEmptyMessage(1001);
        }
        if (AlbumsFragment.uiHandler != null) {
            AlbumsFragment.uiHandler.sendEmptyMessage(1001);
        }
    }

    private void deleteSelected() {
        DeleteConfirmation confirmation = new DeleteConfirmation(this);
        // The reload runs when the confirmation closes, so files that no longer exist drop out of
        // the grid through loadColorMedia's existence check.
        confirmation.setDismissListener(() -> {
            showColor(colorIndex);
            notifyOtherScreens();
            Toast.makeText(this, getString(R.string.items_deleted), Toast.LENGTH_LONG).show();
        });
        confirmation.showConfirmation(selectedPaths());
    }

    private void copyOrMoveSelected(boolean move) {
        // The dialog title is the move or copy string. The completion callback reloads this colour
        // and notifies the other screens.
        CopyMoveDialog dialog = new CopyMoveDialog(this, getString(move ? R.string.move_to : R.string.copy_to));
        dialog.pickAlbum(selectedPaths(), move, () -> {
            showColor(colorIndex);
            notifyOtherScreens();
        });
    }

    @Override
    public void onItemActivated(int position, boolean changeSelection) {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_color, menu);
        // Every menu item is visible only in selection mode.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(adapter.selectionMode);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete) {
            deleteSelected();
        } else if (id == R.id.action_copy) {
            copyOrMoveSelected(false);
        } else if (id == R.id.action_move) {
            copyOrMoveSelected(true);
        }
        // Reports every item as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves selection mode by reloading the colour. Only a later press
        // closes the screen.
        if (adapter.selectionMode) {
            showColor(colorIndex);
        } else {
            super.onBackPressed();
        }
    }

    public void setMediaCallback(FileProgressCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public void setPickerCallback(DocumentPickerCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callbacks are used without a null check. setMediaCallback or setPickerCallback must
        // have been called before a successful result for 1110 or 1111 arrives.
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            mediaCallback.onFileProgress(null, 0, 0, true);
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            pickerCallback.onPicked(null, null, 0, 0, 0L, 0L, false, true);
        }
    }
}
