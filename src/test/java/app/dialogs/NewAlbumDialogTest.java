/*
 * Drives the new-album dialog under Robolectric by typing a name, pressing the button labelled
 * Create, and polling until the folder work reports back. One test creates a folder that holds a
 * non-empty placeholder image, which is also handed to the media scanner. It then shows that a
 * duplicate name and an empty name are each refused with a toast and produce no second report.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumDialogTest {

    /**
     * Depth-first search of a view tree for the first Button whose text equals the label; it
     * returns null when nothing matches, so a click on the result would throw
     * NullPointerException.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Fills in the name and presses Create, then waits for the folder work off the UI thread. */
    static void create(Activity activity, String name, BooleanSupplier done) throws InterruptedException {
        // Acts on the dialog shown last, so showCreateDialog must be called just before this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(name);
        button(dialog.getWindow().getDecorView(), activity.getString(R.string.create)).performClick();
        // Polls up to 200 times at 10 ms (about two seconds), idling the main looper each round so
        // results posted back from the worker can run; on timeout it returns quietly and leaves
        // the failure to the asserts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createsTheAlbumWithItsPlaceholderAndRefusesAnExistingOrEmptyName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File parent = new File(Environment.getExternalStorageDirectory(), "Pictures");
        parent.mkdirs();
        List<String> reported = new ArrayList<>();

        new NewAlbumDialog(activity).showCreateDialog(true, parent.getPath(), reported::add);
        create(activity, "Trip", () -> !reported.isEmpty());
        File placeholder = new File(parent, "Trip/Trip.png");
        // The callback receives the new folder's absolute path, and the placeholder inside it
        // takes the album name with a png extension.
        assertEquals(new File(parent, "Trip").getAbsolutePath(), reported.get(0));
        assertTrue(placeholder.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(placeholder.getPath()));

        new NewAlbumDialog(activity).showCreateDialog(false, parent.getPath(), reported::add);
        // With the same name again the test waits for a toast instead, and the count staying at
        // one shows no second callback.
        create(activity, "Trip", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Album already exist with this name.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reported.size());

        new NewAlbumDialog(activity).showCreateDialog(false, parent.getPath(), reported::add);
        // The supplier is true at once, so there is no polling; the toast has to exist right after
        // the click.
        create(activity, "", () -> true);
        assertEquals("Please enter album name.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reported.size());
    }
}
