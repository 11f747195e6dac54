/*
 * Tests the colour screen in three scenarios. In the first, a MediaColorService run stores a
 * colour for each photo, and the screen's grid is filtered by the swatch picked. In the second,
 * deleting a selection removes the files, their grid rows and their stored colour records. In the
 * third, deleting a photo and a video goes through an IntentSender request with both media-store
 * URIs before the same clean-up. Helpers write one-colour PNGs and register them with the media
 * provider, or save colour records directly through ActivityHelper. Other helpers lay out the grid
 * at 1080 by 1920, so every row has a bound view holder, and read the shown file names from view
 * tags. AsyncTasks run inline and the main looper is idled after each step, so the activity's
 * posted work is done before each assertion.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.Services.MediaColorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.ActivityHelper;
import app.model.MediaItem;
import app.storage.files.StorageHelper;
import app.util.MediaLoader;
import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaColorActivityTest {
    /**
     * Opaque ARGB fills for test photos. saveColor records RED as "#E53935", which is the RGB part
     * of 0xFFE53935.
     */
    static final int RED = 0xFFE53935;
    static final int BLUE = 0xFF1E88E5;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Makes AsyncTask background work run synchronously on the calling thread, so a loader or
        // delete finishes within the call or the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the override does not leak into other test
        // classes in the same JVM.
        ShadowPausedAsyncTask.reset();
    }

    /** A one-colour PNG registered with the media provider. */
    static File photo(String relativePath, int color) throws Exception {
        // The path is relative to external storage. Its parent folders are created so that the
        // write below can open the file.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        // A 16 by 16 bitmap filled with one colour; PNG is lossless, so every pixel keeps exactly
        // that colour once decoded.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        // Only the file path is given, in the _data column, when the image is inserted into the
        // external images table.
        values.put("_data", file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at an exact 1080 by 1920 makes the RecyclerView create and bind
     * view holders. Without it, findViewHolderForAdapterPosition returns null.
     */
    static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static List<String> shown(MediaColorActivity activity) {
        RecyclerView grid = laidOut(activity.findViewById(R.id.colorMedia));
        List<String> names = new ArrayList<>();
        // This assumes every adapter position has a bound holder at this size; a position off
        // screen would throw a NullPointerException.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View image = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.media_image);
            // The file name comes from the MediaItem stored as the image view's tag under
            // R.id.target_image, not from any text on screen.
            names.add(new File(((MediaItem) image.getTag(R.id.target_image)).getPath()).getName());
        }
        return names;
    }

    /**
     * The first row given is long-clicked and each later row is clicked. For example,
     * select(activity, 0, 1) long-clicks row 0, then clicks row 1, so both end up selected.
     */
    static void select(MediaColorActivity activity, int... rows) {
        RecyclerView grid = laidOut(activity.findViewById(R.id.colorMedia));
        for (int i = 0; i < rows.length; i++) {
            View image = grid.findViewHolderForAdapterPosition(rows[i]).itemView.findViewById(R.id.media_image);
            if (i == 0) {
                image.performLongClick();
            } else {
                image.performClick();
            }
        }
    }

    /**
     * Builds the activity through setup() and then idles the main looper, so its initial load has
     * filled the grid before it is returned.
     */
    static MediaColorActivity open() {
        MediaColorActivity activity = Robolectric.buildActivity(MediaColorActivity.class).setup().get();
        idle();
        return activity;
    }

    static void saveColor(File file, String hex) {
        ActivityHelper db = new ActivityHelper(RuntimeEnvironment.getApplication());
        db.open();
        // Writes a colour record for the file straight into the database, with the same hex passed
        // for both colour arguments. This skips the service.
        db.saveColors("0", file.getPath(), hex, hex);
        db.close();
    }

    @Test
    public void serviceStoresColoursAndTheScreenListsThePickedOne() throws Exception {
        photo("DCIM/Colors/red.png", RED);
        photo("DCIM/Colors/blue.png", BLUE);
        // Starts the colour service with flags 0 and start id 1. The idle that follows lets its
        // work finish before the screen is opened.
        Robolectric.buildService(MediaColorService.class).create().startCommand(0, 1);
        idle();

        MediaColorActivity activity = open();
        // The screen opens on a swatch that matches only red.png. Tapping the fifth swatch (index
        // 4) shows only blue.png, and the third (index 2) matches neither photo, so the empty view
        // appears.
        assertEquals(Arrays.asList("red.png"), shown(activity));
        ((ViewGroup) activity.findViewById(R.id.colorList)).getChildAt(4).performClick();
        assertEquals(Arrays.asList("blue.png"), shown(activity));
        ((ViewGroup) activity.findViewById(R.id.colorList)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorEmpty).getVisibility());
    }

    @Test
    public void deleteRemovesTheSelectedFilesFromDiskListAndRecords() throws Exception {
        // Three red photos share one folder. Only c.png should survive the delete.
        File a = photo(".Private/a.png", RED);
        File b = photo(".Private/b.png", RED);
        File kept = photo(".Private/c.png", RED);
        for (File file : new File[]{a, b, kept}) {
            saveColor(file, "#E53935");
        }
        MediaColorActivity activity = open();
        // Rows 0 and 1 must be a.png and b.png, since c.png is what is left afterwards.
        select(activity, 0, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The delete runs only after the confirm dialog's R.id.ok view is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("c.png"), shown(activity));
        ActivityHelper db = new ActivityHelper(activity);
        db.open();
        // One colour record is left, the one for c.png.
        assertEquals(1, db.getMediaColorCount());
        db.close();
        // The folder still holds c.png, so the media loader still finds one album.
        assertEquals(1, new MediaLoader(activity).loadAllAlbums().size());
        assertEquals(activity.getString(R.string.items_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onAndroid11DeleteAsksMediaStoreForPhotosAndVideosThenCleansUp() throws Exception {
        File photo = photo("DCIM/Colors/a.png", RED);
        // The video is added through MediaLoaderTest.addMedia with the current time. Both files
        // get the same colour, so both appear in the grid.
        File video = MediaLoaderTest.addMedia("DCIM/Colors/v.mp4", System.currentTimeMillis());
        saveColor(photo, "#E53935");
        saveColor(video, "#E53935");
        MediaColorActivity activity = open();
        select(activity, 0, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();

        StorageHelper ids = new StorageHelper();
        // Expected request URIs, in selection order: the photo's media id appended to the external
        // images URI, then the video's id appended to the external video URI.
        List<Uri> asked = Arrays.asList(
                ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), ids.getMediaId(photo.getPath(), activity)),
                ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), ids.getMediaId(video.getPath(), activity)));
        // The delete must be sent as an IntentSender request with code 1110 rather than done
        // directly.
        assertEquals(1110, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // MediaLoaderTest.allow must return exactly these two URIs in this order.
        assertEquals(asked, MediaLoaderTest.allow(activity));
        // After the grant, both files must be gone from disk and the loader must find no albums.
        assertFalse(photo.exists() || video.exists());
        assertEquals(0, new MediaLoader(activity).loadAllAlbums().size());
        // Polls up to 200 times, sleeping 10 ms and idling each time (about 2 seconds), and stops
        // as soon as any toast appears, because one idle may not be enough.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(activity.getString(R.string.items_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<>(), shown(activity));
        ActivityHelper db = new ActivityHelper(activity);
        db.open();
        // Both colour records are gone, matching the empty grid.
        assertEquals(0, db.getMediaColorCount());
        db.close();
    }
}
