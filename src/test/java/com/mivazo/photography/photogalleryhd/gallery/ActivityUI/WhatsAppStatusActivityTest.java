/*
 * Tests the status screen. Three files in the status folder must load into the StatusFragment
 * grid. Sharing a single selection must send an intent that grants read but not write URI access.
 * Select All followed by Deselect All must reset the counter to "0 item(s)". Saving two selected
 * items must copy them into the saved folder and keep the originals. Closing a selection must
 * start nothing and clear every item's selected flag. waitFor and mediaViews are public so that
 * other tests can reuse them.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.AlbumsFragmentTest;
import app.gallery.albums.ImagesFragment;
import app.gallery.albums.StatusFragment;
import app.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusActivityTest {

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time (about 5
     * seconds), and stops early once done holds. The final assert makes a timeout fail the test.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the media_image view of each currently attached grid child, in child order.
     * Children without that view are skipped, and rows not laid out are missed.
     */
    public static ArrayList<View> mediaViews(RecyclerView grid) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View image = grid.getChildAt(i).findViewById(R.id.media_image);
            if (image != null) {
                views.add(image);
            }
        }
        return views;
    }

    @Test
    public void savesTwoSelectedStatusesIntoSavedFolder() throws Exception {
        // Creates three 3-byte files with image names in the alternate status folder, enough to
        // tell the three grid rows apart.
        File statuses = new File(AppController.whatsAppStatusAltDir);
        statuses.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            Files.write(new File(statuses, name).toPath(), new byte[]{1, 2, 3});
        }
        // Both static UI handlers are bound to the main looper, so posts from these fragments run
        // when the test idles it.
        ImagesFragment.uiHandler = new Handler(Looper.getMainLooper());
        AlbumsFragment.uiHandler = ImagesFragment.uiHandler;

        WhatsAppStatusActivity activity = Robolectric.buildActivity(WhatsAppStatusActivity.class).setup().get();
        // Picks the StatusFragment out of the activity's fragments; get() throws if there is none.
        Fragment page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatusFragment).findFirst().get();
        RecyclerView grid = page.getView().findViewById(R.id.photoRecyclerVuew);
        // The grid loads asynchronously, so the test waits until all three rows are attached.
        waitFor(() -> mediaViews(grid).size() == 3);

        // FileProvider keeps its roots from the first test in this JVM; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets reflection read the field. get(null) works because sCache is static,
        // and clearing it drops the cached roots.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        mediaViews(grid).get(0).performLongClick();
        activity.findViewById(R.id.status_share).performClick();
        // The flags are masked to the two URI grant bits. Equality with the read flag alone means
        // read is granted and write is not.
        int grants = shadowOf(activity).getNextStartedActivity().getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, grants);
        activity.findViewById(R.id.status_more).performClick();
        // Popup items are matched by their visible text through AlbumsFragmentTest.clickPopupItem.
        AlbumsFragmentTest.clickPopupItem(activity, "Select All");
        activity.findViewById(R.id.status_more).performClick();
        AlbumsFragmentTest.clickPopupItem(activity, "Deselect All");
        assertEquals("0 item(s)", ((TextView) activity.findViewById(R.id.status_size)).getText().toString());

        // The views are re-read after the select-all and deselect-all steps, and then the first
        // two are selected.
        ArrayList<View> media = mediaViews(grid);
        media.get(0).performLongClick();
        media.get(1).performClick();
        // The selection bar must be visible with items selected, so its save button can be
        // pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_selection_bar).getVisibility());
        activity.findViewById(R.id.status_save).performClick();

        File saved = new File(AppController.savedStatusDir);
        // list() is null while the saved folder does not exist. The wait ends when it holds
        // exactly the two saved files.
        waitFor(() -> saved.list() != null && saved.list().length == 2);
        // Saving copies rather than moves, so the source file is still there.
        assertTrue(new File(statuses, "a.jpg").exists());

        mediaViews(grid).get(2).performLongClick();
        activity.findViewById(R.id.status_close).performClick();
        // Closing the selection must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Loaded items are cast to MediaItem, and none may still be selected after the close.
        assertFalse(((StatusFragment) page).getLoadedItems().stream().anyMatch(i -> ((MediaItem) i).isSelected()));
    }
}
