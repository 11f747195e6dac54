/*
 * Fills the recently-viewed history through AppController with three items, two from just now and
 * one from a day earlier. The recent screen must group them into two date sections, with "Today"
 * first. A tapped thumbnail must open in the full-screen pager with its name. Clearing through the
 * menu and the dialog's positive button must empty both the list and the stored history. A screen
 * opened over a stored history that is not valid JSON must still start and show its empty view.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class RecentMediaActivityTest {

    /**
     * Builds a MediaItem whose date and last-viewed time are both when, with a path under
     * /sdcard/DCIM, and adds it to the stored history.
     */
    private static void viewed(String name, long when) {
        MediaItem item = new MediaItem();
        item.setName(name);
        item.setPath("/sdcard/DCIM/" + name);
        item.setDate(new Date(when));
        item.setLastViewedTime(when);
        AppController.addRecentImage(item);
    }

    /**
     * Fixed 1080 by 1920 measure and layout, so the RecyclerView binds view holders that the test
     * can find by position.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void historyIsGroupedByDayOpensInTheViewerAndClears() throws Exception {
        long now = System.currentTimeMillis();
        // 24L * 3600 * 1000 is 86,400,000 ms, one day. The L keeps the product in long. This item
        // must land in a separate section from the two just-viewed ones.
        viewed("old.jpg", now - 24L * 3600 * 1000);
        viewed("a.jpg", now - 1000);
        viewed("b.jpg", now);

        RecentMediaActivity activity = Robolectric.buildActivity(RecentMediaActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        layOut(list);

        // Two sections: one for a.jpg and b.jpg, one for old.jpg.
        assertEquals(2, list.getAdapter().getItemCount());
        View today = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Today", ((TextView) today.findViewById(R.id.recent_date_label)).getText().toString().trim());
        RecyclerView thumbs = today.findViewById(R.id.recent_grid);
        layOut(thumbs);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        // Position 1 of the Today grid must be b.jpg, as the pager title check shows.
        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals("b.jpg", ((TextView) activity.findViewById(R.id.pagerTitleText)).getText().toString());
        // Back closes the viewer before the menu is used.
        activity.onBackPressed();

        shadowOf(activity).clickMenuItem(R.id.action_clear_recent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the clear before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, AppController.getRecentImages().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        // Writes the truncated JSON "[{" under recent_images in photo_gallery_prefs. commit()
        // writes synchronously, so the activity built next reads the broken value.
        activity.getSharedPreferences("photo_gallery_prefs", 0).edit().putString("recent_images", "[{").commit();
        RecentMediaActivity broken = Robolectric.buildActivity(RecentMediaActivity.class).setup().get();
        shadowOf(broken).clickMenuItem(R.id.action_clear_recent);
        // Clearing a history that could not be parsed must still leave the empty view showing
        // rather than fail.
        assertEquals(View.VISIBLE, broken.findViewById(R.id.empty_view).getVisibility());
    }
}
