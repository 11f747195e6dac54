/*
 * Handles the confirm button of the new-album dialog. An empty name only shows a toast; otherwise
 * PermissionChecker creates the folder inside path, and the result comes back through
 * FolderCreateCallback, which reads this object's fields.
 */
package app.dialogs;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.callbacks.MediaSelectionCallback;

import app.storage.files.PermissionChecker;

class CreateAlbumListener implements MaterialDialog.SingleButtonCallback {
    final NewAlbumDialog albumDialog;
    final MediaSelectionCallback callback;
    final boolean copyPlaceholder;
    final EditText nameField;
    final String path;

    CreateAlbumListener(NewAlbumDialog albumDialog, EditText nameField, String path, MediaSelectionCallback callback, boolean copyPlaceholder) {
        this.albumDialog = albumDialog;
        this.nameField = nameField;
        this.path = path;
        this.callback = callback;
        this.copyPlaceholder = copyPlaceholder;
    }

    public void onClick(MaterialDialog dialog, DialogAction which) {
        String folderName = this.nameField.getText().toString();
        if (TextUtils.isEmpty(folderName)) {
            Toast.makeText(this.albumDialog.context, "Please enter album name.", Toast.LENGTH_SHORT).show();
        } else {
            // For path /storage/Pictures and name Trip, the folder is /storage/Pictures/Trip. The
            // name is used as typed, without trimming.
            new PermissionChecker(this.albumDialog.context).createFolder(new File(this.path + File.separator + folderName), new FolderCreateCallback(this));
            dialog.dismiss();
        }
    }
}
