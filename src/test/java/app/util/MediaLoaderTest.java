/*
 * Exercises MediaLoader against a Robolectric media provider that addMedia fills, covering albums,
 * album media and date header rows. The tests check how albums are grouped per folder, sorted,
 * pinned and excluded, how an album's media is sorted and filtered, and how date header rows are
 * inserted. Sort, filter, pin and exclusion settings are changed through AppController partway
 * through a test, so each assertion reads the loader's output under the settings set just before
 * it. addMedia and allow are public static so other screen tests can seed media and answer
 * MediaStore consent requests the same way.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.model.AlbumItem;
import app.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000), used to backdate files so that date
     * sorting and header grouping see distinct days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built once per test instance, before any media is added; the tests rely on each load call
     * seeing the media inserted up to that point.
     */
    private final MediaLoader loader = new MediaLoader(context);

    @Before
    public void setUp() {
        // Registers a fresh MediaProvider under the MediaStore authority before each test, so
        // inserts from addMedia and queries from the loader reach a provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a file under external storage and registers it in the media provider. */
    public static File addMedia(String relativePath, long modifiedMillis) throws IOException {
        // The relative path picks both the folder and the file name; in these tests the last
        // folder name becomes the album name, e.g. "DCIM/Camera/a.jpg" lands in Camera.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough, because the file only has to exist; its content is never
            // decoded.
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        // date_modified is stored in seconds, so the millisecond input is divided by 1000; one DAY
        // back is stored 86,400 seconds earlier.
        values.put("date_modified", modifiedMillis / 1000);
        // Only a .mp4 suffix routes a file to the video table; any other name is inserted as an
        // image.
        boolean video = relativePath.endsWith(".mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Plays Allow at the consent screen that the activity's last MediaStore request opened: the asked items are
     * deleted through the content resolver and RESULT_OK goes back under the request's code. Returns the asked items.
     */
    public static List<Uri> allow(Activity activity) {
        // Takes the most recent IntentSender request the activity launched, so the activity must
        // have launched one before this is called.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // The Uris being asked about are read from the ClipData of the intent that Robolectric
        // saved inside the pending intent.
        ClipData asked = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent().getClipData();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < asked.getItemCount(); i++) {
            uris.add(asked.getItemAt(i).getUri());
            // Only a request under code 1110 has its items deleted; for any other code the Uris
            // are still collected and returned, but nothing is removed.
            if (request.requestCode == 1110) {
                activity.getContentResolver().delete(asked.getItemAt(i).getUri(), null, null);
            }
        }
        // RESULT_OK with no data is delivered under the same request code after the deletes, so
        // the activity's result handler already finds the items gone.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        return uris;
    }

    /**
     * Renders each album as name=count so a whole ordered list compares as one string, e.g.
     * "[Camera=3, Clips=2, Beach=1]"; raw list elements are cast to AlbumItem.
     */
    private static ArrayList<String> names(ArrayList albums) {
        ArrayList<String> names = new ArrayList<>();
        for (Object album : albums) {
            names.add(((AlbumItem) album).getName() + "=" + ((AlbumItem) album).getCount());
        }
        return names;
    }

    /**
     * Returns the first album whose name matches exactly, or null when none does.
     */
    private static AlbumItem album(ArrayList albums, String name) {
        for (Object album : albums) {
            if (((AlbumItem) album).getName().equals(name)) {
                return (AlbumItem) album;
            }
        }
        return null;
    }

    @Test
    public void albumsAreOnePerFolderSortedWithPinnedFirstAndExcludedLeftOut() throws IOException {
        // Six files go into three folders: Camera holds two images and a video (3), Clips two
        // videos (2) and Beach one image (1), so each album count spans both tables.
        long now = System.currentTimeMillis();
        addMedia("DCIM/Camera/a.jpg", now);
        addMedia("DCIM/Camera/b.jpg", now - DAY);
        addMedia("DCIM/Camera/v.mp4", now);
        addMedia("Pictures/Beach/c.jpg", now);
        addMedia("Movies/Clips/m.mp4", now);
        addMedia("Movies/Clips/n.mp4", now);

        // With the default settings, the expected order is descending count: 3, 2, 1.
        assertEquals("[Camera=3, Clips=2, Beach=1]", names(loader.loadAllAlbums()).toString());

        AppController.setAlbumSortType(context.getString(R.string.label_name));
        // Setting the sort type to name gives Beach, Camera, Clips, and setting the order to
        // descending then reverses that while the name sort stays in force.
        assertEquals("[Beach=1, Camera=3, Clips=2]", names(loader.loadAllAlbums()).toString());
        AppController.setAlbumSortOrder(context.getString(R.string.sort_desc));
        assertEquals("[Clips=2, Camera=3, Beach=1]", names(loader.loadAllAlbums()).toString());
        AppController.setAlbumSortType(context.getString(R.string.label_count));
        // Count sort with the descending order still set yields 3, 2, 1.
        assertEquals("[Camera=3, Clips=2, Beach=1]", names(loader.loadAllAlbums()).toString());

        ArrayList albums = loader.loadAllAlbums();
        // Bucket ids are stored as strings; Beach is pinned and Clips is excluded.
        AppController.addPinnedAlbums(Collections.singleton("" + album(albums, "Beach").getBucketId()));
        AppController.addExcluded("" + album(albums, "Clips").getBucketId());
        albums = loader.loadAllAlbums();
        // Beach is pinned, so it leads even though descending count would put Camera first, and
        // the excluded Clips is gone.
        assertEquals("[Beach=1, Camera=3]", names(albums).toString());
        assertTrue(album(albums, "Beach").isPinned());
        // loadAlbumMedia("", true) is expected to return the 3 Camera files plus 1 Beach file = 4;
        // the 2 videos in excluded Clips are left out.
        assertEquals(4, loader.loadAlbumMedia("", true).size());
    }

    @Test
    public void mediaSortsByDateOrNameAndFollowsTheFilter() throws IOException {
        long now = System.currentTimeMillis();
        addMedia("DCIM/Camera/b.jpg", now - 2 * DAY);
        addMedia("DCIM/Camera/a.jpg", now - DAY);
        addMedia("DCIM/Camera/c.mp4", now);

        // By default the newest item comes first: c (now), a (one day back), b (two days back).
        assertEquals("[c.mp4, a.jpg, b.jpg]", mediaNames(loader.loadAlbumMedia("", true)));
        AppController.setSortPhotos("name");
        AppController.setSortPhotosAscDesc("asc");
        // Name ascending gives a, b, c whatever the dates are.
        assertEquals("[a.jpg, b.jpg, c.mp4]", mediaNames(loader.loadAlbumMedia("", true)));
        AppController.setFilterPhotos("photos");
        // The photos filter drops the .mp4 and the videos filter keeps only that file, while the
        // name sort still applies.
        assertEquals("[a.jpg, b.jpg]", mediaNames(loader.loadAlbumMedia("", true)));
        AppController.setFilterPhotos("videos");
        assertEquals("[c.mp4]", mediaNames(loader.loadAlbumMedia("", true)));
    }

    private static String mediaNames(ArrayList items) {
        ArrayList<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(((MediaItem) item).getName());
        }
        return names.toString();
    }

    /**
     * Builds an in-memory item whose date and last-viewed time share one instant; no file or
     * provider row is needed, because addDateHeaders is handed the list directly.
     */
    private static MediaItem item(String name, long millis) {
        MediaItem item = new MediaItem();
        item.setName(name);
        item.setDate(new Date(millis));
        item.setLastViewedTime(millis);
        return item;
    }

    @Test
    public void dateHeadersLabelTodayAndYesterdayOnlyForThisYear() {
        long now = System.currentTimeMillis();
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item("a", now));
        items.add(item("b", now - DAY));
        // c and d sit 365 and 366 days back, so neither is today or yesterday; each gets its own
        // header, giving 4 items + 4 headers = 8 rows.
        items.add(item("c", now - 365 * DAY));
        items.add(item("d", now - 366 * DAY));

        ArrayList rows = loader.addDateHeaders(items);

        ArrayList<String> labels = new ArrayList<>();
        for (Object row : rows) {
            // Headers show as # plus their trimmed label and items by their name, so the
            // interleaving can be compared.
            labels.add(((MediaItem) row).isHeader() ? "#" + ((MediaItem) row).getLabel().trim() : ((MediaItem) row).getName());
        }
        assertEquals(8, labels.size());
        assertEquals("[#Today, a, #Yesterday, b]", labels.subList(0, 4).toString());
        // The third header must be a date-style label rather than Today or Yesterday, because item
        // c is a year old.
        assertFalse(labels.get(4).equals("#Today") || labels.get(4).equals("#Yesterday"));
        assertTrue(labels.get(4).startsWith("#") && labels.get(6).startsWith("#"));

        AppController.setShowLabelPhotos(false);
        // With header labels switched off, two same-day items come back as just the 2 items, with
        // no header row.
        assertEquals(2, loader.addDateHeaders(new ArrayList<>(Collections.nCopies(2, item("e", now)))).size());
    }
}
