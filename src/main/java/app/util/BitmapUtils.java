/*
 * Decodes image files into bitmaps and limits their size. process() scales a decoded bitmap so its
 * pixel memory stays under a 100 MB cap. decodeSampledBitmap() reads only the image bounds first,
 * then decodes once with a power-of-two sample size.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

public class BitmapUtils {

    // the most a view's canvas draws
    private static final int MAX_PREVIEW_BYTES = 100 * 1024 * 1024;

    public static Float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap process(Bitmap bitmap) {
        // Memory grows with area, so the square root of the byte ratio gives the per-side factor.
        // For example, an 8000x6000 ARGB_8888 bitmap takes 192,000,000 bytes: the ratio is
        // 104857600/192000000 ≈ 0.546, the scale ≈ 0.739, and the result is about 5912x4434.
        double scale = Math.sqrt((double) MAX_PREVIEW_BYTES / bitmap.getByteCount());
        // A bitmap already under the cap is returned as the same object.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size only while the next halving still meets both requested sizes, so
        // the result is never smaller than requested. For example, a 4000x3000 file with 1000x1000
        // requested: the 2000x1500 check passes, so the size becomes 2. The 1000x750 check then
        // fails, so the image decodes at about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
