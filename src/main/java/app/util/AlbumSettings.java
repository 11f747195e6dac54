/*
 * Checks whether the storage or media read permissions for the running Android version are
 * granted, and asks for the whole set when any is missing. permissions() picks the set by API
 * level. isAccepted() returns false right after starting the request. The user's answer arrives
 * later in the activity's onRequestPermissionsResult with request code 102.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AlbumSettings {

    private static final int REQUEST_CODE = 102;

    private final Activity activity;

    public AlbumSettings(Activity activity) {
        this.activity = activity;
    }

    /**
     * API 33 and up needs separate image and video read permissions. API 30 to 32 needs only the
     * storage read permission. Older levels also need write access.
     */
    private static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean isAccepted() {
        String[] permissions = permissions();
        for (String permission : permissions) {
            // Stops at the first missing permission and requests every permission in the set, not
            // just that one. A true result therefore means all are granted right now. Because the
            // request is asynchronous, callers must check again after the user answers.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }
}
