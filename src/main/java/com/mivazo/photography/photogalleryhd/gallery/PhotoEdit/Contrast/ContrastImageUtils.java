/*
 * Static bitmap helpers for the contrast editor: decode a file as 32-bit ARGB, fit a preview into
 * a 1000-pixel box, multiply the colour channels through a ColorMatrix, and write a bitmap out as
 * PNG.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ContrastImageUtils {

    /**
     * Returns null when the file cannot be decoded; callers pass the result on without checking
     * it.
     */
    static Bitmap decodeArgb(String filePath) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, opt);
    }

    /**
     * The scale is the smaller of 1000/width and 1000/height, so the longer side becomes 1000. A
     * 4000x3000 image gives 0.25 and 1000x750, and a 500x400 image is enlarged by 2 to 1000x800.
     */
    public static Bitmap scaleToFit(Bitmap bitmap) {

        int maxDimension = 1000;
        float scaleValue = Math.min((float) maxDimension / bitmap.getWidth(), (float) maxDimension / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scaleValue),
                Math.round(bitmap.getHeight() * scaleValue), true);

    }

    /**
     * The matrix multiplies red, green and blue by contrast, leaves alpha alone, and clamps
     * results to 0..255; a factor of 1.5 turns 100 into 150 and 200 into 255. The input is first
     * copied into a mutable ARGB bitmap, so loadedBitmap itself is not changed.
     */
    static Bitmap applyContrast(Bitmap loadedBitmap, float contrast) {

        float[] newValues = new float[]{
                // red
                contrast, 0, 0, 0, 0,
                // green
                0, contrast, 0, 0, 0,
                // blue
                0, 0, contrast, 0, 0,
                // alpha
                0, 0, 0, 1, 0};

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        cm.set(newValues);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Bitmap outputBitamp;
        outputBitamp = loadedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap dstCopy = outputBitamp;

        Canvas canvas = new Canvas(dstCopy);
        canvas.drawBitmap(outputBitamp, 0, 0, paint);

        return dstCopy;
    }

    /**
     * Writes PNG, for which the quality argument has no effect, then recycles the bitmap, so
     * callers must not draw it again. Any exception yields false, and an error while closing is
     * ignored and does not change the result.
     */
    public static Boolean saveBitmap(String filePath, Bitmap bitmap) {

        FileOutputStream out = null;
        boolean status;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            if (!bitmap.isRecycled())
                bitmap.recycle();
            status = true;
        } catch (Exception e) {
            status = false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

        return status;
    }
}
