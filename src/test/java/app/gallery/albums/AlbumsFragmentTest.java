/*
 * Exercises the albums tab of the main screen against a Robolectric MediaStore provider, and
 * provides helpers that other screen tests reuse to settle the looper, force layout, and click
 * popup menu entries. AsyncTask work runs inline, so idling the main looper is enough for loads to
 * finish. The test seeds three files in two folders, then pins, excludes, and opens albums through
 * each row's menu, checking the order, the header count, and the intent that is launched.
 */
package app.gallery.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    @Before
    public void setUp() {
        // Registers the media provider under the standard authority so files added by the tests
        // can be queried.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Runs AsyncTask work on the calling thread so its results are posted by the time the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void settle() {
        // Advances the paused main looper by two seconds, which runs delayed posts as well as
        // posts that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static GalleryMainActivity openMain() {
        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
        settle();
        return main;
    }

    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView creates holders only after measure and layout; a fixed 1080x1920 pass
        // binds every row of the short lists used here, so findViewHolderForAdapterPosition
        // returns non-null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Clicks the item with the given title in the popup menu shown last. */
    public static void clickPopupItem(Activity activity, String title) {
        // The last view the window manager holds is taken as the popup shown most recently.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // Passing the adapter's own view fires the list's item-click listener as a tap
                // would; settle then lets the chosen action finish.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        // Fails the test instead of returning silently when no entry has the title.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search for the first ListView; returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static String titles(RecyclerView albums) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            // Relies on laidOut having bound every position; an unbound row gives null and a
            // NullPointerException.
            titles.add(((TextView) albums.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles.toString();
    }

    private static void albumMenu(GalleryMainActivity main, int row, String title) {
        // Lays the list out again each time, because earlier actions may have reordered or rebuilt
        // it.
        laidOut(main, R.id.rv_albums).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.moreTextView).performClick();
        clickPopupItem(main, title);
    }

    @Test
    public void albumsTabListsFoldersPinsExcludesAndOpensAnAlbum() throws Exception {
        MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", System.currentTimeMillis());
        MediaLoaderTest.addMedia("DCIM/Camera/b.mp4", System.currentTimeMillis());
        MediaLoaderTest.addMedia("Pictures/Beach/c.jpg", System.currentTimeMillis());

        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
        // Idles only 100 ms, then posts message 1003 with an empty string to the fragment's
        // handler by hand before settling; the album list is checked only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlbumsFragment.uiHandler.obtainMessage(1003, "").sendToTarget();
        settle();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        RecyclerView albums = laidOut(main, R.id.rv_albums);
        // With nothing pinned, Camera (two files) is listed before Beach.
        assertEquals("[Camera, Beach]", titles(albums));

        // Pinning row 1, Beach, moves it to the top and stores one pinned album.
        albumMenu(main, 1, "Pin Album");
        assertEquals("[Beach, Camera]", titles(laidOut(main, R.id.rv_albums)));
        assertTrue(AppController.getPinnedAlbums().size() == 1);

        // Excluding row 1, now Camera, needs the confirm dialog's positive button, and then
        // message 1001 before the list shows the change.
        albumMenu(main, 1, "Exclude Folder");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlbumsFragment.uiHandler.sendEmptyMessage(1001);
        settle();
        assertEquals("[Beach]", titles(laidOut(main, R.id.rv_albums)));
        // The top header counts the single album that remains.
        assertEquals("1 " + main.getString(R.string.tab_albums), ((TextView) main.findViewById(R.id.title_text_top2)).getText().toString());

        laidOut(main, R.id.rv_albums).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Thumbnail).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumImagesActivity.class.getName(), album.getComponent().getClassName());
        // The bucketId extra equals the stored pinned value for Beach, the album that was opened.
        assertEquals(AppController.getPinnedAlbums().iterator().next(), album.getStringExtra("bucketId"));
    }
}
