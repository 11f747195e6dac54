/*
 * Asks for a new album name in a MaterialDialog and, when requested, puts a placeholder image
 * copied from a raw resource into the new folder. showCreateDialog keeps its builder in a field
 * and hands the confirm button to CreateAlbumListener. The package helpers getBuilder and
 * createFolder let the notifier classes reach that builder and the image copy. After copying, the
 * file goes to the media scanner, and AlbumsFragment's handler is notified on the UI thread.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivazo.photography.photogalleryhd.gallery.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.gallery.albums.AlbumsFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.callbacks.MediaSelectionCallback;

public class NewAlbumDialog {
    private MaterialDialog.Builder builder;
    Context context;


    public NewAlbumDialog(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity, because the scan callback casts it to post back to the UI
     * thread.
     */
    private void copyPlaceholderImage(final String path) {
        try {
            InputStream inputStream = context.getResources().openRawResource(2131820570);
            FileOutputStream outputStream = new FileOutputStream(path);
            byte[] buffer = new byte[1024]; // 1KB buffer
            try {
                int bytesRead;
                // read returns -1 at the end of the stream, which ends the loop, and each chunk of
                // up to 1024 bytes is written as it is read.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                inputStream.close();
                outputStream.close();
                // The scan starts only after both streams are closed. If the output file can't be
                // opened, both the copy and the scan are skipped and only a stack trace is
                // printed.
                MediaScannerConnection.scanFile(context, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlbumsFragment.uiHandler.sendEmptyMessage(1001);
                                    }
                                });
                            }
                        });
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showCreateDialog(boolean copyPlaceholder, final String destination, final MediaSelectionCallback callback) {
        View dialogLayout = LayoutInflater.from(this.context).inflate(2131492935, null, false);
        this.builder = new MaterialDialog.Builder(this.context);
        // Because it is not cancelable, the name dialog stays up until one of its two buttons is
        // used.
        this.builder.cancelable(false);
        ((TextView) dialogLayout.findViewById(R.id.path)).setText(destination);
        EditText nameBox = (EditText) dialogLayout.findViewById(R.id.input_text);
        this.builder.customView(dialogLayout, false).positiveText(2131886430).positiveColor(ContextCompat.getColor(context, 2131099705)).negativeText(2131886140).negativeColor(ContextCompat.getColor(context, 2131100470)).onPositive(new CreateAlbumListener(this, nameBox, destination, callback, copyPlaceholder)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        this.builder.show();
    }

    static MaterialDialog.Builder getBuilder(NewAlbumDialog albumDialog) {
        return albumDialog.builder;
    }

    /**
     * Despite its name, this only copies the placeholder image to path, so the folder must already
     * exist.
     */
    static void createFolder(NewAlbumDialog albumDialog, String path) {

        albumDialog.copyPlaceholderImage(path);

    }
}
