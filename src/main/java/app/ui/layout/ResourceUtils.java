/*
 * Static helpers: getColor resolves through ContextCompat, getDimension2 through Resources, which
 * returns pixels as a float.
 */
package app.ui.layout;

import android.content.Context;

import androidx.core.content.ContextCompat;

public abstract class ResourceUtils {
    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static float getDimension2(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
}
