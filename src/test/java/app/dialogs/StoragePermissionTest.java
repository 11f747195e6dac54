/*
 * Checks that delete and copy on a CARD path, with no tree access granted, ask for a document tree
 * and then stop. The helper asserts the open-document-tree request, its request code 3, and the
 * toast that explains it.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    /**
     * A file under the secondary storage root that the test activity holds no tree access for.
     */
    private static final String CARD = "/storage/sdcard1/DCIM/a.jpg";

    private static void assertTreeRequested(Activity activity) {
        // Takes the next pending for-result start, so each call consumes one request; a second
        // call with no new request gets null and fails.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(3, request.requestCode);
        assertEquals("Please give a permission for file operation", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAndCopyOnACardWithoutAccessAskForTheTreeAndDoNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new DeleteConfirmation(activity).showConfirmation(new ArrayList<>());
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // With an empty list, OK leaves the confirmation open and starts nothing.
        confirmation.findViewById(R.id.ok).performClick();
        assertTrue(confirmation.isShowing());

        new DeleteConfirmation(activity).showConfirmation(new ArrayList<>(List.of(CARD)));
        confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.ok).performClick();
        // With a CARD path the confirmation closes before the tree is requested.
        assertFalse(confirmation.isShowing());
        assertTreeRequested(activity);
        // The latest dialog is still the closed confirmation, so no further dialog opened.
        assertEquals(confirmation, ShadowDialog.getLatestDialog());

        // Copy into a folder on the same storage, with a no-op completion callback, must also
        // request the tree and open no dialog.
        new CopyMoveDialog(activity, "Copy").copyOrMove("/storage/sdcard1/Trip", new ArrayList<>(List.of(CARD)), false, () -> { });
        assertTreeRequested(activity);
        assertEquals(confirmation, ShadowDialog.getLatestDialog());
    }
}
