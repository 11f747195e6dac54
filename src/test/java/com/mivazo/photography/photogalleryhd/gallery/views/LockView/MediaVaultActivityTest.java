/*
 * Moves a photo from an album into the media vault and back again, end to end. Two files are
 * written under Pictures/Trips and inserted into a real MediaProvider. One photo is long-pressed
 * and locked through the album screen's popup menu. The vault is then opened, and the locked item
 * is moved back by picking the album in a dialog. Background loads are polled with
 * WhatsAppStatusActivityTest.waitFor. Both fragments' static uiHandler fields point at the main
 * looper, so their posted work runs when the looper is idled.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import static com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivityTest.mediaViews;
import static com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;
import app.util.MediaLoader;
import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class MediaVaultActivityTest {

    /**
     * Clicks the popup row whose MenuItem id matches. If no row matches, nothing is clicked and a
     * later wait is what fails.
     */
    private static void clickPopupItem(int id) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Only when the activity has asked for an intent-sender request is it answered through
     * MediaLoaderTest.allow. Otherwise the operation proceeds without one.
     */
    private static void grantWrite(Activity activity) {
        if (shadowOf(activity).getLastIntentSenderRequest() != null) {
            MediaLoaderTest.allow(activity);
        }
    }

    @Test
    public void photoMovesIntoVaultAndOutAgain() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The folder path is created for real on the Robolectric file system. The provider rows
        // below only record each file's path.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trips");
        album.mkdirs();
        File photo = new File(album, "beach.jpg");
        for (File file : new File[]{photo, new File(album, "hill.jpg")}) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        AppController.setPasswordLockEnabled(true);
        ImagesFragment.uiHandler = new Handler(Looper.getMainLooper());
        AlbumsFragment.uiHandler = ImagesFragment.uiHandler;

        // The album screen is opened by bucket id: the hashCode of the lower-cased folder path,
        // passed as a string.
        Intent open = new Intent().putExtra("bucketId", String.valueOf(album.getPath().toLowerCase().hashCode()));
        AlbumImagesActivity albumScreen = Robolectric.buildActivity(AlbumImagesActivity.class, open).setup().get();
        RecyclerView albumGrid = albumScreen.findViewById(R.id.recyclerView);
        // Waits until both inserted photos appear in the album grid before the first one is
        // long-pressed.
        waitFor(() -> mediaViews(albumGrid).size() == 2);
        mediaViews(albumGrid).get(0).performLongClick();
        albumScreen.findViewById(R.id.iv_menu).performClick();
        clickPopupItem(R.id.lockItems);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button above confirmed the lock. Any write request it raised is granted
        // here.
        grantWrite(albumScreen);
        // Waits for exactly one item in getLockedVideos. Its path is the file's new location,
        // which must exist.
        waitFor(() -> AppController.getLockedVideos().size() == 1);
        String locked = AppController.getLockedVideos().get(0).getPath();
        assertTrue(new File(locked).exists());

        // The album list is reloaded before the vault opens, so the move dialog can list Trips,
        // which still holds hill.jpg.
        AlbumsFragment.albumList = new MediaLoader(albumScreen).loadAllAlbums();
        MediaVaultActivity vault = Robolectric.buildActivity(MediaVaultActivity.class).setup().get();
        RecyclerView vaultGrid = vault.findViewById(R.id.recyclerview);
        waitFor(() -> mediaViews(vaultGrid).size() == 1);
        mediaViews(vaultGrid).get(0).performLongClick();
        vault.findViewById(R.id.overflow_menu_button).performClick();
        clickPopupItem(R.id.action_move);
        // The move dialog's album list must show exactly one album. Tapping its thumbnail picks it
        // as the destination.
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.albumList);
        waitFor(() -> albums.getChildCount() == 1);
        albums.getChildAt(0).findViewById(R.id.Thumbnail).performClick();
        grantWrite(vault);
        // Done when no locked item is left and a file with the locked file's name is back in
        // Trips.
        waitFor(() -> AppController.getLockedVideos().isEmpty() && new File(album, new File(locked).getName()).exists());
        // The vault directory must be left with no files at all.
        assertEquals(0, new File(AppController.lockedMediaDir).list().length);
    }
}
