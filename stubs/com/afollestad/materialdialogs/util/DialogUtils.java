// Stand-in for material-dialogs (com.afollestad.material-dialogs:core) DialogUtils: the colour a theme attribute resolves to.
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class DialogUtils {
    private DialogUtils() {}

    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
