/*
 * Shows a list of MediaItems in a three-column grid with a selection mode for removing, sharing or
 * bulk-selecting items. The items come from the static favorites list, which the launcher fills
 * before starting the activity and onDestroy resets to null. The adapter, the span lookup and
 * every listener read that same list. Taps return through onItemActivated: outside selection they
 * open CommonPagerPreview at the tapped position, and during selection they refresh the size and
 * count labels on the selection bar. The "isFromFav" extra decides whether removing items and
 * clearing all favorites are offered.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.util.MediaLoader;
import app.util.ViewUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import ads.AdManager;
import app.adapter.SelectableMediaAdapter;
import app.base.BaseActivity;
import app.media.CommonPagerPreview;
import app.model.MediaItem;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteImagesActivity extends BaseActivity implements SelectableMediaAdapter.SelectionListener {
    /**
     * Static and filled by whoever launches this activity. When it is null, setupGrid creates no
     * adapter and no grid.
     */
    public static ArrayList<MediaItem> favorites = null;
    public TextView SelectedCount;
    public TextView SelectedSize;
    private SelectableMediaAdapter adapter;
    /**
     * Records whether the last Select All action selected everything. It picks the menu item's
     * title and is reset by the Done button.
     */
    private boolean allSelected;
    private LinearLayout cabLayoutContainer;
    private CommonPagerPreview commonPagerPreview;
    private TextView emptyView;
    /**
     * Set from the "isFromFav" extra in setupToolbar. onPrepareOptionsMenu reads it to decide
     * whether the clear-favorites item stays visible.
     */
    private boolean fromFavorites = false;
    private ImageView moreBtn;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView removeButton;
    private ImageView doneButton;
    private ImageView cabMoreButton;
    private ImageView shareButton;

    class NavigationClickListener implements View.OnClickListener {
        NavigationClickListener() {
        }

        @Override
        public void onClick(View view) {
            FavoriteImagesActivity.this.finish();
        }
    }

    /**
     * Any mode change shows the bar again, whatever enabled is.
     */
    class SelectionModeHandler implements SelectableMediaAdapter.SelectionModeListener {
        SelectionModeHandler() {
        }

        @Override
        public void onSelectionModeChanged(boolean enabled) {
            FavoriteImagesActivity.this.initSelectionBar("Image Selection");
        }
    }

    /**
     * One instance is shared by the selection bar's action buttons, which it tells apart by
     * comparing the clicked view's identity.
     */
    class ActionClickListener implements View.OnClickListener {
        ActionClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (view != FavoriteImagesActivity.this.cabMoreButton) {
                if (view == FavoriteImagesActivity.this.removeButton) {
                    // removeButton removes the selected items from favorites. An item leaves the
                    // list only if removeFavorite found its path in storage. i-- revisits the slot
                    // the next item shifted into: removing index 2 of 5 moves old index 3 to 2.
                    for (int i = 0; i < FavoriteImagesActivity.favorites.size(); i++) {
                        if (FavoriteImagesActivity.favorites.get(i).isSelected() && FavoriteImagesActivity.this.removeFavorite(FavoriteImagesActivity.favorites.get(i).getPath())) {
                            FavoriteImagesActivity.favorites.remove(i);
                            i--;
                        }
                    }
                    // After the removals, exitSelectionMode clears the flags and counters of the
                    // items that are left, hides the bar and shows emptyView if the list is now
                    // empty.
                    FavoriteImagesActivity.this.adapter.notifyDataSetChanged();
                    FavoriteImagesActivity.this.exitSelectionMode();
                } else if (view == FavoriteImagesActivity.this.shareButton) {
                    // Sharing leaves the selection and the bar as they are, so the user can still
                    // act on the same items afterwards.
                    FavoriteImagesActivity.this.shareImages();
                }
            }
        }
    }

    /**
     * Position i indexes favorites directly, so this lookup only works while the adapter shows
     * that exact list in the same order.
     */
    class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        HeaderSpanSizeLookup() {
        }

        // headers span the whole row of the three-column grid
        @Override
        public int getSpanSize(int i) {
            return FavoriteImagesActivity.favorites.get(i).isHeader() ? 3 : 1;
        }
    }

    class ClearConfirmListener implements DialogInterface.OnClickListener {
        ClearConfirmListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The dialog's positive button is the only caller of clearFavorites, so a full clear
            // always needs this confirmation.
            FavoriteImagesActivity.this.clearFavorites();
            dialogInterface.dismiss();
        }
    }

    class CancelListener implements DialogInterface.OnClickListener {
        CancelListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    class SelectAllMenuListener implements PopupMenu.OnMenuItemClickListener {
        SelectAllMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() != R.id.action_select_all) {
                return false;
            }
            // Counters restart from zero. allSelected toggles, so the same menu item selects or
            // clears all, and bytes and count are kept only when selecting.
            FavoriteImagesActivity.this.adapter.selectedBytes = 0;
            FavoriteImagesActivity.this.adapter.selectedCount = 0;
            FavoriteImagesActivity.this.allSelected = !FavoriteImagesActivity.this.allSelected;
            for (int i = 0; i < FavoriteImagesActivity.favorites.size(); i++) {
                FavoriteImagesActivity.favorites.get(i).setSelected(FavoriteImagesActivity.this.allSelected);
                if (FavoriteImagesActivity.this.allSelected) {
                    FavoriteImagesActivity.this.adapter.selectedBytes += FavoriteImagesActivity.favorites.get(i).getSize();
                }
            }
            // Worked example: four items of 1, 2, 3 and 4 MB give 10 MB and "4 item(s)". Choosing
            // the menu item again flips allSelected and resets both labels to zero.
            FavoriteImagesActivity.this.adapter.selectedCount = FavoriteImagesActivity.this.allSelected ? FavoriteImagesActivity.favorites.size() : 0;
            // Deselecting ends selection mode and hides the bar. Selecting leaves the bar in
            // whatever state it already had.
            if (!FavoriteImagesActivity.this.allSelected) {
                FavoriteImagesActivity.this.adapter.selectionMode = false;
                FavoriteImagesActivity.this.cabLayoutContainer.setVisibility(View.GONE);
            }
            FavoriteImagesActivity.this.adapter.notifyDataSetChanged();
            FavoriteImagesActivity.this.SelectedSize.setText(MediaLoader.formatFileSize(FavoriteImagesActivity.this.adapter.selectedBytes));
            FavoriteImagesActivity.this.SelectedCount.setText(FavoriteImagesActivity.this.adapter.selectedCount + " item(s)");
            return true;
        }
    }

    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        @Override
        public void onClick(View view) {
            FavoriteImagesActivity.this.exitSelectionMode();
            FavoriteImagesActivity.this.cabLayoutContainer.setVisibility(View.GONE);
            // exitSelectionMode has already hidden the bar. Resetting allSelected makes the next
            // opening of the menu offer "Select All" again.
            FavoriteImagesActivity.this.allSelected = false;
        }
    }

    class MoreClickListener implements View.OnClickListener {
        MoreClickListener() {
        }

        @Override
        public void onClick(View view) {
            FavoriteImagesActivity.this.showSelectionMenu(view);
        }
    }

    /**
     * Empties the on-screen list and also wipes the stored favorites through AppController. Unlike
     * removeFavorite, it does not match items one by one.
     */
    private void clearFavorites() {
        favorites.clear();
        this.adapter.notifyDataSetChanged();
        this.emptyView.setVisibility(View.VISIBLE);
        AppController.clearFavImages();
    }

    /**
     * Clears every item's flag and the adapter's byte and count totals, so the next selection
     * starts from zero. It is also used after a removal, which is why it re-checks whether the
     * list became empty.
     */
    private void exitSelectionMode() {
        this.adapter.selectionMode = false;
        for (int i = 0; i < favorites.size(); i++) {
            favorites.get(i).setSelected(false);
        }
        this.adapter.selectedBytes = 0;
        this.adapter.selectedCount = 0;
        this.adapter.notifyDataSetChanged();
        this.cabLayoutContainer.setVisibility(View.GONE);
        if (favorites.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void setupGrid() {
        if (favorites != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());
            this.recyclerView.setLayoutManager(gridLayoutManager);
            // The activity is passed as the SelectionListener, so item taps come back to
            // onItemActivated.
            this.adapter = new SelectableMediaAdapter(this, this);
            this.adapter.setItems(favorites);
            if (favorites.size() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }
            this.recyclerView.setAdapter(this.adapter);
            // Selection mode changes reach SelectionModeHandler, which shows the bar and rebinds
            // its Done and More buttons.
            this.adapter.setModeListener(this.selectionListener);
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate. This listener, and
     * actionClickListener below, already exist when setupGrid and bindCabViews attach them.
     */
    SelectableMediaAdapter.SelectionModeListener selectionListener = new SelectionModeHandler();

    private void bindCabViews() {
        this.cabLayoutContainer = (LinearLayout) findViewById(R.id.cab_layout_container);
        this.doneButton = (ImageView) findViewById(R.id.zIndxDoneBtn);
        this.moreBtn = (ImageView) findViewById(R.id.moreBtn);
        this.cabMoreButton = (ImageView) findViewById(R.id.zIndxMoreBtn);
        // Only moreBtn opens the menu; cabMoreButton is hidden, and ActionClickListener does
        // nothing for it.
        this.cabMoreButton.setVisibility(View.GONE);
        this.removeButton = (ImageView) findViewById(R.id.zIndxCopyBtn);
        this.removeButton.setVisibility(View.VISIBLE);
        this.shareButton = (ImageView) findViewById(R.id.zIndxShareBtn);
        this.SelectedSize = (TextView) findViewById(R.id.SelectedSize);
        this.SelectedCount = (TextView) findViewById(R.id.SelectedCount);
        this.removeButton.setOnClickListener(this.actionClickListener);
        this.cabMoreButton.setOnClickListener(this.actionClickListener);
        this.shareButton.setOnClickListener(this.actionClickListener);
    }

    private void setupToolbar() {
        // getExtras must be non-null, so the launching intent has to carry extras, with "title"
        // used as the toolbar title. A missing "isFromFav" is treated as false.
        String title = getIntent().getExtras().getString("title");
        if (!getIntent().getExtras().containsKey("isFromFav") || !getIntent().getExtras().getBoolean("isFromFav")) {
            this.fromFavorites = false;
            this.removeButton.setVisibility(View.GONE);
        } else {
            this.fromFavorites = true;
            this.removeButton.setVisibility(View.VISIBLE);
        }
        this.emptyView = (TextView) findViewById(R.id.tvEmptyFavorites);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener());
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    View.OnClickListener actionClickListener = new ActionClickListener();

    /**
     * Searches the stored favorites for the first path equal to the given one when case is
     * ignored, removes it and writes the list back. For example, "/DCIM/a.jpg" matches a stored
     * "/dcim/A.JPG". It returns false when nothing matches, and the caller then keeps that item on
     * screen.
     */
    private boolean removeFavorite(String path) {
        ArrayList<MediaItem> favImages = AppController.getFavImages();
        for (int i = 0; i < favImages.size(); i++) {
            if (favImages.get(i).getPath().equalsIgnoreCase(path)) {
                favImages.remove(i);
                AppController.setFavImages(favImages);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one multiple-send intent holding a URI for each selected item that is not a header.
     * From Android N onward a FileProvider content URI with authority package name plus
     * ".provider" is used, because file URIs cannot be handed to other apps there. Any exception
     * is printed and the intent is not started.
     */
    private void shareImages() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ArrayList arrayList = new ArrayList();
        try {
            Iterator<MediaItem> it = favorites.iterator();
            while (it.hasNext()) {
                MediaItem next = it.next();
                if (!next.isHeader() && next.isSelected()) {
                    File file = new File(next.getPath());
                    arrayList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".provider", file) : Uri.fromFile(file));
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmClearFavorites() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear Favorites");
        builder.setMessage("Are you sure you want to clear all favorites?");
        builder.setPositiveButton("Clear", new ClearConfirmListener());
        builder.setNegativeButton("Cancel", new CancelListener());
        builder.create().show();
    }

    /**
     * Hides add-to-favorites, slideshow and details in the shared cab menu. The select-all item's
     * title follows allSelected, so one item both selects and deselects.
     */
    private void showSelectionMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.cab_menu);
        Menu menu = popupMenu.getMenu();
        menu.findItem(R.id.action_add_to_favorites).setVisible(false);
        menu.findItem(R.id.action_slideshow).setVisible(false);
        menu.findItem(R.id.action_details).setVisible(false);
        if (this.allSelected) {
            menu.findItem(R.id.action_select_all).setTitle("Deselect All");
        } else {
            menu.findItem(R.id.action_select_all).setTitle("Select All");
        }
        popupMenu.setOnMenuItemClickListener(new SelectAllMenuListener());
        popupMenu.show();
    }

    /**
     * Shows the bar and binds new Done and More listeners on every call. The from string is only
     * written to the log.
     */
    public void initSelectionBar(String from) {
        Log.d("", "initCAB: " + from);
        this.cabLayoutContainer.setVisibility(View.VISIBLE);
        this.doneButton.setOnClickListener(new DoneClickListener());
        this.moreBtn.setOnClickListener(new MoreClickListener());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_favorite_images);
        AdManager.getInstance().showBannerContainer(this, false, null);
        bindCabViews();
        // bindCabViews must run before setupToolbar, which sets removeButton's visibility.
        // setupToolbar must run before setupGrid, which needs recyclerView and emptyView.
        setupToolbar();
        setupGrid();
        this.commonPagerPreview = new CommonPagerPreview(this, false, true);
        this.commonPagerPreview.setContext(this.context);
        ViewUtils.setViewVisible(this.commonPagerPreview.toolbar, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collection, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting favorites to null means the list must be filled again before the next launch,
        // otherwise setupGrid builds nothing.
        favorites = null;
        try {
            if (AdManager.getInstance().bannerLayout != null) {
                IronSource.destroyBanner(AdManager.getInstance().bannerLayout);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onItemActivated(int position, boolean isSelected) {
        // A plain tap opens the pager at the position; during selection it refreshes the counters
        // and the bar.
        if (!isSelected) {
            this.commonPagerPreview.showImages(favorites, position);
            this.commonPagerPreview.showControls();
        } else {
            this.SelectedSize.setText(MediaLoader.formatFileSize(this.adapter.selectedBytes));
            this.SelectedCount.setText(this.adapter.selectedCount + " item(s)");
            // The adapter's own selectionMode flag decides whether the bar stays visible after a
            // selection change.
            if (this.adapter.selectionMode) {
                this.cabLayoutContainer.setVisibility(View.VISIBLE);
            } else {
                this.cabLayoutContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Asks for confirmation only when the list has items. The event is still passed on to the
        // superclass either way.
        if (menuItem.getItemId() == R.id.action_clear_favorite && favorites.size() > 0) {
            confirmClearFavorites();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The clear-favorites item is hidden unless the screen was opened with "isFromFav" set to
        // true.
        if (!this.fromFavorites) {
            menu.findItem(R.id.action_clear_favorite).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // When the pager is visible, Back only hides its controls. The activity finishes only when
        // no pager is showing or none was created.
        CommonPagerPreview preview = this.commonPagerPreview;
        if (preview == null || !preview.isPagerVisible()) {
            finish();
        } else {
            preview.hideControls();
        }
    }
}
