/*
 * Relays each file-progress event that MediaColorActivity reports into
 * DeleteConfirmation.startDeletion, with the confirmation and path list of the DeleteClickListener
 * that registered it.
 */
package app.dialogs;

import java.io.File;

import app.callbacks.FileProgressCallback;

class MediaColorDeleteCallback implements FileProgressCallback {
    final DeleteClickListener clickListener;

    MediaColorDeleteCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFileProgress(File file, int total, int index, boolean isFinished) {
        DeleteConfirmation.startDeletion(clickListener.owner, clickListener.paths, file, total, index, isFinished);
    }
}
