/*
 * Opens FavoriteImagesActivity on three favourites stored through AppController. It removes one
 * through selection mode and then clears the rest through the menu's confirm dialog, checking the
 * grid, the stored list and the empty-state view along the way.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class FavoriteImagesActivityTest {

    /**
     * The paths point into the app files directory, but no file is created; only the path string
     * is stored on the item.
     */
    private static MediaItem favourite(String name) {
        MediaItem item = new MediaItem();
        item.setName(name);
        item.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getPath());
        item.setDate(new Date());
        return item;
    }

    private FavoriteImagesActivity open() {
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(favourite("a.jpg"));
        items.add(favourite("b.jpg"));
        items.add(favourite("c.jpg"));
        // The favourites are stored first and the static favorites field is filled from
        // AppController before the activity is built, so the activity starts with these three.
        AppController.setFavImages(items);
        FavoriteImagesActivity.favorites = AppController.getFavorites();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteImagesActivity.class)
                .putExtra("title", "Favourites").putExtra("isFromFav", true);
        return Robolectric.buildActivity(FavoriteImagesActivity.class, intent).setup().get();
    }

    @Test
    public void removeSelectedThenClearAll() {
        FavoriteImagesActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);

        // Here the adapter rows equal the items (3, then 2), with no header rows, so position 1 is
        // b.jpg, the second favourite.
        AlbumImagesActivityTest.tapRow(activity, 1, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cab_layout_container).getVisibility());
        // Clicking zIndxCopyBtn is expected to drop the selected item from both the grid and the
        // stored favourites, leaving a and c.
        activity.findViewById(R.id.zIndxCopyBtn).performClick();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("[a.jpg, c.jpg]", names(AppController.getFavImages()));

        shadowOf(activity).clickMenuItem(R.id.action_clear_favorite);
        // The clear action opens an androidx AlertDialog; the positive button confirms, and idling
        // runs the posted updates before the empty-state check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, AppController.getFavImages().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyFavorites).getVisibility());
    }

    private static String names(ArrayList<MediaItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            names.add(item.getName());
        }
        return names.toString();
    }
}
