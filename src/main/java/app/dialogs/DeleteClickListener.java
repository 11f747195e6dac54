/*
 * Runs when the OK button of the delete confirmation is pressed. It checks write permission on the
 * folder of the first path, then builds a ProgressDialog and a DeleteController for the whole list
 * and shows the progress. Progress reaches DeleteConfirmation by one of two routes. On Android 11
 * and later, for folders whose name does not start with a dot, it comes through a callback
 * registered on the hosting activity; otherwise it comes straight from the controller through
 * DeleteProgressCallback. The confirmation dialog is closed afterwards.
 */
package app.dialogs;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.MediaColorActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.MediaVaultActivity;

import java.io.File;
import java.util.ArrayList;

import app.storage.files.DeleteController;
import app.storage.files.PermissionChecker;

class DeleteClickListener implements View.OnClickListener {
    final DeleteConfirmation owner;
    /**
     * Raw list of path strings; each element is cast to String when read, and the same list goes
     * to the controller and to the cleanup in DeleteConfirmation.
     */
    final ArrayList paths;

    DeleteClickListener(DeleteConfirmation owner, ArrayList paths) {
        this.owner = owner;
        this.paths = paths;
    }

    @Override
    public void onClick(View view) {
        // An empty list does nothing at all, not even closing the confirmation dialog.
        if (this.paths.size() > 0) {
            try {
                PermissionChecker permissionChecker = new PermissionChecker(DeleteConfirmation.getActivity(this.owner));
                // Only the first entry is examined: its parent folder decides both the permission
                // result and the hidden-folder test for the whole list.
                File file = new File((String) this.paths.get(0));
                int checkPermission = permissionChecker.checkPermission(file.getParentFile(), DeleteConfirmation.getActivity(this.owner));
                // Result 2 only shows a toast and starts no deletion; 1 or 0 start it; any other
                // value skips both and just closes the dialog.
                if (checkPermission == 2) {
                    Toast.makeText(DeleteConfirmation.getActivity(this.owner), "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
                } else if (checkPermission == 1 || checkPermission == 0) {
                    ProgressDialog progressDialog = new ProgressDialog(DeleteConfirmation.getActivity(this.owner), "Deleting Files");
                    DeleteController deleteController = new DeleteController(DeleteConfirmation.getActivity(this.owner), this.paths);
                    // Handing over the task lets any dismissal of the progress dialog cancel the
                    // deletion.
                    progressDialog.setTask(deleteController.task);
                    // On Android 11+ files outside hidden folders are deleted through the hosting activity
                    if (!file.getParentFile().getName().startsWith(".") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Only these five activity types get a callback; for any other host
                        // neither progress route is wired, though the progress dialog is still
                        // shown.
                        if(DeleteConfirmation.getActivity(owner) instanceof GalleryMainActivity){
                            GalleryMainActivity galleryMainActivity = (GalleryMainActivity) DeleteConfirmation.getActivity(this.owner);
                            galleryMainActivity.setDeleteRequestCallback(new GalleryMainDeleteCallback(this));
                        }else if(DeleteConfirmation.getActivity(owner) instanceof AlbumImagesActivity){
                            AlbumImagesActivity albumImagesActivity = (AlbumImagesActivity) DeleteConfirmation.getActivity(this.owner);
                            albumImagesActivity.setMediaCallback(new AlbumImagesDeleteCallback(this));
                        }else if(DeleteConfirmation.getActivity(owner) instanceof MediaColorActivity){
                            MediaColorActivity mediaColorActivity = (MediaColorActivity) DeleteConfirmation.getActivity(this.owner);
                            mediaColorActivity.setMediaCallback(new MediaColorDeleteCallback(this));
                        }
                        else if(DeleteConfirmation.getActivity(owner) instanceof WhatsAppStatusActivity){
                            WhatsAppStatusActivity statusActivity = (WhatsAppStatusActivity) DeleteConfirmation.getActivity(this.owner);
                            statusActivity.setStatusCallback(new WhatsAppStatusDeleteCallback(this));
                        }
                        else if(DeleteConfirmation.getActivity(owner) instanceof MediaVaultActivity){
                            MediaVaultActivity mediaVaultActivity = (MediaVaultActivity) DeleteConfirmation.getActivity(this.owner);
                            mediaVaultActivity.setFileCallback(new MediaVaultDeleteCallback(this));
                        }
                    } else {
                        deleteController.setListener(new DeleteProgressCallback(this));
                    }
                    progressDialog.show();
                }
                // Reached after every result of the check; if anything above throws, the catch
                // below only logs and the confirmation stays open.
                DeleteConfirmation.getDialog(this.owner).dismiss();
            } catch (Exception e) {
                Log.d("DeleteConfirmation", "onDelete: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
