/*
 * Exercises the all-media grid of the main screen: day headers between items, multi-selection via
 * long press and the context menu, copying into another album, deleting through a MediaStore
 * consent request, locking into the vault folder, and fast-scroller jumps. Each test seeds files
 * with chosen timestamps through the shared media helper, opens the main screen, and forces layout
 * so cells exist. Header cells have no media image view, while media cells carry their MediaItem
 * as a tag; rows relies on that difference.
 */
package app.gallery.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivityTest;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.MediaItem;
import app.util.MediaLoader;

import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class ImagesFragmentTest {

    /**
     * Milliseconds in a day, used to place test files on separate days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static View cell(RecyclerView grid, int row) {
        // Throws NullPointerException for a position that was not laid out, so callers lay out the
        // grid first.
        return grid.findViewHolderForAdapterPosition(row).itemView;
    }

    @Test
    public void allMediaTabShowsDayGroupsAndCopiesTheSelectionToAnAlbum() throws Exception {
        long now = System.currentTimeMillis();
        File a = MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", now);
        File b = MediaLoaderTest.addMedia("DCIM/Camera/b.jpg", now - DAY);
        File c = MediaLoaderTest.addMedia("Pictures/Beach/c.jpg", now - 3 * DAY);
        GalleryMainActivity main = AlbumsFragmentTest.openMain();

        RecyclerView grid = AlbumsFragmentTest.laidOut(main, R.id.rv_images);
        // Three files on three different days give three headers plus three items, six rows.
        assertEquals(6, grid.getAdapter().getItemCount());
        // Row 0 is the header of the newest day.
        assertEquals("Today", ((TextView) cell(grid, 0).findViewById(R.id.date_header)).getText().toString().trim());

        // A long press on row 1 starts selection mode; Select All followed by Deselect All leaves
        // zero selected.
        cell(grid, 1).findViewById(R.id.media_image).performLongClick();
        main.findViewById(R.id.context_menu_button).performClick();
        AlbumsFragmentTest.clickPopupItem(main, "Select All");
        main.findViewById(R.id.context_menu_button).performClick();
        AlbumsFragmentTest.clickPopupItem(main, "Deselect All");
        assertEquals("0 item(s)", ((TextView) main.findViewById(R.id.selection_item_count)).getText().toString());

        // Selects rows 1 and 3, a.jpg and b.jpg, each under its own header (rows 0 and 2).
        cell(grid, 1).findViewById(R.id.media_image).performLongClick();
        cell(grid, 3).findViewById(R.id.media_image).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.context_view).getVisibility());
        main.findViewById(R.id.context_menu_button).performClick();
        AlbumsFragmentTest.clickPopupItem(main, main.getString(R.string.copy_to_album));

        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView albums = picker.findViewById(R.id.albumList);
        // The album picker's list is laid out by hand so its holders exist.
        albums.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 1080, 1920);
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            View album = albums.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) album.findViewById(R.id.titleTextView)).getText().toString().equals("Beach")) {
                // Clicking Beach's thumbnail chooses it as the copy target.
                album.findViewById(R.id.Thumbnail).performClick();
            }
        }
        AlbumsFragmentTest.settle();

        // The copy puts both files in Beach's folder and leaves the originals where they were.
        assertTrue(new File(c.getParent(), "a.jpg").exists() && new File(c.getParent(), "b.jpg").exists());
        assertTrue(a.exists() && b.exists());
    }

    /** The grid's rows: a day header's text or a media row's file name. */
    private static List<String> rows(RecyclerView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View image = cell(grid, i).findViewById(R.id.media_image);
            // A null media_image means the row is a header, so its text is read instead.
            rows.add(image == null ? ((TextView) cell(grid, i).findViewById(R.id.date_header)).getText().toString().trim()
                    : new File(((MediaItem) image.getTag(R.id.target_image)).getPath()).getName());
        }
        return rows;
    }

    @Test
    public void deleteAsksMediaStoreAndAfterAllowTheRestStaysUnderTheirDays() throws Exception {
        long noon = System.currentTimeMillis() - 10 * DAY;
        // For example, noon minus noon % DAY is the start of that UTC day, and adding DAY / 2
        // gives 12:00 UTC, so a2.jpg an hour earlier stays on the same UTC day as a.jpg.
        noon = noon - (noon % DAY) + DAY / 2;
        File a = MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", noon);
        File a2 = MediaLoaderTest.addMedia("DCIM/Camera/a2.jpg", noon - 3600 * 1000);
        File b = MediaLoaderTest.addMedia("DCIM/Camera/b.jpg", noon - DAY);
        File c = MediaLoaderTest.addMedia("Pictures/Beach/c.jpg", noon - 3 * DAY);
        GalleryMainActivity main = AlbumsFragmentTest.openMain();
        RecyclerView grid = AlbumsFragmentTest.laidOut(main, R.id.rv_images);
        List<String> before = rows(grid);
        // Expected layout: header, a, a2, header, b, header, c, seven rows.
        assertEquals(Arrays.asList("a.jpg", "a2.jpg", "b.jpg", "c.jpg"), Arrays.asList(before.get(1), before.get(2), before.get(4), before.get(6)));

        // Selects a2.jpg (row 2) and c.jpg (row 6).
        cell(grid, 2).findViewById(R.id.media_image).performLongClick();
        cell(grid, 6).findViewById(R.id.media_image).performClick();
        // In selection mode this button opens the delete confirmation, and its OK goes ahead.
        main.findViewById(R.id.mSortOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AlbumsFragmentTest.settle();
        // The delete goes through an intent-sender request with code 1110, which the helper then
        // allows for both files.
        assertEquals(1110, shadowOf(main).getLastIntentSenderRequest().requestCode);
        assertEquals(2, MediaLoaderTest.allow(main).size());
        // Waits for the toast that follows the deletion.
        WhatsAppStatusActivityTest.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertFalse(a2.exists() || c.exists());
        assertTrue(a.exists() && b.exists());
        // Only Camera is left as an album, because c.jpg was Beach's only file.
        assertEquals(1, new MediaLoader(main).loadAllAlbums().size());
        // Both remaining days keep their original header text, with the deleted rows gone.
        assertEquals(Arrays.asList(before.get(0), "a.jpg", before.get(3), "b.jpg"), rows(AlbumsFragmentTest.laidOut(main, R.id.rv_images)));
    }

    @Test
    public void lockingMovesTheSelectionIntoTheVaultAndRecordsIt() throws Exception {
        File a = MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", System.currentTimeMillis());
        // Set before the main screen opens.
        AppController.setPasswordLockEnabled(true);
        GalleryMainActivity main = AlbumsFragmentTest.openMain();
        RecyclerView grid = AlbumsFragmentTest.laidOut(main, R.id.rv_images);

        cell(grid, 1).findViewById(R.id.media_image).performLongClick();
        main.findViewById(R.id.context_menu_button).performClick();
        AlbumsFragmentTest.clickPopupItem(main, main.getString(R.string.lock_selected));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlbumsFragmentTest.settle();

        // The file is moved into the locked media folder, and getLockedVideos reports one entry.
        assertTrue(new File(AppController.lockedMediaDir, "a.jpg").exists());
        assertEquals(1, AppController.getLockedVideos().size());
    }

    @Test
    public void fastScrollerDragJumpsToTheEndOfTheGrid() throws Exception {
        // Thirty files one day apart give 30 headers plus 30 items, 60 rows, so the last index is
        // 59.
        for (int i = 0; i < 30; i++) {
            MediaLoaderTest.addMedia("DCIM/Camera/p" + i + ".jpg", System.currentTimeMillis() - i * DAY);
        }
        AppController.setFastScrollerEnabled(true);
        GalleryMainActivity main = AlbumsFragmentTest.openMain();
        RecyclerView grid = AlbumsFragmentTest.laidOut(main, R.id.rv_images);
        // The first screen does not reach the end of the grid.
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition() < 59);

        long time = SystemClock.uptimeMillis();
        // A down and up at x 1075, y 1919 (the bottom of the right edge), with no move between
        // them, sends the grid to its end.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1075, 1919, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1075, 1919, 0));
        // Lays out again so the new scroll position takes effect.
        grid = AlbumsFragmentTest.laidOut(main, R.id.rv_images);

        assertEquals(59, ((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition());
    }
}
