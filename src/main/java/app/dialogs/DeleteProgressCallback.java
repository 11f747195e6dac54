/*
 * Receives progress straight from the DeleteController and passes it to the shared progress
 * listener. On the finishing event it calls the owner's dismiss listener directly, skipping the
 * record cleanup that DeleteConfirmation.deleteFiles performs.
 */
package app.dialogs;

import java.io.File;

import app.storage.files.DeleteController;

class DeleteProgressCallback implements DeleteController.DeleteListener {
    final DeleteClickListener clickListener;

    DeleteProgressCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFileDeleted(File file, int total, int index, boolean isFinished) {
        if (DeleteConfirmation.getProgressListener() != null) {
            DeleteConfirmation.getProgressListener().onProgress(file, total, index, isFinished);
        }
        if (isFinished && DeleteConfirmation.getDismissListener(clickListener.owner) != null) {
            DeleteConfirmation.getDismissListener(clickListener.owner).onDismiss();
        }
    }
}
