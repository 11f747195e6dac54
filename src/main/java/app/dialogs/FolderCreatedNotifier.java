/*
 * Runs on the UI thread after a folder is created, reporting its path and, if requested, copying
 * the placeholder image.
 */
package app.dialogs;

import java.io.File;

class FolderCreatedNotifier implements Runnable {
    final FolderCreateCallback owner;
    final File folder;

    FolderCreatedNotifier(FolderCreateCallback owner, File folder) {
        this.owner = owner;
        this.folder = folder;
    }

    public void run() {
        this.owner.owner.callback.onMediaSelected(this.folder.getAbsolutePath());
        if (this.owner.owner.copyPlaceholder) {
            // For the folder /storage/Pictures/Trip the image goes to
            // /storage/Pictures/Trip/Trip.png.
            NewAlbumDialog.createFolder(this.owner.owner.albumDialog, this.folder.getAbsolutePath() + "/" + this.folder.getName() + ".png");
        }
        NewAlbumDialog.getBuilder(this.owner.owner.albumDialog).build().dismiss();
    }
}
