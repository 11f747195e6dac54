/*
 * Shows the folders held in AppController's excluded list and tells the album screens to reload
 * when that list was changed here. onCreate sets up the toolbar and ad banner, then
 * loadExcludedFolders turns each stored path into album info through MediaLoader and hands the
 * usable entries to ExcludedFolderAdapter. The adapter's dataChanged flag is read on both exits,
 * the toolbar arrow and Back. It decides whether message 1001 goes to the static handlers of
 * ImagesFragment and AlbumsFragment before the activity finishes. onDestroy tears down the shared
 * banner.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.util.MediaLoader;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import ads.AdManager;
import app.adapter.ExcludedFolderAdapter;
import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFoldersScreen extends AppCompatActivity {
    /**
     * Created in loadExcludedFolders, and both exit paths read its dataChanged flag.
     * loadExcludedFolders therefore has to run before the user can leave the screen, which
     * onCreate guarantees by calling it last.
     */
    private ExcludedFolderAdapter adapter;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    class NavigationClickListener implements View.OnClickListener {
        NavigationClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Leaving after the exclusions changed sends 1001 to both album fragments
            // first; onBackPressed does the same, so both exits behave alike.
            if (ExcludedFoldersScreen.this.adapter.dataChanged) {
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
                AlbumsFragment.uiHandler.sendEmptyMessage(1001);
            }
            ExcludedFoldersScreen.this.finish();
        }
    }

    /**
     * Paths whose album info comes back null or empty are dropped. For example, three stored paths
     * where one no longer resolves give two rows. The adapter is built even when no rows remain,
     * and tvEmpty is then shown above the empty list.
     */
    private void loadExcludedFolders() {
        this.tvEmpty = (TextView) findViewById(R.id.tvEmptyFavorites);
        this.recyclerView = (RecyclerView) findViewById(R.id.rvExcludedFolders);
        ArrayList<String> excludedList = AppController.getExcludedList();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < excludedList.size(); i++) {
            HashMap albumInfo = MediaLoader.getAlbumInfo(this, excludedList.get(i));
            if (!(albumInfo == null || albumInfo.size() <= 0)) {
                arrayList.add(albumInfo);
            }
        }
        if (arrayList.size() > 0) {
            this.tvEmpty.setVisibility(View.GONE);
        } else {
            this.tvEmpty.setVisibility(View.VISIBLE);
        }
        // Sets up a vertical list that is not reversed, so rows follow the order of the stored
        // excluded list.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new ExcludedFolderAdapter(this, arrayList, (RelativeLayout) findViewById(R.id.rootView));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onBackPressed() {
        if (this.adapter.dataChanged) {
            ImagesFragment.uiHandler.sendEmptyMessage(1001);
            AlbumsFragment.uiHandler.sendEmptyMessage(1001);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_excluded_folders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Excluded Folders");
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        AdManager.getInstance().showBannerContainer(this, false, null);
        loadExcludedFolders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (AdManager.getInstance().bannerLayout != null) {
                IronSource.destroyBanner(AdManager.getInstance().bannerLayout);
            }
        } catch (Exception unused) {
        }
    }
}
