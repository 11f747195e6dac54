/*
 * Receives the outcome of folder creation and posts the matching notice to the UI thread of the
 * dialog's context, which must be an Activity for the casts to succeed.
 */
package app.dialogs;

import android.app.Activity;

import java.io.File;

import app.storage.files.PermissionChecker;

class FolderCreateCallback implements PermissionChecker.FolderCallback {
    final CreateAlbumListener owner;

    FolderCreateCallback(CreateAlbumListener owner) {
        this.owner = owner;
    }

    public void onFolderCreated(File folder, boolean copy) {
        // When copy is false nothing happens.
        if (copy) {
            ((Activity) this.owner.albumDialog.context).runOnUiThread(new FolderCreatedNotifier(this, folder));
        }
    }

    public void onFolderExists(File folder) {
        ((Activity) this.owner.albumDialog.context).runOnUiThread(new AlbumExistsNotifier(this));
    }

    public void onFolderFailed(File folder) {
    }
}
