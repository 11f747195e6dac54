/*
 * Static bitmap helpers for the saturation editor: decode a file as ARGB_8888, scale it to fit a
 * 1000-pixel box for the preview, bake a saturation value into a mutable copy, and write a bitmap
 * as PNG. The editor chains decode then scale for the preview, and decode, apply, save for the
 * final write.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

abstract class BitmapUtils {
    static Bitmap decodeFromPath(String str) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the file can't be decoded, and every helper below would
        // then throw on the null bitmap.
        return BitmapFactory.decodeFile(str, options);
    }

    static Bitmap applySaturation(Bitmap bitmap, float f) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(f);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixColorFilter);
        // The copy is mutable so a Canvas can wrap it; drawing the copy onto itself through the
        // filtered paint recolors each pixel, and the input bitmap stays as it was.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(copy).drawBitmap(copy, 0.0f, 0.0f, paint);
        return copy;
    }

    static Boolean saveToPng(String str, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(str);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Once the write succeeds the bitmap is recycled, so the caller must not draw or reuse
            // it; on an exception it is not recycled.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception unused) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused2) {
                }
            }
            return Boolean.valueOf(false);
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException unused3) {
                }
            }
            throw th;
        }
        try {
            fileOutputStream.close();
        } catch (IOException unused4) {
        }
        return Boolean.valueOf(true);
    }

    static Bitmap scaleToFit(Bitmap bitmap) {
        // Keeps the aspect ratio and enlarges small images too: 4000x3000 gives min(0.25,
        // 0.333)=0.25, so 1000x750; 500x250 gives min(2, 4)=2, so 1000x500.
        float min = Math.min(1000.0f / ((float) bitmap.getWidth()), 1000.0f / ((float) bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * min), Math.round(((float) bitmap.getHeight()) * min), true);
    }
}
