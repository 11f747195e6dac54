/*
 * Shows media albums in a RecyclerView grid inside GalleryMainActivity, loading them from
 * MediaLoader on background AsyncTasks. onCreateView sets up the view, and the first load starts
 * one second later. After that, work arrives as numbered messages on the static uiHandler, which
 * reload, re-sort, filter or rebuild the layout. albumList is the list passed to the adapter and
 * is changed in place, while fullAlbumList keeps an unfiltered copy that filterAlbums draws from.
 * Each finished task also pushes photo, video and album counts to the activity header.
 */
package app.gallery.albums;

import app.adapter.AlbumAdapter;
import app.model.AlbumItem;
import app.util.AlbumSettings;
import app.util.MediaLoader;
import app.util.SpaceItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class AlbumsFragment extends Fragment implements AlbumAdapter.AlbumClickListener {


    private  GalleryMainActivity mainActivity;
    private  AlbumSettings permissionHelper;
    /**
     * Static, so it outlives the fragment and is shared between instances; after the first load it
     * is the object passed to the adapter, so later updates clear and refill it instead of
     * reassigning it.
     */
    public static ArrayList albumList;
    /**
     * Unfiltered snapshot taken after each load or sort; null until the first load finishes.
     */
    private ArrayList fullAlbumList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private AlbumAdapter albumAdapter;
    private MediaLoader dataSource;
    private Context appContext;
    /**
     * Replaced on every initHandler call, so messages go to the handler of the most recently
     * created view.
     */
    public static Handler uiHandler;

    private void initViews(View v) {
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(2131297087);
        swipeRefresh.setColorSchemeResources(2131100448, 2131100449, 2131100450);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends 1001 to ImagesFragment's handler as well as this one, so one pull triggers
                // both.
                ImagesFragment.uiHandler.sendEmptyMessage(1001);
                AlbumsFragment.uiHandler.sendEmptyMessage(1001);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(2131296374);
        // Set before any adapter exists; updateLayoutManager skips its notify while albumAdapter
        // is null.
        updatePadding();
        updateLayoutManager();
        recyclerView.addItemDecoration(new SpaceItemDecoration(8));

        initHandler();

        // load albums
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 1000 ms after view creation; dataSource is already set
                // because onCreateView assigns it before initViews.
                loadAlbums();
            }
        },1000);
    }

    private void loadAlbums() {
        // This empty list only lasts until doInBackground replaces it with the loaded one.
        if (albumList == null) {
            albumList = new ArrayList();
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                // Reassigns the static field from a pool thread; the adapter built in
                // onPostExecute takes this new list.
                albumList = dataSource.loadAllAlbums();
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefresh.setRefreshing(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Copies before wrapping, so later in-place filtering of albumList leaves
                // fullAlbumList intact.
                fullAlbumList = new ArrayList<AlbumItem>(albumList);
                albumAdapter = new AlbumAdapter(getActivity(), albumList);
                albumAdapter.setListener(AlbumsFragment.this);
                recyclerView.setAdapter(albumAdapter);
                mainActivity.updateHeaderCounts(dataSource.getPhotoCount(), dataSource.getVideoCount(), dataSource.getAlbumCount(), false);
                swipeRefresh.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initHandler() {

        // 1001 reloads, 1002 and 1004 re-sort, 1003 filters by the String in message.obj, 1005
        // rebuilds the layout if flagged; returning false lets the Handler's own handleMessage run
        // afterwards too.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 1001) {
                    reloadAlbums();
                }
                if (message.what == 1002) {
                    refreshAlbums();
                }
                if (message.what == 1003) {
                    String query = (String) message.obj;

                    if (query.length() >= 0) {
                        filterAlbums(query);
                    }
                }
                if (message.what == 1004) {
                    refreshAlbums();
                }
                // Clearing the flag means the rebuild happens once. onResume applies the same check on
                // resume.
                if (message.what == 1005 && AppController.layoutChanged) {
                    AppController.layoutChanged = false;
                    updateLayoutManager();
                }

                return false;
            }
        });
    }

    private void refreshAlbums() {
        updatePadding();

        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {

                // The second argument is true when the stored sort order equals a resource string,
                // ignoring case.
                ArrayList<AlbumItem> sortedAlbums = dataSource.sortAlbums(albumList, AppController.getSortOrder().equalsIgnoreCase(getString(2131886193)));

                return sortedAlbums;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefresh.setRefreshing(true);
            }

            @Override
            protected void onPostExecute(ArrayList list) {
                super.onPostExecute(list);
                // fullAlbumList takes the sorted order, so later filters list matches in that
                // order.
                fullAlbumList = new ArrayList<AlbumItem>(list);
                updateLayoutManager();
                albumAdapter.notifyDataSetChanged();
                mainActivity.updateHeaderCounts(dataSource.getPhotoCount(), dataSource.getVideoCount(), dataSource.getAlbumCount(), false);
                swipeRefresh.setRefreshing(false);
            }
        }.execute();
    }

    private void reloadAlbums() {

        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {

                return dataSource.loadAllAlbums();
            }

            @Override
            protected void onPostExecute(ArrayList list) {
                super.onPostExecute(list);
                fullAlbumList = new ArrayList<AlbumItem>(list);
                // Refills in place, so albumList stays the same object passed to the AlbumAdapter
                // constructor.
                albumList.clear();
                albumList.addAll(list);

                albumAdapter.notifyDataSetChanged();
                mainActivity.updateHeaderCounts(dataSource.getPhotoCount(), dataSource.getVideoCount(), dataSource.getAlbumCount(), false);
                swipeRefresh.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses padding from the view type string and view mode: mode 5 drops horizontal padding,
     * and only the first type compared adds 150 bottom padding. Example: that type with mode 3
     * gives (10, 10, 10, 150), with mode 5 (0, 0, 0, 150). An unmatched type leaves padding
     * unchanged; any exception is printed and ignored.
     */
    private void updatePadding() {
        try {
            String viewType = AppController.getViewType();
            String numYear = getString(2131886283);
            String numMonth = getString(2131886237);
            String numDay = getString(2131886148);
            String numAllPhotos = getString(2131886149);

            if (viewType.equals(numYear)) {
                if (AppController.getViewMode() == 5) {
                    recyclerView.setPadding(0, 0, 0, 150);
                } else {
                    recyclerView.setPadding(10, 10, 10, 150);
                }

            } else if (viewType.equals(numMonth)) {
                if (AppController.getViewMode() == 5) {
                    recyclerView.setPadding(0, 10, 0, 0);
                } else {
                    recyclerView.setPadding(10, 10, 10, 0);
                }

            } else if (viewType.equals(numDay)) {
                if (AppController.getViewMode() == 5) {
                    recyclerView.setPadding(0, 10, 0, 0);
                } else {
                    recyclerView.setPadding(10, 10, 10, 0);
                }

            } else if (viewType.equals(numAllPhotos)) {
                if (AppController.getViewMode() == 5) {
                    recyclerView.setPadding(0, 10, 0, 0);
                } else {
                    recyclerView.setPadding(10, 10, 10, 0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLayoutManager() {
        // Modes 0 and 5 get one column; any other mode uses getAlbumGrid() columns, e.g. 3 gives
        // three. A new manager is installed on each call, and the adapter, once built, is
        // notified.
        if (AppController.getViewMode() == 0 || AppController.getViewMode() == 5) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);

            try {
                if (null != albumAdapter) {
                    albumAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), AppController.getAlbumGrid());
            recyclerView.setLayoutManager(layoutManager);

            try {
                if (null != albumAdapter) {
                    albumAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131492967, container, false);

        Log.d("AlbumsFragment", "onAlbumFragment: ");

        // Assigned before initViews because the delayed load and its tasks read dataSource and
        // mainActivity.
        appContext = getContext();
        mainActivity = (GalleryMainActivity) getActivity();
        permissionHelper = new AlbumSettings(getActivity());
        dataSource = new MediaLoader(appContext);

        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuild the grid layout when the controller flags a layout change
        if (AppController.layoutChanged) {
            AppController.layoutChanged = false;
            updateLayoutManager();
        }
    }

    @Override
    public void onAlbumClick(int position, String albumName) {

        System.out.println(">>> position::::" + position);

        try {
            // position indexes albumList, the possibly filtered list the adapter shows; any
            // exception, such as an out-of-range position, is swallowed and nothing starts.
            Intent i = new Intent(getActivity(), AlbumImagesActivity.class)
                    .putExtra("bucketId", "" + ((AlbumItem) albumList.get(position)).getBucketId());


            startActivity(i);
        } catch (Exception e) {
        }

    }

    public void filterAlbums(String query) {
        // Before the first load completes there is no list or adapter to filter.
        if (fullAlbumList == null || albumAdapter == null) {
            return;
        }
        // Query and album names are both lowercased, so matching ignores case: "cam" matches
        // "Camera".
        query = query.toLowerCase(Locale.getDefault());
        // Cleared in place first; an empty query then restores every album from fullAlbumList.
        albumList.clear();
        if (query.length() == 0) {
            if (albumList != null && fullAlbumList != null) {
                albumList.addAll(fullAlbumList);
            }
        } else {
            for (AlbumItem album : (ArrayList<AlbumItem>) fullAlbumList) {
                // Pattern.quote makes characters like '.' or '(' match literally, and the
                // surrounding .* turns matches() into a contains test.
                Pattern styleReg = Pattern.compile("^.*" + Pattern.quote(query.toLowerCase()) + ".*");
                if (styleReg.matcher(album.getName().toLowerCase()).matches()) {
                    albumList.add(album);
                }
            }
        }

        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumLongClick(int albumCnt) {
        // Re-sorts on any long click; albumCnt is not used.
        refreshAlbums();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
        // The cast requires a GalleryMainActivity host; any other host throws ClassCastException
        // on attach.
        mainActivity = (GalleryMainActivity) context;
    }
}
