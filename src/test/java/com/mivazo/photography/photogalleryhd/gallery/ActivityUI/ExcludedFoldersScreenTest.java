/*
 * Checks ExcludedFoldersScreen with a single album that has been excluded. The screen lists that
 * album, two clicks on the row's fPos view clear the excluded list, the snackbar action restores
 * it, and a final click plus back leaves the folder included. The static uiHandler of
 * ImagesFragment and AlbumsFragment is replaced by one handler that records each message's what
 * value, so the test can check what the screen posts.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;
import app.model.AlbumItem;
import app.util.MediaLoader;
import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class ExcludedFoldersScreenTest {

    private static List<String> albums() {
        List<String> names = new ArrayList<>();
        for (Object album : new MediaLoader(RuntimeEnvironment.getApplication()).loadAllAlbums()) {
            names.add(((AlbumItem) album).getName());
        }
        return names;
    }

    @Test
    public void unExcludedFolderComesBackAndUndoExcludesItAgain() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaLoaderTest.addMedia("DCIM/Hidden/a.jpg", System.currentTimeMillis());
        // With a single file added, album 0 is Hidden; its bucket id is kept as a string to match
        // the entries of the excluded list.
        String bid = "" + ((AlbumItem) new MediaLoader(RuntimeEnvironment.getApplication()).loadAllAlbums().get(0)).getBucketId();
        AppController.addExcluded(bid);
        assertEquals(new ArrayList<>(), albums());
        List<Integer> reloads = new ArrayList<>();
        // Both fragments share one recording handler, so messages from either land in reloads in
        // the order they were handled.
        ImagesFragment.uiHandler = new Handler(Looper.getMainLooper(), msg -> reloads.add(msg.what));
        AlbumsFragment.uiHandler = ImagesFragment.uiHandler;

        ExcludedFoldersScreen screen = Robolectric.buildActivity(ExcludedFoldersScreen.class).setup().get();
        RecyclerView list = MediaColorActivityTest.laidOut(screen.findViewById(R.id.rvExcludedFolders));
        assertEquals("Hidden", ((TextView) list.getChildAt(0).findViewById(R.id.fname)).getText().toString());
        list.getChildAt(0).findViewById(R.id.fPos).performClick();
        list.getChildAt(0).findViewById(R.id.fPos).performClick();
        assertTrue(AppController.getExcludedList().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());

        // Idling lets the snackbar show, so its action view exists to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(bid, AppController.getExcludedList().get(0));
        // The snackbar action restores both the stored id and the adapter row.
        assertEquals(1, list.getAdapter().getItemCount());

        // The list is laid out again after the restore so the returned row has a child view to
        // click.
        MediaColorActivityTest.laidOut(list).getChildAt(0).findViewById(R.id.fPos).performClick();
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Two messages with what 1001 are expected once back is handled and the looper idled, and
        // the folder is listed as an album again.
        assertEquals(List.of(1001, 1001), reloads);
        assertEquals(List.of("Hidden"), albums());
        assertTrue(screen.isFinishing());
    }
}
