/*
 * Copies or moves a list of files into one folder on an AsyncTask, reporting byte progress and
 * per-file state to an optional listener. Work starts inside the constructor, so a listener set
 * afterwards can miss the earliest events. Listener calls from the copy loop run on the background
 * thread; only the final completed event arrives on the main thread.
 */
package app.storage.files;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies or moves files into a folder on a background task started by the constructor.
 */
public class FileCopier {
    /**
     * 10 MiB; a file counts as large only when it is strictly longer than this.
     */
    private static final long LARGE_FILE = 10L * 1024 * 1024;

    private final Activity activity;
    /**
     * Volatile and read into a local before each use, so clearing it from another thread cannot
     * cause a call on null between the check and the call.
     */
    private volatile CopyListener callback;
    public CopyTask task;

    public interface CopyListener {
        void onProgress(File currentFile, File target, int currentItem, int totalItems, int currentPercent, int totalPercent, boolean isLarge);

        void onStateChanged(File current, File target, int totalItems, int processed, long totalSize, long copiedSize, boolean move, boolean completed);
    }

    public FileCopier(Activity activity, String destDir, ArrayList<String> paths, boolean move) {
        this.activity = activity;
        task = new CopyTask(new File(destDir), paths, move);
        task.execute();
    }

    public void setCallback(CopyListener callback) {
        this.callback = callback;
    }

    public class CopyTask extends AsyncTask<Void, Void, Void> {
        private final File destDir;
        private final ArrayList<String> paths;
        private final boolean move;
        private long totalSize;
        private long copiedSize;
        private int processed;

        CopyTask(File destDir, ArrayList<String> paths, boolean move) {
            this.destDir = destDir;
            this.paths = paths;
            this.move = move;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (String path : paths) {
                // Sizes are summed first so the overall percent has a fixed denominator; a missing
                // file adds 0.
                totalSize += new File(path).length();
            }
            for (int i = 0; i < paths.size() && !isCancelled(); i++) {
                File source = new File(paths.get(i));
                File target = new File(destDir, source.getName());
                CopyListener listener = callback;
                if (listener != null) {
                    listener.onStateChanged(source, target, paths.size(), processed, totalSize, copiedSize, move, false);
                }
                // A file copied onto itself is skipped, and so is a failed copy; neither counts as
                // processed, and neither deletes the source.
                if (target.getAbsolutePath().equals(source.getAbsolutePath()) || !copy(source, target, i)) {
                    continue;
                }
                if (move) {
                    // The source is removed only after its copy returned true.
                    FileUtils.deleteFile(source, activity);
                    FileUtils.deleteFromMediaStore(activity.getContentResolver(), source, activity);
                }
                // Asks the media scanner to index the new file.
                MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
                processed++;
            }
            return null;
        }

        private boolean copy(File source, File target, int index) {
            // For a target that FileUtils reports as not writable, the copy is delegated and no
            // progress events fire; the full source length is added even if that copy fails.
            if (!FileUtils.isWritable(target)) {
                boolean copied = FileUtils.copyFile(source, target, activity);
                copiedSize += source.length();
                return copied;
            }
            long length = source.length();
            // done counts bytes for this file only, while copiedSize keeps growing across files.
            long done = 0;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        out.close();
                        // A cancel in the middle of a file drops the partial target.
                        target.delete();
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    copiedSize += read;
                    CopyListener listener = callback;
                    if (listener != null) {
                        listener.onProgress(source, target, index, paths.size(), percent(done, length), percent(copiedSize, totalSize), length > LARGE_FILE);
                    }
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                target.delete();
                return false;
            }
        }

        private int percent(long part, long whole) {
            // A zero total reports 100; otherwise, for example, 5 MiB of 20 MiB gives 25, with the
            // product computed in long before the cast.
            return whole <= 0 ? 100 : (int) (part * 100 / whole);
        }

        /**
         * AsyncTask skips this after a cancel, so a cancelled task sends no completed event.
         */
        @Override
        protected void onPostExecute(Void result) {
            CopyListener listener = callback;
            if (listener != null) {
                listener.onStateChanged(null, null, paths.size(), processed, totalSize, copiedSize, move, true);
            }
        }
    }
}
