/*
 * Static bitmap helpers for the rotate editor. decodeScaled first reads only the image bounds,
 * fits them into a 612 by 816 box keeping the aspect ratio, picks a power-of-two sample size
 * through calculateInSampleSize, then decodes and rescales to the exact fitted size. rotateBitmap
 * turns a bitmap onto a white background and saveBitmap writes it as PNG, and both consume the
 * bitmaps they are given.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

abstract class RotateImageUtils {

    /**
     * Returns 1 when the image already fits. Otherwise it doubles while half the size, divided by
     * the sample size, still exceeds the request in both dimensions. For a 4000x3000 image and a
     * 612x459 request the loop goes 1, 2, 4 and stops, because 1500 / 4 = 375 is not above 459, so
     * decoding happens at 1000x750.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;


            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Images wider than the box ratio are fitted by width, narrower ones by height, and an equal
     * ratio takes the box exactly. So 4000x3000 (ratio 1.33 against 0.75) becomes 612x459,
     * 3000x4000 (ratio 0.75) becomes 612x816, and 500x400 already fits and keeps its size.
     */
    public static Bitmap decodeScaled(String path) {

        int targetWidth = 612;
        int targetHeight = 816;
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and bmp is null.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        int actualFileWidth = options.outWidth;
        int actualFileHeight = options.outHeight;
        float imgRatio = actualFileWidth / (float) actualFileHeight;

        float maxRatio = targetWidth / (float) targetHeight;

        if (actualFileHeight > targetHeight || actualFileWidth > targetWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = (float) targetHeight / actualFileHeight;
                actualFileWidth = (int) (imgRatio * actualFileWidth);
                actualFileHeight = (int) targetHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = (float) targetWidth / actualFileWidth;
                actualFileHeight = (int) (imgRatio * actualFileHeight);
                actualFileWidth = (int) targetWidth;
            } else {
                actualFileHeight = (int) targetHeight;
                actualFileWidth = (int) targetWidth;
            }
        }


        // The fitted size is passed as the request, so the sampled decode lands at or above it and
        // createScaledBitmap below sets the exact size.
        options.inSampleSize = calculateInSampleSize(options, actualFileWidth, actualFileHeight);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // An OutOfMemoryError here is only printed. bmp then keeps the null from the bounds pass,
        // and the scaling below throws, which the fragment's Rx chain turns into onError.
        try {
            bmp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }

        try {
            scaledBitmap = Bitmap.createBitmap(actualFileWidth, actualFileHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Produces the returned bitmap at exactly the fitted size; a null bmp makes this call
        // throw.
        scaledBitmap = Bitmap.createScaledBitmap(bmp, actualFileWidth, actualFileHeight, true);
        return scaledBitmap;

    }

    /**
     * Uses the same fit-to-1000 rule as the contrast helper: 612x459 scales by 1000/612 to
     * 1000x750.
     */
    static Bitmap scaleToFit(Bitmap bitmap) {

        int maxDimension = 1000;
        float scaleValue = Math.min((float) maxDimension / bitmap.getWidth(), (float) maxDimension / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scaleValue),
                Math.round(bitmap.getHeight() * scaleValue), true);
    }

    /**
     * The rotated bitmap takes the bounding box of the turned image, so 90 degrees turns 612x459
     * into 459x612 and 45 degrees gives about 757x757. The input is recycled whenever a new bitmap
     * was created, and so is the intermediate, so callers must treat original as consumed.
     */
    static Bitmap rotateBitmap(Bitmap original, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, which must stay usable
        if (rotated != original)
            original.recycle();
        // Fill the corners left uncovered by the rotation with white
        Bitmap out = Bitmap.createBitmap(rotated.getWidth(), rotated.getHeight(), rotated.getConfig());
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(rotated, 0, 0, null);
        rotated.recycle();
        return out;
    }

    /**
     * Writes PNG, where the quality argument has no effect, and recycles the bitmap after
     * compress. Any exception returns false, and a failure while closing is ignored without
     * changing the result.
     */
    static Boolean saveBitmap(String filePath, Bitmap bitmap) {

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
