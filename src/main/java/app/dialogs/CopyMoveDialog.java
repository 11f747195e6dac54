/*
 * Copies or moves a list of file paths into a folder and shows the progress in a non-cancelable
 * dialog. pickAlbum opens AlbumPickerDialog and turns the chosen album into a destination folder.
 * copyOrMove then checks access, and for moves on Android R and later it may first ask the media
 * store for write access. performCopy hands the work to FileCopier and relays its reports into the
 * shared callback field, which updates the views on the UI thread. On completion the caller's
 * OperationCallback runs and the dialog closes, and any dismissal also cancels the registered copy
 * task.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AlbumImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.MediaColorActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.MediaVaultActivity;

import java.io.File;
import java.util.ArrayList;

import app.adapter.AlbumAdapter;
import app.storage.files.FileCopier;
import app.storage.files.PermissionChecker;
import app.storage.files.StorageHelper;
import app.util.MediaLoader;

import app.model.AlbumItem;

import app.callbacks.CopyProgressCallback;
import app.callbacks.DocumentPickerCallback;
import app.callbacks.OperationCallback;

public class CopyMoveDialog {
    TextView albumNameView;
    private Activity activity;
    private final StorageHelper copier;
    TextView cancelButton;

    TextView fileNameView;
    private Dialog dialog;
    String itemsLabel = "Files";
    /**
     * Holds the task of the running FileCopier, set by performCopy; the dismiss listener calls
     * cancel on it, so closing the dialog requests its cancellation.
     */
    private FileCopier.CopyTask listener = null;
    private AsyncTask copyTask;
    TextView progressText;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Shared progress sink: each method posts its view changes through runOnUiThread, so reports
     * may arrive from a background thread.
     */
    CopyProgressCallback callback = new CopyProgressCallback() {
        @Override
        public void onProgress(File currentFile, File target, int currentItem, int totalItems, int currentProgress, int totalProgress, boolean isLarge) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileNameView.setText(currentFile.getName());
                    // Shows a 1-based count: currentItem 0 with totalItems 5 reads "1/5" followed
                    // by the items label.
                    progressText.setText((currentItem + 1) + "/" + totalItems +
                            " " + itemsLabel);
                    // totalProgress becomes the bar value directly; performCopy logs the same
                    // argument as a value out of 100.
                    progressBar.setProgress(totalProgress);
                }
            });
        }

        @Override
        public void onStateChanged(File current, File target, int
                totalItems, int proccessed, final long totalSize, final long copiedSize, final boolean move, final boolean completed) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On completion the bar is forced to 100. A long toast is built from a format
                    // string whose argument is one of two other strings, chosen by move.
                    if (completed) {
                        progressBar.setProgress(100);
                        String msgStatic = activity.getString(2131886175);
                        final String modeStr = activity.getString(2131886338);
                        Toast.makeText(activity, activity.getString(2131886433, move ?
                                        modeStr : msgStatic), Toast.LENGTH_LONG).show();
                    } else if (current != null && target != null) {
                        // Otherwise, whenever both a current and a target file are reported, the
                        // bar restarts at 0.
                        progressBar.setProgress(0);
                    }
                }
            });
        }
    };

    /**
     * Because the dialog is not cancelable, Back and outside taps do nothing, and it closes only
     * through the cancel button or dismiss. itemsLabel is replaced here by a resource string, so
     * the default Files holds only until construction.
     */
    public CopyMoveDialog(Activity activity, String title) {
        this.activity = activity;
        this.itemsLabel = activity.getString(2131886232);
        this.copier = new StorageHelper();
        this.dialog = new Dialog(activity);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(2131492934);
        this.dialog.setTitle(title);
        this.dialog.setCancelable(false);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.getWindow().getAttributes().windowAnimations = 2131952836;
        this.initViews();
        // titleView exists only after initViews has looked it up, so the title is set afterwards.
        this.titleView.setText(title);
    }

    /**
     * Builds a FileCopier for the destination path and items and wires it to this dialog. The
     * copier's task is registered first so that a dismissal can cancel it, and its reports are
     * forwarded to getCallback(). The local copier shadows the StorageHelper field of the same
     * name.
     */
    private void performCopy(String path, ArrayList items, boolean move, OperationCallback onComplete) {
        final CopyProgressCallback progress = getCallback();
        FileCopier copier = new FileCopier(activity, path, items, move);
        setListener(copier.task);
        copier.setCallback(new FileCopier.CopyListener() {

            @Override
            public void onProgress(File currentFile, File target, int totalItems, int currentItem,
                                   int currentSize, int totalSize, boolean isLarge) {
                Log.d("CopyDialog", "Progress: " + totalSize + " / 100");
                if (progress != null) {
                    progress.onProgress(currentFile, target, totalItems, currentItem, currentSize, totalSize, isLarge);
                }
            }

            @Override
            public void onStateChanged(File current, File target, int totalItems, int proccessed, long totalSize, long copiedSize, boolean move, boolean completed) {
                Log.d("CopyDialog", "Progress: CurrentFile : " + current + "\n Targeted : " + target + "\n Progress : " + proccessed + "/" + totalItems + "\n Move : " + move + "\n Completed : " + completed);
                if (progress != null) {
                    progress.onStateChanged(current, target, totalItems, proccessed, totalSize, copiedSize, move, completed);
                }
                // The caller's callback runs before the dialog closes; dismiss then fires the
                // dismiss listener, which cancels the task.
                if (completed) {
                    onComplete.onComplete();
                    dismiss();
                }
            }
        });
    }

    private void initViews() {
        this.titleView = (TextView) this.dialog.findViewById(R.id.dialogTitle);
        this.fileNameView = (TextView) this.dialog.findViewById(R.id.text1);
        this.albumNameView = (TextView) this.dialog.findViewById(R.id.text2);
        this.progressText = (TextView) this.dialog.findViewById(R.id.text3);
        this.progressBar = (ProgressBar) this.dialog.findViewById(R.id.operationProgress);
        this.cancelButton = (TextView) this.dialog.findViewById(R.id.dialogCancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Every way the dialog closes, including the dismiss after completion, passes through this
        // listener. It cancels each task that is set, with interruption allowed.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.cancel(true);
                }
                if (copyTask != null) {
                    copyTask.cancel(true);
                }
            }
        });
    }

    /**
     * Opens the album picker and starts a copy or move once the user picks a destination. Position
     * -2 means a folder just created through the picker, and that folder is the destination
     * itself. Any other position names an album, and the destination is the parent directory of
     * that album's stored path. The picker closes after every pick, whether or not the write check
     * passed.
     */
    public void pickAlbum(final ArrayList items, final boolean move, final OperationCallback onComplete) {
        AlbumPickerDialog dialog = new AlbumPickerDialog(activity, move);
        dialog.setListener(new AlbumAdapter.AlbumClickListener() {
            public void onAlbumClick(int userPosition, String name) {
                File file = new File(name);
                // The write check is on the parent of the picked path, from Android R on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || file.getParentFile().canWrite()) {
                    if (userPosition == -2) {
                        copyOrMove(name, items, move, onComplete);
                    } else {
                        // For an item path of /storage/Pictures/Trip, getParent gives
                        // /storage/Pictures as the destination.
                        File newfile = new File(((AlbumItem) dialog.albums.get(userPosition)).getPath());
                        Log.d("CopyDialog", "onAlbumClick: " + newfile.getParent() + " - " + ((AlbumItem) dialog.albums.get(userPosition)).getName());
                        copyOrMove(newfile.getParent(), items, move, onComplete);
                    }
                } else {
                    Toast.makeText(activity, "Unable to copy items to this folder", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            @Override
            public void onAlbumLongClick(int position) {

            }
        });
        dialog.show();
    }

    /**
     * Does nothing when the activity is finishing or the dialog isn't showing, so a second call
     * after completion or cancel has no effect.
     */
    public void dismiss() {
        if (!activity.isFinishing() && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Checks access to the destination with PermissionChecker. Result 2 only shows a toast, 0 or 1
     * continues, and any other value does nothing at all, not even showing the dialog. Before
     * Android R, and for copies on any version, the work starts at once. A move on R and later
     * first tests a source folder, then asks the media store for write access to items the app
     * can't yet write, and copies once the hosting activity reports back.
     */
    public void copyOrMove(final String path, final ArrayList items, final boolean move, final OperationCallback onComplete) {
        PermissionChecker checker = new PermissionChecker(activity);
        int accessOf = checker.checkPermission(new File(path), activity);

        if (accessOf == 2) {
            Toast.makeText(activity, "Please give a permission for file operation", Toast.LENGTH_SHORT).show();
        } else if (accessOf == 1 || accessOf == 0) {
            Log.d("CopyDialog", "CopyMove: " + path);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                performCopy(path, items, move, onComplete);
            } else if (move) {

                File oldFile = new File((String) items.get(0));
                // Only the parent folder of the first item is tested.
                if (oldFile.getParentFile().canWrite()) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        File file = new File((String) items.get(i));
                        long id = copier.getMediaId(file.getAbsolutePath(), activity);
                        // Every item is looked up as an image or a video on the external volume, using the id
                        // returned by getMediaId.
                        Uri uri = ContentUris.withAppendedId(MediaLoader.isVideoFile(file.getPath()) ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Images.Media.getContentUri("external"), id);
                        // Outside a binder call, getCallingPid and getCallingUid return this
                        // process's own ids, so this checks whether the app itself already holds
                        // write access to the item.
                        if (activity.checkUriPermission(uri, android.os.Binder.getCallingPid(), Binder.getCallingUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                            uris.add(uri);
                        }
                    }

                    try {
                        Log.d("CopyDialog", "CopyMove: " + uris.size() + "\n" + uris.toArray().toString());
                        // If any item lacks access, one createWriteRequest covers all of them and
                        // is launched with request code 1111, and the hosting activity receives
                        // the result. If none lack access, the copy starts right away.
                        if (uris.size() > 0) {
                            PendingIntent intent = MediaStore.createWriteRequest(activity.getContentResolver(), uris);
                            activity.startIntentSenderForResult(intent.getIntentSender(), 1111, null, 0, 0, 0);
                        } else {
                            performCopy(path, items, move, onComplete);
                        }

                        // Once write access has been granted, the activity reports back and the copy starts
                        if (activity instanceof GalleryMainActivity) {
                            ((GalleryMainActivity) activity).setWriteRequestCallback(new DocumentPickerCallback() {
                                // The callback ignores its arguments and reruns performCopy with
                                // the values captured here. It is registered even when the copy
                                // already started above, and an activity not of these five types
                                // gets no callback.
                                public void onPicked(File file, File targetFile, int totalItems, int processed, long totalSize, long bytesCopied, boolean moved, boolean completed) {
                                    performCopy(path, items, move, onComplete);
                                }
                            });
                        } else if (activity instanceof AlbumImagesActivity) {
                            ((AlbumImagesActivity) activity).setFileCallback(new DocumentPickerCallback() {
                                public void onPicked(File file, File targetFile, int totalItems, int processed, long totalSize, long bytesCopied, boolean moved, boolean completed) {
                                    performCopy(path, items, move, onComplete);
                                }
                            });
                        } else if (activity instanceof MediaColorActivity) {
                            ((MediaColorActivity) activity).setPickerCallback(new DocumentPickerCallback() {
                                public void onPicked(File file, File targetFile, int totalItems, int processed, long totalSize, long bytesCopied, boolean moved, boolean completed) {
                                    performCopy(path, items, move, onComplete);
                                }
                            });
                        } else if (activity instanceof WhatsAppStatusActivity) {
                            ((WhatsAppStatusActivity) activity).setPreviewCallback(new DocumentPickerCallback() {
                                public void onPicked(File file, File targetFile, int totalItems, int processed, long totalSize, long bytesCopied, boolean moved, boolean completed) {
                                    performCopy(path, items, move, onComplete);
                                }
                            });
                        } else if (activity instanceof MediaVaultActivity) {
                            ((MediaVaultActivity) activity).setFileCallback(new DocumentPickerCallback() {
                                public void onPicked(File file, File targetFile, int totalItems, int processed, long totalSize, long bytesCopied, boolean moved, boolean completed) {
                                    performCopy(path, items, move, onComplete);
                                }
                            });
                        }
                    } catch (IntentSender.SendIntentException e) {
                        // If the request can't be sent, the copy is tried anyway.
                        e.printStackTrace();
                        performCopy(path, items, move, onComplete);
                    }

                } else {
                    Toast.makeText(activity, "Unable to copy items to this folder", Toast.LENGTH_SHORT).show();
                    // Returning here skips show2, so no progress dialog appears.
                    return;
                }
            } else {
                // Copies on Android R and later skip the media store write request.
                performCopy(path, items, move, onComplete);
            }
            // Runs for every 0 or 1 result but the unwritable-folder toast, including while
            // waiting for the user's answer.
            show2();
        }

    }

    public void setListener(FileCopier.CopyTask listener) {
        this.listener = listener;
    }

    /**
     * Returns the shared callback field, which performCopy forwards copier reports to.
     */
    public CopyProgressCallback getCallback() {
        return callback;
    }

    /**
     * Opens the progress dialog only if the activity isn't finishing and it isn't already showing,
     * so repeated calls open it once.
     */
    public void show2() {

        if (!activity.isFinishing() && !this.dialog.isShowing()) {
            this.dialog.show();
        }
    }
}
