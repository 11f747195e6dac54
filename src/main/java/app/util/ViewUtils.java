/*
 * Pushes a view down by the platform's status bar height when asked to place it below the status
 * bar.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static void setViewVisible(View view, boolean belowStatusBar) {
        // Does nothing unless the flag is set and the view's layout params carry margins.
        if (!belowStatusBar || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // Looks up the platform's own status_bar_height dimension. When it is not found, the top
        // margin becomes 0.
        int resId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = resId > 0 ? view.getResources().getDimensionPixelSize(resId) : 0;
        view.setLayoutParams(params);
    }
}
