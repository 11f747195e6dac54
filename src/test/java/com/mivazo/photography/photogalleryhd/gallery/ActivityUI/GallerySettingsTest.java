/*
 * Checks that choosing the second entry in the settings screen's start-page dialog has two
 * effects: it stores tab index 1 and sets RESULT_OK. A main activity built afterwards must then
 * open its view pager on that tab, so the stored choice is read back at startup. The file also
 * holds find, a view-tree search that other tests in this package use to reach buttons and lists
 * inside dialogs.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsTest {

    @Test
    public void startPageChosenInSettingsIsWhereTheMainScreenOpens() {
        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class).setup().get();
        settings.findViewById(R.id.layout_start_page).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a null text, find returns the first ListView in the dialog, whatever it shows.
        ListView pages = find(dialog.getWindow().getDecorView(), ListView.class, null);
        // Clicks adapter position 1, the second row, with id 1. No row view is passed, so the
        // list's item-click listener gets null as its view.
        pages.performItemClick(null, 1, 1);
        // The choice only takes effect once the dialog's OK button, matched by its text, is
        // pressed.
        find(dialog.getWindow().getDecorView(), Button.class, settings.getString(R.string.md_ok)).performClick();

        assertEquals(1, AppController.getStartPageTab());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The media provider and permissions are set up only now, because only the main activity
        // built next needs them.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
        // The pager must open on item 1, the same index that was stored.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager_main)).getCurrentItem());
    }

    /**
     * Depth-first, pre-order search: a matching parent is returned before its children, and
     * children are tried in index order, so the first match in that order wins. A non-null text is
     * compared by content with the view's text after a cast to TextView, so text may be non-null
     * only when type is a TextView subtype such as Button.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view matched. Callers here use the result directly, so a miss shows up as
        // a NullPointerException.
        return null;
    }
}
