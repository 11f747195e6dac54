/*
 * Opens the system chooser to share a plain-text store link built from this app's package name.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A null chooser title lets the system use its default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
