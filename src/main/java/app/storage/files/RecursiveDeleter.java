/*
 * Deletes a list of paths and reports progress to a listener, either by handing them to the
 * system's MediaStore delete confirmation or by deleting them on disk itself. deleteFiles picks
 * the route for the whole list. On the direct route, deleteRecursive deletes files and then
 * empties and deletes directories. removeFromMediaStore drops each deleted file's MediaStore rows
 * and app records and reports the running count. The counters total and deleted live on the
 * instance, and deleted is never reset, so a second deleteFiles call keeps counting from the
 * first.
 */
package app.storage.files;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

import app.util.MediaLoader;

import app.db.ActivityHelper;

class RecursiveDeleter {

    boolean stopped = false;
    AsyncTask task;
    /**
     * Set from the list size in deleteFiles and sent unchanged with every report.
     */
    int total = 0;
    /**
     * Counts deleted files only; it is raised just after removeFromMediaStore, so each report
     * carries the count before that file, e.g. the first file is reported with 0.
     */
    int deleted = 0;
    int processed = 0;
    ArrayList files;
    ArrayList uris;
    boolean running;
    private ActivityHelper activityHelper;
    private final StorageHelper helper;
    private final Context context;
    private DeleteController.DeleteListener listener;

    public RecursiveDeleter(DeleteController.DeleteListener listener, AsyncTask t, Context c){
        task = t;
        running = true;
        this.listener = listener;
        context = c;
        helper = new StorageHelper();
        files = new ArrayList<>();
        uris = new ArrayList<>();

    }

    private void notifyListener(File file, int total, int deletedCount, boolean deleteFinished) {
        if (listener != null)
            listener.onFileDeleted(file, total, deletedCount, deleteFinished);
    }
    /**
     * The status argument is passed on as the deleted count; every caller here passes deleted.
     */
    void reportFile(File file, int status){
        notifyListener(file,total,status,false);
    }
    /**
     * The report in the finally block is sent even when a lookup or delete throws.
     */
    public void removeFromMediaStore(final File file) {
        try {
            final ContentResolver resolver = AppController.getInstance().getApplicationContext().getContentResolver();
            try {
                AppController.removePathFromList(file.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                AppController.removePathFromRecords(file.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (Exception e) {
                canonicalPath = file.getAbsolutePath();
            }
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
            // A zero count means no row matched the canonical path, so the absolute path is tried,
            // but only when it differs, such as a path through a symbolic link.
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            reportFile(file,deleted);
        }
    }
    /**
     * Only files are counted in deleted, never directories, and only once they are gone from disk.
     * A path that does not exist falls to the last branch and is still deleted, removed from
     * MediaStore and counted.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.isFile()) {
            if (fileOrDirectory.delete()) {
                removeFromMediaStore(fileOrDirectory);
                deleted++;
            }
        } else if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            // list() is null for a directory that cannot be read, and then nothing here deletes
            // it.
            String[] aChildren = fileOrDirectory.list();
            if (aChildren != null && aChildren.length == 0) {
                fileOrDirectory.delete();
            } else if (aChildren != null && aChildren.length > 0) {
                for (int i = 0; i < aChildren.length; i++) {
                    // Child paths are rebuilt from the absolute parent path joined with a slash.
                    File f = new File(fileOrDirectory.getAbsolutePath() + "/" + aChildren[i]);
                    if (f.isDirectory()) {
                        deleteRecursive(f);
                    } else if (f.isFile()) {
                        if (f.delete()) {
                            removeFromMediaStore(f);
                            deleted++;
                        }
                    }
                    // Cancellation is checked after each child. Breaking early leaves children
                    // behind, so the directory delete below fails and the directory keeps its
                    // records.
                    if (task != null && task.isCancelled()) {
                        break;
                    }
                }
                // Once emptied, the directory itself is deleted too.
                fileOrDirectory.delete();
            }
        } else {
            // Reached for a path that does not exist or is neither a file nor a directory.
            try {
                fileOrDirectory.delete();
                removeFromMediaStore(fileOrDirectory);
                deleted++;
            } catch (Exception ignored) {

            }
        }

        // A path still on disk after the attempt keeps its records.
        if (fileOrDirectory.exists()) {
            return;
        }
        // Runs for every visited path that is gone, files and directories alike, after the
        // deletion attempt above.
        try {
            activityHelper = new ActivityHelper(context);
            activityHelper.open();
            activityHelper.removePath(fileOrDirectory.getAbsolutePath());
        } catch (Exception ex) {

            ex.printStackTrace();
        }finally {
            activityHelper.close();
        }
        try {
            AppController.removeFromLocked(fileOrDirectory.getPath());

        } catch (Exception ex) {
            Log.d("removeFromLocked", "Progress: "+ex.getMessage());
        }

    }

    /**
     * With useMediaStore false, every path is deleted directly.
     */
    public void deleteFiles(ArrayList files,Boolean useMediaStore) {
        try {
            this.total =  files.size();
        }catch (Exception e){
            e.printStackTrace();
        }


        boolean hasScopedPermission =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && MediaStore.canManageMedia(context);
        // The first path's parent decides the route for the whole list, so a non-empty list is
        // required.
        String mimePath = ((String) files.get(0));

        File ifile = new File(mimePath);
        File pfile = ifile.getParentFile();
        // On Android 11 and up, let the user confirm the deletion through MediaStore
        if (!pfile.getName().startsWith(".") && !(Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !useMediaStore)) {
            // This route deletes nothing itself and sends no reports.
            ArrayList<Uri> iurls = new ArrayList<>();

            for (int i = 0; i < files.size(); i++) {
                File file = new File(((String) files.get(i)));
                // getMediaId returns 0 when no row matches, and that id is still appended.
                long id = helper.getMediaId(file.getAbsolutePath(),context);
                    iurls.add(ContentUris.withAppendedId(MediaLoader.isVideoFile(file.getPath()) ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Images.Media.getContentUri("external"), id));

            }

            // The context must be an Activity here.
            helper.requestDelete((Activity) context, iurls);
            return;

        }

        // Delete files the old way
        for (int i = 0; i < files.size(); i++) {
            File file = new File(((String) files.get(i)));
            try {
                // An exception from one path stops the rest of the list, and cancellation is
                // checked after each path.
                deleteRecursive(file);
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("Delete", "Got exception checkout :- "+e.getMessage());

                break;
            }
            if (task != null && task.isCancelled()) {
                break;
            }

        }
    }

}
