/*
 * Shows the recently viewed media stored in AppController as a vertical list grouped by date.
 * loadRecentFiles parses the stored list through MediaLoader into recentFiles and gives that map
 * to RecentMediaAdapter. Clicking an item opens CommonPagerPreview on that item's group. The
 * options menu's clear item asks for confirmation, then empties the map, the adapter and the
 * stored history together.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.adapter.RecentMediaAdapter;

import app.media.CommonPagerPreview;

import app.util.MediaLoader;
import app.util.ViewUtils;

import ads.AdManager;

import app.base.BaseActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class RecentMediaActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;

    private RecentMediaAdapter recentAdapter;

    private CommonPagerPreview mediaBrowser;
    /**
     * Holds the date groups from MediaLoader.groupByDate, and as a LinkedHashMap it keeps their
     * insertion order. The adapter receives this same map, which clearRecent empties in place.
     */
    private LinkedHashMap recentFiles;

    /**
     * mediaBrowser is read at click time, not when this listener is built, so clicks work even
     * though onCreate assigns mediaBrowser after loadRecentFiles.
     */
    RecentMediaAdapter.OnItemClickListener adapterListener = new RecentMediaAdapter.OnItemClickListener() {

        // Opens the pager on the clicked group's list, starting at the clicked position.
        public void onItemClick(ArrayList groupItems, int position) {
            mediaBrowser.showImages(groupItems, position);
            mediaBrowser.showControls();
        }
    };


    /**
     * Clears the map the adapter was given, refreshes the adapter, shows the empty view and clears
     * the stored list, so the screen and the storage agree.
     */
    private void clearRecent() {
        recentFiles.clear();
        recentAdapter.refresh();
        emptyView.setVisibility(View.VISIBLE);
        AppController.clearRecentImages();
    }

    private void loadRecentFiles() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        MediaLoader loader = new MediaLoader(this);

        try {

            recentFiles = loader.groupByDate(AppController.getRecentImages());

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);


            recentAdapter = new RecentMediaAdapter(this, recentFiles);
            recyclerView.setAdapter(recentAdapter);
            recentAdapter.setOnItemClickListener(adapterListener);


            // When groupByDate returns no groups, the empty view shows instead of the list.
            if (recentFiles.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // If the stored list cannot be parsed, no adapter is attached and the screen shows no
            // history.
            e.printStackTrace();
            // With recentFiles replaced by an empty map, the size check in onOptionsItemSelected
            // stays false, so clearRecent, which needs recentAdapter, is not reached.
            recentFiles = new LinkedHashMap();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear History");
        builder.setMessage("Are you sure you want to clear history?");
        builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearRecent();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * When the pager is visible, back hides its controls. The activity finishes only when no pager
     * exists or the pager is not visible.
     */
    public void onBackPressed() {
        CommonPagerPreview commonPagerPreview = mediaBrowser;
        if (commonPagerPreview == null || !commonPagerPreview.isPagerVisible()) {
            finish();
        } else {
            mediaBrowser.hideControls();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492910);
        Toolbar toolbar = (Toolbar) findViewById(2131297137);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle("Recent Files");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        AdManager.getInstance().showBannerContainer(this, false, null);


        loadRecentFiles();
        // Created after loadRecentFiles. It receives the context field inherited from
        // BaseActivity, and its toolbar is made visible.
        mediaBrowser = new CommonPagerPreview(this, false, true);
        mediaBrowser.setContext(context);
        ViewUtils.setViewVisible(mediaBrowser.toolbar, true);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623943, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (AdManager.getInstance().bannerLayout != null) {
                IronSource.destroyBanner(AdManager.getInstance().bannerLayout);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The clear dialog opens only for this menu id, and only when recentFiles holds at least one
     * group.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 2131296463 && recentFiles.size() > 0) {
            showClearHistoryDialog();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
