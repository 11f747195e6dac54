/*
 * Shows a yes/no confirmation for deleting a list of paths. As deletion progress arrives, it
 * forwards each event to a shared progress listener. Once finished, it clears the deleted paths
 * from the database and from the locked, recent and favourite lists kept by AppController. The
 * static progressListener is shared by all instances and set by whichever ProgressDialog was
 * constructed last, while the package-level static accessors let the click listener and the
 * progress callbacks reach an instance's activity, dialog and dismiss listener. Cleanup runs on a
 * worker thread, and the dismiss listener is then called on the main thread.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

import app.db.ActivityHelper;

public class DeleteConfirmation {
    /**
     * Static, so progress for any deletion goes to the listener registered most recently; null
     * means progress is not reported.
     */
    private static ProgressListener progressListener;
    private Activity activity;
    /**
     * Null until showConfirmation runs; each call replaces it with a new dialog.
     */
    private Dialog dialog;
    private DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public DeleteConfirmation(Activity activity) {
        this.activity = activity;
    }

    static Activity getActivity(DeleteConfirmation deleteConfirmation) {
        return deleteConfirmation.activity;
    }

    static DismissListener getDismissListener(DeleteConfirmation deleteConfirmation) {
        return deleteConfirmation.dismissListener;
    }

    static Dialog getDialog(DeleteConfirmation deleteConfirmation) {
        return deleteConfirmation.dialog;
    }

    /**
     * Entry point for the per-activity callbacks, which call it for every progress event they
     * receive.
     */
    static void startDeletion(DeleteConfirmation deleteConfirmation, ArrayList<String> imagePathList, File imageFile, int total, int position, boolean isFinished) {
        deleteConfirmation.deleteFiles(imagePathList, imageFile, total, position, isFinished);
    }

    static ProgressListener getProgressListener() {
        return progressListener;
    }

    public interface ProgressListener {
        void onProgress(File currentFile, int total, int index, boolean isFinished);
    }

    private void deleteFiles(ArrayList<String> imagePathList, File imageFile, int total, int position, boolean isFinished) {
        if (progressListener != null) {
            progressListener.onProgress(imageFile, total, position, isFinished);
        }

        // A new single-thread executor is made on every call, so each progress event uses its own
        // thread even when nothing is finished.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

        // Clean up the stored records off the main thread, then notify the dismiss listener on it
        executor.execute(() -> {
            ActivityHelper activityHelper = null;
            // Cleanup runs only on the finishing event, and then over the whole path list rather
            // than just the reported file.
            if (isFinished) {
                for (int i = 0; i < imagePathList.size(); i++) {
                    File file = new File(imagePathList.get(i));
                    // Each store is cleaned in its own try block, so a failure in one still lets
                    // the others and the remaining paths be processed.
                    try {
                        activityHelper = new ActivityHelper(activity);
                        activityHelper.open();
                        activityHelper.removePath(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        activityHelper.close();
                    }
                    try {
                        AppController.removeFromLocked(file.getPath());
                    } catch (Exception e) {
                        Log.d("removeFromLocked", "Progress: " + e.getMessage());
                    }
                    try {
                        AppController.removeRecentImage(file.getPath());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        AppController.removeFavImage(file.getPath());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Posted to the main looper so the dismiss listener runs on the UI thread; it fires
            // only after the loop above has completed.
            handler.post(() -> {
                if (isFinished) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        });
        // The thread ends once the cleanup above has run.
        executor.shutdown();
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so no dialog appears.
     */
    public void showConfirmation(final ArrayList<String> imagePathList) {
        try {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_delete_confirmation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.show();
            TextView noButton = (TextView) dialog.findViewById(R.id.no);
            TextView okButton = (TextView) dialog.findViewById(R.id.ok);
            // OK gets the listener that performs the deletion with this very list; No only closes
            // the dialog.
            okButton.setOnClickListener(new DeleteClickListener(this, imagePathList));
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

}
