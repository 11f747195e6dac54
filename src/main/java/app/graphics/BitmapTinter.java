/*
 * Draws an icon centered on a filled circle of a given color, as a new bitmap of the given size.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapTinter {

    public BitmapTinter(Context context) {
    }

    public Bitmap tint(int width, int height, int color, Bitmap icon) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        int insetX = width / 4;
        int insetY = height / 4;
        // The icon is scaled into the middle half. For 100 by 80, the circle has radius 40 and the
        // icon fills 25,20 to 75,60.
        canvas.drawBitmap(icon, null, new Rect(insetX, insetY, width - insetX, height - insetY), paint);
        return result;
    }
}
