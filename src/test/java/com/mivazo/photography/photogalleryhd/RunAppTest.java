/*
 * startsOnTheMediaFolder seeds the media provider, opens the launcher screen and answers its
 * policy and permission prompts. It then hands the next started screen to tour, which taps rows
 * and recurses into the app's own screens for two levels. open, shot and settle are shared steps:
 * every opened screen is settled and captured, and the shots counter numbers each PNG in capture
 * order. addMedia walks a folder tree and registers each image or video it recognises, and
 * sampleFolder writes four JPEGs when no folder is given.
 */
package com.mivazo.photography.photogalleryhd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Locale;

/**
 * The start command: runs the launcher activity of the manifest in Robolectric on the photos and
 * videos of -Dmedia.dir (default: a few images made here), plays the user (accepts the policy and
 * the media permission, taps each drawer and settings row), follows every screen the app starts and
 * writes a PNG of each screen and dialog to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunAppTest {

    /**
     * The row ids tapped on every visited screen; ids absent from a screen's layout are skipped,
     * so one list serves all screens.
     */
    private static final int[] ROWS = {R.id.favorites_layout, R.id.lastMediaLayout, R.id.whatsapp_lay, R.id.mediaColor,
            R.id.mediaVault, R.id.settings_layout, R.id.menu_layout, R.id.remove_ads_layout, R.id.about_layout,
            R.id.layout_lock, R.id.layout_language, R.id.layout_excluded_folders, R.id.layout_grid,
            R.id.layout_start_page, R.id.layout_theme};

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private final File screens = new File("target/screens");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The running shot number; it prefixes each file name so the files sort in capture order.
     */
    private int shots;

    @Test
    public void startsOnTheMediaFolder() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // An empty or absent media.dir falls back to the generated sample folder.
        String dir = System.getProperty("media.dir", "");
        int media = addMedia(dir.isEmpty() ? sampleFolder() : new File(dir));
        System.out.println("RunApp: " + media + " media files");
        screens.mkdirs();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity splash = open(launcher);
        CheckBox accept = splash.findViewById(R.id.cb_accept_policy);
        // When the policy checkbox is not shown, this step is skipped.
        if (accept.isShown()) {
            accept.setChecked(true);
            splash.findViewById(R.id.btn_accept).performClick();
            settle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // Every permission the splash asked for is granted in the shadow application and then
            // reported to the activity; a new int array is all zeros, which equals
            // PackageManager.PERMISSION_GRANTED, so each entry reads as granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        settle();
        // The test fails here unless the splash has started another screen by the time settle
        // returns.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("the start opens no screen", next != null);
        // Depth 2 tours the first screen and the screens reached from it; screens that those open
        // are only opened and captured, not toured.
        tour(open(next), 2);
    }

    private void tour(Activity activity, int depth) throws Exception {
        // Depth counts the remaining levels; at zero, open has already captured the screen, so
        // nothing more is done.
        if (depth == 0) {
            return;
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Screens without a drawer skip the drawer shot; the drawer is closed without animation,
        // so the row taps that follow land on the screen itself.
        if (drawer != null) {
            drawer.openDrawer(Gravity.START);
            settle();
            shot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-drawer");
            drawer.closeDrawer(Gravity.START, false);
        }
        for (int id : ROWS) {
            View row = activity.findViewById(id);
            if (row == null) {
                continue;
            }
            row.performClick();
            settle();
            // Only the latest dialog is captured and dismissed, so a row that opens two dialogs
            // yields one shot.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                shot(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
                dialog.dismiss();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents with an explicit component in this app's own package are followed;
            // intents to other packages, or with no component, are ignored.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                tour(open(next), depth - 1);
            }
            // Clears the recorded dialogs so the next row's check cannot see this row's dialog
            // again.
            ShadowDialog.reset();
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The intent is resolved through the package manager to find the activity class, so an
        // implicit launcher intent works as well as an explicit one; the intent has to resolve to
        // an activity.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the decor view has a size before the
        // shot.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        shot(activity.getWindow().getDecorView(), type.getSimpleName());
        return activity;
    }

    private void shot(View view, String name) throws Exception {
        // Width and height are clamped to at least 1, because createBitmap rejects zero sizes,
        // e.g. for a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Files are named like 03-<screen>.png, with the counter zero-padded to two digits under
        // Locale.US.
        File file = new File(screens, String.format(Locale.US, "%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: " + file);
    }

    private static void settle() throws InterruptedException {
        // Fifteen rounds of 200 ms idling advance the main looper 3 s in total; the short real
        // sleep gives background threads time to post their results between rounds.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    private int addMedia(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder, which is then treated as
        // empty.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                count += addMedia(file);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.US);
            // The MIME type is guessed from the name alone; the fallback covers video extensions
            // the guess returns null for, e.g. clip.mkv becomes video/mkv.
            String mime = URLConnection.guessContentTypeFromName(name);
            if (mime == null && name.matches(".*\\.(mp4|3gp|mkv|webm|mov)")) {
                mime = "video/" + name.substring(name.lastIndexOf('.') + 1);
            }
            // Anything that is not an image or video, or whose type is still unknown, is skipped
            // and not counted.
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            // Video is the default table; an image switches to the images table after its size is
            // read.
            Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            if (mime.startsWith("image/")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
                // allocating pixels.
                BitmapFactory.decodeFile(file.getPath(), bounds);
                values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
                values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
                table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            app.getContentResolver().insert(table, values);
            count++;
        }
        return count;
    }

    private static File sampleFolder() throws Exception {
        // Writes four 640×480 JPEGs, with indices 0–1 going to Camera and 2–3 to Screenshots. Each
        // is a coloured fill with a white circle that grows 30 px per index (radius 80, 110, 140,
        // 170); a rerun overwrites the same files.
        File root = new File("target/sample-media");
        int[] colors = {Color.rgb(239, 83, 80), Color.rgb(66, 165, 245), Color.rgb(102, 187, 106), Color.rgb(255, 202, 40)};
        for (int i = 0; i < colors.length; i++) {
            File folder = new File(root, i < 2 ? "Camera" : "Screenshots");
            folder.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(colors[i]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(320, 240, 80 + 30 * i, paint);
            try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return root;
    }
}
