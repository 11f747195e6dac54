package app.storage.files;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Static file helpers that fall back to the Storage Access Framework, through the tree URI held by
 * AppController, when direct file access fails.
 */
public abstract  class FileUtils {
    private static final String TAG = "AmazeFileUtils";


    /**
     * Copy a file. The target file may even be on external SD card.
     *
     * @param source The source file
     * @param target The target file
     * @return true if the copying was successful.
     */
    @SuppressWarnings("null")
    public static boolean copyFile(final File source, final File target, Context context) {
        // Streams and channels may be opened in any combination, so each is closed separately in
        // the finally block.
        FileInputStream inStream = null;
        OutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inStream = new FileInputStream(source);
            // First try the normal way
            if (isWritable(target)) {
                // standard way
                FileOutputStream fileOutStream = new FileOutputStream(target);
                outStream = fileOutStream;
                inChannel = inStream.getChannel();
                outChannel = fileOutStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } else {
                    // Storage Access Framework
                    DocumentFile targetDocument = getDocumentFile(target, false, context);
                    // getDocumentFile creates the target when it is missing. A null document
                    // throws here, and the catch turns that into false.
                    outStream = context.getContentResolver().openOutputStream(targetDocument.getUri());

                if(outStream!=null) {
                    // Write through the output stream of the document.
                    byte[] buffer = new byte[16384];
                    int bytesRead;
                    while ((bytesRead = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, bytesRead);
                    }
                }
            }
            // A null output stream means nothing was written.
            return outStream != null;
        }  catch (Exception e) {
            Log.e(TAG,
                    "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        } finally {
            // Each close is guarded on its own, so a null or failing one does not skip the rest.
            try {inStream.close();} catch (Exception ignored) {}
            try {outStream.close();} catch (Exception ignored) {}
            try {inChannel.close();} catch (Exception ignored) {}
            try {outChannel.close();} catch (Exception ignored) {}

        }
    }
    /**
     * A null file counts as deleted. Success means either the recursive delete or a direct delete
     * returned true. Otherwise SAF is tried on external volumes, and the final answer is whether
     * the file is gone.
     */
    public static final boolean deleteFile(final File file,Context context) {
        // First try the normal deletion.
        if (file == null)
            return true;

        boolean fileDelete = deleteRecursively(file,context);
        if (file.delete() || fileDelete)
            return true;

        if (isOnExternalStorage(file,context)) {
            // Try with Storage Access Framework.
            DocumentFile document = getDocumentFile(file, false,context);
            // getDocumentFile creates any entry it cannot find, so a path absent from the tree is
            // created and then deleted here. Without a granted tree there is no document.
            return document != null && document.delete();
        }

        return !file.exists();
    }
    /**
     * Tries the canonical path first. The absolute path is a second attempt only when nothing
     * matched and the two strings differ.
     */
    public static void deleteFromMediaStore(final ContentResolver resolver, final File file,Context context) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }
    /**
     * Children go first because File.delete removes only empty directories. A child's failure is
     * not returned, but it makes the parent's delete fail.
     */
    public static final boolean deleteRecursively(final File fileOrDirectory,Context context) {
        if (fileOrDirectory == null)
            return false;

        if (fileOrDirectory.isDirectory()) {

            // listFiles is null for a directory that cannot be read.
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File childFile : children)
                    deleteRecursively(childFile,context);

            if (!fileOrDirectory.delete())
                return false;
        } else {
            if (!fileOrDirectory.delete())
                return false;
        }
        return true;
    }
    /**
     * Get a DocumentFile corresponding to the given file (for writing on ExtSdCard). If
     * the file is not existing, it is created.
     *
     * @param file        The file.
     * @param isDirectory Flag indicating if the file should be a directory.
     * @param context     The context used to resolve the document tree.
     *
     * @return The DocumentFile
     */
    public static DocumentFile getDocumentFile(final File file, final boolean isDirectory, Context context) {
        // Check the file
        String baseFolder = getStorageRoot(file,context);

        if (baseFolder == null) {
            return null;
        }

        // relativePath drops the root and one separator. With root "/mnt/ext" and file
        // "/mnt/ext/DCIM/a.jpg" it is "DCIM/a.jpg", which gives the segments "DCIM" and "a.jpg".
        String relativePath = null;
        boolean originalDirectory = false;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            originalDirectory = true;
        }

        // Get URI
        Uri document = null;
        // The tree URI is treated as the document for baseFolder, and segments are walked down
        // from it.
        String treeUri = AppController.getTreeUri();

        if (treeUri != null){
            document = Uri.parse(treeUri);
        }

        if (document == null) {
            return null;
        }

        // Get root document
        DocumentFile treeFile = DocumentFile.fromTreeUri(context, document);
        if (originalDirectory)
            return treeFile;

        // Split remaining segments
        String[] segments = relativePath.split("\\/");
        DocumentFile foundFile;

        // Find the desired segment
        for (int i = 0; i < segments.length; i++) {
            // Each step descends one level from the previous document.
            DocumentFile nextFile = treeFile.findFile(segments[i]);
            foundFile = nextFile;

            if (foundFile == null) {
                // Create the directory or file is missing
                if (i < segments.length - 1 || isDirectory) {
                    // Every segment but the last becomes a directory. The last becomes a file of
                    // MIME type "image" unless isDirectory is set.
                    foundFile = treeFile.createDirectory(segments[i]);
                } else {
                    foundFile = treeFile.createFile("image", segments[i]);

                }
            }
            treeFile = foundFile;
        }
        return treeFile;
    }

    /**
     * Get the external storage root that contains the given file.
     *
     * @param file The desired file.
     * @return The path to the root of the volume, or null if the file is on none of them.
     */
    public static String getStorageRoot(final File file, Context context) {
        // check all roots
        for (final String extStorage : getExternalRoots(context)) {
            // The first root that prefixes the canonical path wins. An IOException ends the search
            // with null instead of trying the other roots.
            try {
                if (file.getCanonicalPath().startsWith(extStorage))
                    return extStorage;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Get a list of external SD card paths.
     *
     * @return A list of external SD card paths.
     */
    public static String[] getExternalRoots(final Context context) {

        // Each root is what precedes "/Android/data" in an app-specific dir.
        // "/storage/X/Android/data/pkg/files/external" gives "/storage/X".
        final List<String> returnValue = new ArrayList<>();
        for (final File file : ContextCompat.getExternalFilesDirs(context, "external")) {
            if (file == null)
                continue;
            // avoid the sd internal folder
            if (file.equals(context.getExternalFilesDir("external")))
                continue;
            // The primary volume's dir was skipped above, so only secondary volumes remain.
            final int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.w("FileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
            } else {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // keep non-canonicalized path
                }
                returnValue.add(path);
            }
        }
        // Ensures the returned array is never empty.
        if (returnValue.isEmpty()) {
            // Fallback, if external files dir have not been accessible, use hard coded path
            returnValue.add("/storage/sdcard1");
        }
        return returnValue.toArray(new String[returnValue.size()]);
    }
    /**
     * Get the MIME data type of a file, as guessed from the document's file extension as it would
     * have been served by a webserver.
     *
     * @param url the String file name or URL to look up
     * @return the guessed MIME type, or <code>null</code> if no extension was found
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Delegates to {@link #getStorageRoot(File, Context)}
     *
     * @param file The file.
     * @return true if on external storage.
     */
    public static boolean isOnExternalStorage(final File file,Context context) {
        // Any path under a secondary volume root counts, including paths whose canonical form
        // cannot be read as on no volume.
        return getStorageRoot(file,context) != null;
    }
    /**
     * Checks whether {@code file} can be written to directly. A file that is created by this check
     * is deleted again.
     *
     * @return whether {@code file} is <em>writable</em>
     */
    public static final boolean isWritable(File file) {
        // Opens in append mode so existing content is not truncated. A file created by the open is
        // removed again before returning.
        if (file == null)
            return false;
        try {
            boolean isExisting = file.exists();

            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                return false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                }
                catch (IOException e) {
                }
            }
            boolean result = file.canWrite();

            // Ensure that the created file from above is deleted again.
            if (!isExisting)
                file.delete();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Checks whether {@code file} is an existing directory that can be written to, either directly
     * or through the Storage Access Framework, by creating a temporary dummy file in it.
     *
     * @return whether {@code file} is both a directory and <em>writable</em>.
     */
    public static final boolean canWriteDirectory(File file,Context context) {
        // Probes with the first unused "AugendiagnoseDummyFile" name, trying suffix 1, then 2, and
        // so on.
        if (file == null)
            return false;

        if (!(file.exists() && file.isDirectory()))
            return false;

        int i = 0;
        File tempDirectory = null;
        do {
            ++i;
            tempDirectory = new File(file, "AugendiagnoseDummyFile" + i);
        } while (tempDirectory.exists());

        // isWritable removes its probe file itself. The SAF branch below creates a probe through
        // getDocumentFile and deletes it afterwards.
        if(isWritable(tempDirectory))
            return true;

            DocumentFile documentFile = getDocumentFile(tempDirectory, false,context);
            if (documentFile == null)
                return false;

            boolean result = documentFile.canWrite() && tempDirectory.exists();
            deleteFile(tempDirectory,context);
            return result;
    }

    /**
     * An existing path returns whether it is a directory, and is never created over.
     */
    public static boolean createDirectory(final File file, Context context) {
        if (file == null)
            return false;

        // First of all check if the directory does already exist.
        if (file.exists())
            return file.isDirectory();

        // Try the normal way
        if (file.mkdirs()) {
            // On external volumes, getDocumentFile creates every missing level of the path.
            return true;
        } else if (isOnExternalStorage(file, context)) {

                // Try with Storage Access Framework.
                DocumentFile document = getDocumentFile(file, true,context);
                // getDocumentFile implicitly creates the directory. Without a granted tree there is
                // no document.
                return document != null && document.exists();
            }
        return false;

    }

    /**
     * Rename a file.
     *
     * @param source The file to be renamed.
     * @param target The target file.
     * @return true, if the renaming was successful.
     */
    public static final boolean renameFile(final File source, final File target,
                                           final String rule, Context context) {
        // Steps in order: rename inside the source's folder, then an SAF rename, then copy and
        // delete. Each later step runs only when the earlier ones did not return.
        if (target.exists()) {
            return false;
        }
        try {
            StorageHelper helper = new StorageHelper();
            String cleanPath = target.getName();
            // Only the target's name is used, so this renames within the source's own folder and
            // is tried only when the target lies there too.
            if (source.getParent().equals(target.getParent()) && helper.renameInPlace(source, cleanPath, false)) {
                try{
                    final ContentResolver resolver = context.getContentResolver();
                    // The old row is removed because its path no longer exists. The scans then
                    // register the new name. Failures here do not change the true result.
                    FileUtils.deleteFromMediaStore(resolver, source,context);

                    context.sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse ("file://" + source.getParent())));
                    context.sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse ("file://" + target.getParent())));
                    MediaScannerConnection.scanFile(context, new String[]{target.toString()}, new String[]{"*/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (Exception err) {
            Log.e("File rename Error", err.getMessage());
        }

        // The SAF rename keeps the parent, so it is tried only when source and target share a
        // folder.
        if (source.getParent().equals(target.getParent()) && FileUtils.isOnExternalStorage(source,context)) {
            // Try with Storage Access Framework.
            final DocumentFile document = FileUtils.getDocumentFile(source, true,context);
            try {
                if(document.renameTo(target.getName())) {
                    final ContentResolver resolver = context.getContentResolver();
                    FileUtils.deleteFromMediaStore(resolver, source,context);

                    context.sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse ("file://" + source.getParent())));
                    context.sendBroadcast (new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                    MediaScannerConnection.scanFile(context, new String[]{target.toString()}, new String[]{"*/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Moves direct children only. All copies finish before any original is deleted, so a
        // failed copy leaves every source in place.
        if (source.isDirectory() && createDirectory(target, context)) {
            File[] contents = source.listFiles();
            if (contents == null) return true;
            for (final File oldFile : contents) {
                String fileName = oldFile.getName();
                if (!FileUtils.copyFile(oldFile, new File(target, fileName),context)) {
                    return false;
                }
            }
            for (final File oldFile : contents) {
                if (!FileUtils.deleteFile(oldFile,context)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
