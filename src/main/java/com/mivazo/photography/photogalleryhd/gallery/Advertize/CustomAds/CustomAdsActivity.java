/*
 * Shows a three-column grid of ad entries read from two JSON strings held by AppController, with
 * pull-to-refresh to reload them. onCreate sets up the toolbar and then setupViews, which builds
 * the adapter around the shared ads list and runs the first loadAds. loadAds parses both stored
 * strings with Gson into savedAds and otherAds, copies only savedAds into ads, and switches
 * between the grid and the empty view depending on whether anything was loaded.
 */
package com.mivazo.photography.photogalleryhd.gallery.Advertize.CustomAds;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.CustomAdsAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CustomAdsActivity extends AppCompatActivity {
    public ArrayList ads;
    /**
     * Gson needs this TypeToken to keep the generic element type, so the JSON is read as CustomAd
     * objects rather than generic maps.
     */
    Type adsListType = new TypeToken<ArrayList<CustomAdsAdapter.CustomAd>>() {}.getType();
    ArrayList otherAds;
    ArrayList savedAds;
    private CustomAdsAdapter adapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);
        toolbar = findViewById(R.id.app_bar);
        setTitle(R.string.title_tiled_gallery_activity);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        setupViews();
    }

    private void setupViews() {
        this.ads = new ArrayList();
        // The adapter keeps this same list object, so loadAds must refill ads in place and notify
        // rather than assign a new list.
        this.adapter = new CustomAdsAdapter(this, ads);

        emptyView = findViewById(R.id.emptyview);
        recyclerView = findViewById(R.id.recyclerViewBannerList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swiperefresh1);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAds();
            }
        });

        loadAds();

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public void loadAds() {
        swipeRefresh.setRefreshing(true);
        // Clearing first keeps a pull-to-refresh from appending a second copy of every entry.
        ads.clear();

        // An empty stored string means nothing has been saved, so an empty list is used instead of
        // parsing.
        if (!AppController.getAdsData1().equals("")) {
            savedAds = new Gson().fromJson(AppController.getAdsData1(), adsListType);
        } else {
            savedAds = new ArrayList();
        }
        if (!AppController.getAdsData2().equals("")) {
            otherAds = new Gson().fromJson(AppController.getAdsData2(), adsListType);
        } else {
            otherAds = new ArrayList();
        }
        // Only the entries from getAdsData1 reach the grid; the parsed otherAds list is kept in
        // its field.
        ads.addAll(savedAds);
        adapter.notifyDataSetChanged();
        // With no entries the refresh layout is hidden as well, so the empty view replaces the
        // whole grid.
        if (ads.size() <= 0) {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Loading runs synchronously on the main thread, so the spinner switched on at the start
        // is switched off within the same call.
        swipeRefresh.setRefreshing(false);
    }
}
