/*
 * Loads an image file and shifts its brightness. Decoding goes to BitmapUtils.decode, and scaling
 * and saving go to ContrastImageUtils. applyBrightness is the only step done here.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.util.BitmapUtils;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast.ContrastImageUtils;

abstract class BrightnessUtils {

    static Bitmap loadBitmap(String filePath) {
        return BitmapUtils.decode(filePath);
    }

    static Bitmap scaleBitmap(Bitmap bitmap) {
        return ContrastImageUtils.scaleToFit(bitmap);
    }

    static Bitmap applyBrightness(Bitmap bitmap, float brightness) {
        // The last column adds brightness to each of red, green and blue on the 0 to 255 scale and
        // leaves alpha alone. Results are clamped, so 40 turns 230 into 255 and 100 into 140.
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Draws onto a new ARGB_8888 bitmap of the same size, so the input bitmap is left
        // untouched.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    static Boolean saveBitmap(String filePath, Bitmap bitmap) {
        return ContrastImageUtils.saveBitmap(filePath, bitmap);
    }
}
