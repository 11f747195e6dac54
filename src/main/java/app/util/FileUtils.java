/*
 * Static file and locale helpers. They format timestamps, switch the app language, create files
 * for captured and edited images, copy files byte for byte, and add a file to the MediaStore so
 * gallery apps list it. The date formatters follow the default locale, which setLocale changes for
 * the whole process.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static String formatTime(long millis) {
        // Each call creates its own SimpleDateFormat, so no formatter state is shared between
        // threads.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String toSectionLabel(String folderPath) {
        // A null path gives an empty label. Otherwise the last path segment is used, e.g.
        // "/DCIM/Camera" gives "Camera".
        return folderPath == null ? "" : new File(folderPath).getName();
    }

    public static String getSystemLanguage() {
        // Reads the system resources rather than the app's. The result stays the device language
        // even after setLocale has changed the app's configuration.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default locale so formatTime and formatDate follow it. It then
        // updates this context's resources so strings loaded afterwards come in the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static File getCaptureDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Gallery");
        // mkdirs does nothing when the directory already exists, so repeated calls are harmless.
        dir.mkdirs();
        return dir;
    }

    public static String createImageFileName() {
        // Locale.US keeps the digits ASCII whatever the device language is. Names have second
        // precision.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    public static File createEditFile(Context context, String mimeType) {
        // A null mime type, or one without a known extension, falls back to "jpg".
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        File dir = new File(context.getCacheDir(), "edit");
        dir.mkdirs();
        // The millisecond timestamp separates names between calls. A createNewFile failure is only
        // logged, so the returned File may not exist on disk.
        File file = new File(dir, "EDIT_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void copyFile(File source, File target) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException reaches the caller. An existing target is overwritten, not appended to.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks and writes only as many bytes as each read returned. The loop
            // ends when read reports -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static void addImageToGallery(Context context, File file, int height, int width) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // An extension with no known mime type, or no extension at all, ends up as image/jpeg.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase(Locale.US));
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        // MediaStore date columns are in seconds, not milliseconds.
        long seconds = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, seconds);
        // Width and height are stored only when both are positive, so callers can pass 0 to leave
        // them out.
        if (width > 0 && height > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        // Video mime types go to the video collection; every other type goes to the images
        // collection.
        Uri uri = mimeType.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().insert(uri, values);
    }
}
