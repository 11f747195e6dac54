/*
 * Storage helpers for folder size, writability checks that answer 1 or 0, MediaStore id lookup,
 * renaming within a folder, and asking the user to confirm MediaStore deletions.
 */
package app.storage.files;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class StorageHelper {
    String status = "Calculating";
    int fileCount = 0;
    int folderCount = 0;
    int[] counts = new int[2];

    /**
     * Sums file lengths recursively. A null listing, as for a plain file or an unreadable folder,
     * throws inside the try, so that level contributes only what was summed before it.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        try {
            for (File child : f.listFiles()) {
                if (child.isFile())
                    size += child.length();
                else
                    size += getFolderSize(child);
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Answers 1 for writable and 0 otherwise, and 0 for a null path. From Android 13 only
     * File.canWrite decides.
     */
    public int isWritablePath(String p, Context context) {

        if (p == null) {
            return 0;
        }
        File FilePath = new File(p);
        // check if we have permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (FilePath.canWrite())
                return 1;
            else
                return 0;
        }
        // On an external root the path must be an existing directory writable directly or through
        // the document tree. Elsewhere a DummyFile child is probed, and isWritable deletes that
        // child again if the probe created it.
        if (FileUtils.isOnExternalStorage(FilePath, context)) {
            // try with documentfile
            if (FilePath.exists() && FilePath.isDirectory() && FileUtils.canWriteDirectory(FilePath, context)) return 1;
            else return 0;
        } else {
            // only check if file can write with file util
            File file = new File(FilePath, "DummyFile");
            if (FileUtils.isWritable(file))
                return 1;
            return 0;
        }
    }
    public long getMediaId(String filePath,Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = {MediaStore.Files.FileColumns._ID};
        Cursor cur = cr.query(uri, projection,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath}, null);
        // Stays 0 when no row matches, and with several matching rows the last one wins.
        long id = 0;
        if (cur != null) {
            while (cur.moveToNext()) {
                id = Long.parseLong(cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns._ID)));
            }
            cur.close();
        }
        return id;
    }
    public boolean renameInPlace(File oldFile, String newName, boolean checkPermissions) {
        String newFile = oldFile.getParent() + "/" + newName;
        // When the parent is not writable and checkPermissions is true, the answer is true
        // although nothing was renamed.
        if (oldFile.getParentFile().canWrite())
            return oldFile.renameTo(new File(newFile));
        else if (checkPermissions)
            return true;
        return false;
    }

    /**
     * Asks the user to confirm the deletion of the given {@link MediaStore} items.
     */
    public void requestDelete(Activity activity, ArrayList uris) {
        PendingIntent pi;
        // The confirmation result comes back to the activity's onActivityResult under request code
        // 1110.
        pi = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
        try {
            activity.startIntentSenderForResult(pi.getIntentSender(), 1110, null, 0, 2, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }
}
