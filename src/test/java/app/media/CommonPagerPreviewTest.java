/*
 * Drives the full-screen pager opened from an album grid through its toolbar menu: marking a
 * favourite, renaming, and handing an image to the editor. Albums are opened and rows tapped
 * through helpers from the album screen tests, and the pager's title text shows which item is on
 * screen. Each menu action is fired by id and followed by idling the main looper so the work it
 * posts completes.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivityTest;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.FavoriteImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.model.MediaItem;
import app.util.MediaLoaderTest;

@RunWith(RobolectricTestRunner.class)
public class CommonPagerPreviewTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.pagerToolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pagerTitleText)).getText().toString();
    }

    @Test
    public void favouriteMarkedInTheViewerShowsOnTheFavouritesScreen() throws Exception {
        File a = MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", System.currentTimeMillis());
        MediaLoaderTest.addMedia("DCIM/Camera/b.jpg", System.currentTimeMillis() - DAY);
        AlbumImagesActivity album = AlbumImagesActivityTest.openAlbum("Camera", false);
        // Row 1 is a.jpg, the first media row after today's header.
        AlbumImagesActivityTest.tapRow(album, 1, false);

        menu(album, R.id.action_favorite);

        // After a.jpg is viewed and marked, it is the first entry in the recent list.
        assertEquals(a.getPath(), AppController.getRecentImages().get(0).getPath());
        // The favourites screen reads its items from this static field, so the field is filled
        // before the activity is built.
        FavoriteImagesActivity.favorites = AppController.getFavorites();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteImagesActivity.class)
                .putExtra("title", "Favourites").putExtra("isFromFav", true);
        FavoriteImagesActivity favourites = Robolectric.buildActivity(FavoriteImagesActivity.class, intent).setup().get();
        // Only a.jpg was marked, so there is one row, and row 0 opens it in the favourites pager.
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        AlbumImagesActivityTest.tapRow(favourites, 0, false);
        assertEquals("a.jpg", title(favourites));
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesAnExistingName() throws Exception {
        File file = MediaLoaderTest.addMedia("DCIM/Camera/IMG.2020.jpg", System.currentTimeMillis());
        File other = MediaLoaderTest.addMedia("DCIM/Camera/taken.jpg", System.currentTimeMillis() - DAY);
        AlbumImagesActivity album = AlbumImagesActivityTest.openAlbum("Camera", false);
        AlbumImagesActivityTest.tapRow(album, 1, false);

        // Tries a name already taken in the folder first, then a free one.
        for (String newName : new String[]{"taken", "holiday"}) {
            menu(album, R.id.action_rename);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            EditText name = (EditText) shadowOf(dialog).getView();
            // The field drops only the last extension: IMG.2020.jpg gives IMG.2020, and the inner
            // dot is kept.
            assertEquals("IMG.2020", name.getText().toString());
            name.setText(newName);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (newName.equals("taken")) {
                // Renaming to taken would collide with taken.jpg, so both files stay and the title
                // does not change.
                assertTrue(file.exists() && other.exists());
                assertEquals("IMG.2020.jpg", title(album));
            }
        }

        // The extension is added back, so holiday becomes holiday.jpg.
        assertTrue(new File(file.getParent(), "holiday.jpg").exists());
        assertEquals("holiday.jpg", title(album));
    }

    @Test
    public void editStartsTheEditorAndTheEditedCopyJoinsPagerAndGrid() throws Exception {
        MediaLoaderTest.addMedia("DCIM/Camera/a.jpg", System.currentTimeMillis() - 60000);
        MediaLoaderTest.addMedia("DCIM/Camera/b.jpg", System.currentTimeMillis() - DAY);
        AlbumImagesActivity album = AlbumImagesActivityTest.openAlbum("Camera", false);
        // Row 3 is b.jpg, the item under yesterday's header.
        AlbumImagesActivityTest.tapRow(album, 3, false);

        menu(album, R.id.action_crop);
        ShadowActivity.IntentForResult editor = shadowOf(album).getNextStartedActivityForResult();
        // Crop starts the editor for a result with request code 273.
        assertEquals(273, editor.requestCode);
        assertEquals(EditPhotoActivity.class.getName(), editor.intent.getComponent().getClassName());

        // An empty cache file acts as the editor's output; the result intent carries its path and
        // a 10x10 size.
        File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg");
        new FileOutputStream(edited).close();
        shadowOf(album).receiveResult(editor.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", edited.getPath()).putExtra("height", 10).putExtra("width", 10));
        shadowOf(Looper.getMainLooper()).idle();
        // The pager moves to the edited copy.
        assertEquals("edited.jpg", title(album));

        RecyclerView grid = album.findViewById(R.id.recyclerView);
        // The edited copy adds one row to the grid, which now has five.
        assertEquals(5, grid.getAdapter().getItemCount());
        for (int row = 0; row < 5; row++) {
            View image = AlbumImagesActivityTest.rowImage(album, row);
            // Header rows have no image view and are skipped.
            if (image != null) {
                image.performClick();
                // Each media row opens under its own name, so the grid and pager lists stay
                // aligned after the insert.
                assertEquals(((MediaItem) image.getTag(R.id.target_image)).getName(), title(album));
            }
        }
    }
}
