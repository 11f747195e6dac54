package app.storage.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decides whether a folder can be written before a file operation, and creates album folders.
 */
public class PermissionChecker {
    private final Context context;

    public interface FolderCallback {
        void onFolderCreated(File folder, boolean created);

        void onFolderExists(File folder);

        void onFolderFailed(File folder);
    }

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 1: writable, 0: not writable here but the operation may go on (MediaStore asks the user),
     * 2: on a secondary volume without access; the tree picker is started with request code 3.
     */
    public int checkPermission(File dir, Activity activity) {
        if (new StorageHelper().isWritablePath(dir.getAbsolutePath(), context) == 1) {
            return 1;
        }
        if (FileUtils.isOnExternalStorage(dir, context)) {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
            return 2;
        }
        return 0;
    }

    public void createFolder(final File folder, final FolderCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (folder.exists()) {
                    callback.onFolderExists(folder);
                } else if (FileUtils.createDirectory(folder, context)) {
                    callback.onFolderCreated(folder, true);
                } else {
                    callback.onFolderFailed(folder);
                }
            }
        });
    }
}
