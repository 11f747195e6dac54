/*
 * Drives AlbumImagesActivity on media seeded with MediaLoaderTest.addMedia. It covers opening a
 * folder, tapping and dragging in the pager, multi-selecting and sharing, running a slideshow and
 * picking its timeout. The public static helpers openAlbum, rowImage and tapRow are shared with
 * other screen tests. rowImage lays the grid out at a fixed size so view holders exist to be
 * found, and drag sends touch events through the root view so they take the window's dispatch
 * path.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.gallery.albums.AlbumsFragmentTest;
import app.model.AlbumItem;
import app.util.MediaLoader;
import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class AlbumImagesActivityTest {

    @Before
    public void setUp() {
        // Each test gets its own MediaProvider, so the loader and the activity query the rows that
        // addMedia inserted.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Opens the album of the given folder name the way the albums tab does. */
    public static AlbumImagesActivity openAlbum(String name, boolean slideShow) {
        // The album is found by name through MediaLoader; if several albums share a name the last
        // wins, and if none matches the extra stays null.
        String bucketId = null;
        for (Object album : new MediaLoader(RuntimeEnvironment.getApplication()).loadAllAlbums()) {
            if (((AlbumItem) album).getName().equals(name)) {
                bucketId = "" + ((AlbumItem) album).getBucketId();
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumImagesActivity.class)
                .putExtra("bucketId", bucketId).putExtra("isSlideShow", slideShow);
        AlbumImagesActivity activity = Robolectric.buildActivity(AlbumImagesActivity.class, intent).setup().get();
        // Runs the queued main-looper work so the activity's initial load is done before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps (or long-presses) the thumbnail in the given grid row. */
    public static View rowImage(android.app.Activity activity, int row) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Measures and lays out the grid at exactly 1080×1920 so the RecyclerView binds holders
        // for the visible positions; the asked row must be among them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.media_image);
    }

    public static void tapRow(android.app.Activity activity, int row, boolean longPress) {
        View image = rowImage(activity, row);
        if (longPress) {
            image.performLongClick();
        } else {
            image.performClick();
        }
    }

    /** A finger's drag over the view by the given share of its width and height, as the window delivers it. */
    static void drag(View view, float right, float down) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The gesture starts at the horizontal centre and a third of the way down, in window
        // coordinates, because the events enter at the root view.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart each cover a tenth of the drag, e.g. right = -0.6 on a 1000 px
        // wide view moves 60 px left per step, 600 px in all.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE,
                    x + step * right * view.getWidth() / 10, y + step * down * view.getHeight() / 10, 0));
        }
        // UP lands at the full offset 200 ms after DOWN, and one idle second then lets any settle
        // or dismiss animation finish.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + right * view.getWidth(), y + down * view.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void albumShowsItsMediaSharesTheSelectionAndOpensTheViewer() throws Exception {
        long now = System.currentTimeMillis();
        // Camera gets two images a day apart, while c.jpg sits in another folder and must not
        // appear.
        MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", now);
        MediaLoaderTest.addMedia("DCIM/Camera/b.jpg", now - 24L * 3600 * 1000);
        MediaLoaderTest.addMedia("Pictures/Other/c.jpg", now);

        AlbumImagesActivity activity = openAlbum("Camera", false);

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("2 Items", ((TextView) activity.findViewById(R.id.txt_total_items)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The adapter holds 4 rows for 2 items, which fits one date header per day before each
        // item (header, a, header, b); that is why rows 1 and 3 are the thumbnails.
        assertEquals(4, grid.getAdapter().getItemCount());

        // Row 3 is b.jpg, so the pager opens with that title; back then closes the pager rather
        // than the activity.
        tapRow(activity, 3, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals("b.jpg", ((TextView) activity.findViewById(R.id.pagerTitleText)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
        tapRow(activity, 1, false);
        // From a.jpg, a leftward swipe of 60% of the width pages on to b.jpg, and a downward drag
        // of half the height is then expected to close the pager.
        drag(activity.findViewById(R.id.pullback_layout), -0.6f, 0);
        assertEquals("b.jpg", ((TextView) activity.findViewById(R.id.pagerTitleText)).getText().toString());
        drag(activity.findViewById(R.id.pullback_layout), 0, 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        // A long press starts selection with a.jpg, and a plain tap on row 3 then adds b.jpg
        // instead of opening the pager, giving 2 item(s).
        tapRow(activity, 1, true);
        tapRow(activity, 3, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_selection).getVisibility());
        assertEquals("2 item(s)", ((TextView) activity.findViewById(R.id.txt_count)).getText().toString());
        activity.findViewById(R.id.iv_menu).performClick();
        // Popup items are picked by their visible text; Select All followed by Deselect All is
        // expected to bring the count back to 0.
        AlbumsFragmentTest.clickPopupItem(activity, "Select All");
        activity.findViewById(R.id.iv_menu).performClick();
        AlbumsFragmentTest.clickPopupItem(activity, "Deselect All");
        assertEquals("0 item(s)", ((TextView) activity.findViewById(R.id.txt_count)).getText().toString());
        // The same two rows are selected again, so the share carries exactly 2 streams under
        // ACTION_SEND_MULTIPLE.
        tapRow(activity, 1, true);
        tapRow(activity, 3, false);
        activity.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    /**
     * Counts live threads named Timer-, the default name of java.util.Timer threads, to check the
     * slideshow leaves none running.
     */
    private static long liveTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void slideShowRunsToTheLastItemAndTheTimeoutIsPicked() throws Exception {
        MediaLoaderTest.addMedia("DCIM/Trip/a.jpg", System.currentTimeMillis());
        MediaLoaderTest.addMedia("DCIM/Trip/b.jpg", System.currentTimeMillis() - 1000);
        // One second per slide keeps the wait short; the loop below polls for up to 200 × 50 ms =
        // 10 s of real time.
        AppController.setSlideShowTime(1000);
        // Timer threads already running are taken as the baseline, so only threads started by this
        // test count.
        long timers = liveTimers();

        AlbumImagesActivity activity = openAlbum("Trip", true);
        ((Toolbar) activity.findViewById(R.id.pagerToolbar)).getMenu().performIdentifierAction(R.id.action_slideshow, 0);
        TextView title = activity.findViewById(R.id.pagerTitleText);
        // Loops until the title reads b.jpg, the last item, and the progress bar is gone; the main
        // looper is idled between real sleeps, which give Timer threads real time to fire.
        for (int i = 0; i < 200 && (!"b.jpg".contentEquals(title.getText()) || activity.findViewById(R.id.progressBar).getVisibility() != View.GONE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("b.jpg", ((TextView) activity.findViewById(R.id.pagerTitleText)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerToolbar).getVisibility());
        // Allows up to 40 × 50 ms = 2 s for the slideshow's timer thread to end after the last
        // slide.
        for (int i = 0; i < 40 && liveTimers() > timers; i++) {
            Thread.sleep(50);
        }
        assertTrue(liveTimers() <= timers);

        ((Toolbar) activity.findViewById(R.id.pagerToolbar)).getMenu().performIdentifierAction(R.id.action_date_header, 0);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) shadowOf(dialog).getView().findViewById(R.id.rdo3)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000, AppController.getSlideShowTime());
    }
}
