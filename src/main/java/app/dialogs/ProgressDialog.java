/*
 * Non-cancelable dialog that shows the name and count of the file being deleted, with an
 * indeterminate progress bar. Creating one makes its listener the shared progress listener in
 * DeleteConfirmation, and every update is moved onto the UI thread of the activity. The finishing
 * event dismisses the dialog. Any dismissal, whether by the cancel button or on finish, cancels
 * the task given through setTask.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivazo.photography.photogalleryhd.gallery.R;

import java.io.File;

import app.storage.files.DeleteController;

public class ProgressDialog {
    TextView titleView;
    TextView fileNameView;
    TextView subtitleView;
    TextView cancelButton;
    TextView countView;
    private ProgressBar progressBar;
    private Activity activity;
    private DeleteController.DeleteTask task;
    private Dialog dialog;
    /**
     * Fallback only; the constructor replaces it with the media_items string resource.
     */
    String itemLabel = "Files";

    public ProgressDialog(Activity activity, String title) {
        this.activity = activity;
        this.itemLabel = activity.getString(R.string.media_items);
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.progress_view);
        this.dialog.setTitle(title);
        // Back presses and outside touches cannot close it; only the cancel button or the
        // finishing event do.
        this.dialog.setCancelable(false);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // The progressListener field initializer has already run before this constructor body, so
        // a non-null listener is registered here.
        DeleteConfirmation.setProgressListener(this.progressListener);
        bindViews();
    }

    DeleteConfirmation.ProgressListener progressListener = new DeleteConfirmation.ProgressListener() {
        @Override
        public void onProgress(final File currentFile, final int total, final int position, final boolean isFinished) {
            ProgressDialog.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The finishing event only closes the dialog and leaves the texts as they
                    // were.
                    if (isFinished) {
                        ProgressDialog.this.dismiss();
                        return;
                    }
                    if (currentFile != null) {
                        ProgressDialog.this.fileNameView.setText(currentFile.getName());
                        // Position is zero-based: position 2 with total 5 shows 3/5 followed by
                        // the item label.
                        ProgressDialog.this.countView.setText(position + 1 + "/" + total + " " + itemLabel);
                    }
                }
            });
        }
    };

    private void bindViews() {
        this.titleView = (TextView) this.dialog.findViewById(R.id.title);
        this.titleView.setText(this.activity.getString(R.string.delete));
        this.fileNameView = (TextView) this.dialog.findViewById(R.id.item_name);
        this.subtitleView = (TextView) this.dialog.findViewById(R.id.subTitle);
        this.countView = (TextView) this.dialog.findViewById(R.id.count);
        this.progressBar = (ProgressBar) this.dialog.findViewById(R.id.progress);
        // The bar shows no fraction, so the count text is the only numeric progress.
        this.progressBar.setIndeterminate(true);
        this.cancelButton = (TextView) this.dialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialog.this.dismiss();
            }
        });
        // Fires on every dismissal, including the one on the finishing event, so cancel(true) is
        // called even after a completed run.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (ProgressDialog.this.task != null) {
                    ProgressDialog.this.task.cancel(true);
                }
            }
        });
    }

    public void dismiss() {
        // Skips dismissing when the activity is finishing or the dialog is not showing, so repeat
        // calls do nothing.
        if (!this.activity.isFinishing() && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void setTask(DeleteController.DeleteTask deleteTask) {
        this.task = deleteTask;
    }

    public void show() {
        if (!this.activity.isFinishing() && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
