/*
 * Sets a bitmap as the system wallpaper and reports the outcome in a short toast. The bitmap is
 * used as given or, in crop mode, center-cropped and scaled to the wallpaper manager's desired
 * minimum size. setScaleMode picks the mode before apply is called.
 */
package app.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.IOException;

public class WallpaperSetter {

    public static final int SCALE_NONE = 0;
    public static final int SCALE_CROP = 1;

    private final Context context;
    /**
     * SCALE_NONE by default. Any value other than SCALE_CROP sets the bitmap unchanged.
     */
    private int scaleMode = SCALE_NONE;

    public WallpaperSetter(Context context) {
        this.context = context;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void apply(String name, Bitmap bitmap) {
        // A null bitmap shows the failure toast and sets nothing.
        if (bitmap == null) {
            Toast.makeText(context, "Unable to set " + name + " as wallpaper.", Toast.LENGTH_SHORT).show();
            return;
        }
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            // Crop mode uses the desired minimum size the WallpaperManager reports at the time of
            // the call.
            manager.setBitmap(scaleMode == SCALE_CROP ? cropToSize(bitmap, manager.getDesiredMinimumWidth(), manager.getDesiredMinimumHeight()) : bitmap);
            Toast.makeText(context, name + " set as wallpaper.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to set " + name + " as wallpaper.", Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap cropToSize(Bitmap bitmap, int width, int height) {
        // A non-positive desired size, which a manager may report, returns the bitmap unchanged.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // The larger ratio makes the scaled image cover the target in both directions, and the
        // source rectangle is centered. For example, 4000x3000 for 1080x1920 gives scale max(0.27,
        // 0.64) = 0.64. The source is 1688x3000 starting at x = 1156, then scaled to 1080x1920.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // min keeps a rounded size from reaching past the bitmap's edge.
        int srcWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int srcHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - srcWidth) / 2, (bitmap.getHeight() - srcHeight) / 2, srcWidth, srcHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
