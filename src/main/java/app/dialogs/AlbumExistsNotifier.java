/*
 * Shows a short toast on the UI thread saying an album with the chosen name already exists.
 */
package app.dialogs;

import android.widget.Toast;

class AlbumExistsNotifier implements Runnable {
    final FolderCreateCallback owner;

    AlbumExistsNotifier(FolderCreateCallback owner) {
        this.owner = owner;
    }

    public void run() {
        Toast.makeText(owner.owner.albumDialog.context, "Album already exist with this name.", Toast.LENGTH_SHORT).show();
    }
}
