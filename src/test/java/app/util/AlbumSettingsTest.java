package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumSettingsTest {

    @Test
    public void asksForMediaPermissionWith102UntilGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumSettings gate = new AlbumSettings(activity);

        assertFalse(gate.isAccepted());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new AlbumSettings(granted).isAccepted());
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
