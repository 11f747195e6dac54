package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

abstract class BrightnessUtils {

    static Bitmap loadBitmap(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, opt);
    }

    static Bitmap scaleBitmap(Bitmap bitmap) {
        int maxDimension = 1000;
        float scaleValue = Math.min((float) maxDimension / bitmap.getWidth(), (float) maxDimension / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scaleValue),
                Math.round(bitmap.getHeight() * scaleValue), true);
    }

    static Bitmap applyBrightness(Bitmap bitmap, float brightness) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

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
