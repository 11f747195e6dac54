/*
 * Robolectric test that opens the main gallery screen and taps its premium row, which must show a
 * dialog. It then presses the dialog button whose text equals the purchase dialog title. After
 * that the app must still report no in-app purchase, and the row must stay visible. Last, checking
 * the exit-dialog switch on the settings screen must leave that setting off and show a dialog
 * instead. The media provider and the image and video read permissions are set up before any
 * activity is built.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import app.gallery.albums.AlbumsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryMainActivityTest {

    @Test
    public void purchaseStaysUnpaidAndPremiumSettingsStayLocked() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // A first main activity is taken through its full lifecycle and
        // AlbumsFragmentTest.settle() is called before the instance under test is built, so the
        // checks run against a second, fresh activity.
        Robolectric.buildActivity(GalleryMainActivity.class).setup().pause().stop().destroy();
        AlbumsFragmentTest.settle();
        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();

        View premiumRow = main.findViewById(R.id.menu_layout);
        premiumRow.performClick();
        // getLatestDialog returns the most recently shown dialog, here the one opened by the row
        // click.
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        // GallerySettingsTest.find searches the dialog's decor view depth-first for the first
        // Button whose text equals the title string. A miss returns null and fails here with a
        // NullPointerException.
        GallerySettingsTest.find(purchase.getWindow().getDecorView(), Button.class, main.getString(R.string.vault_purchase_dialog_title)).performClick();

        // The button press must not mark the purchase as made, so the premium row keeps showing.
        assertFalse(AppController.isInAppPurchased());
        assertEquals(View.VISIBLE, premiumRow.getVisibility());

        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_exit_dialog)).setChecked(true);
        // Checking the locked switch must not turn the setting on. Instead a dialog must be
        // showing, as checked next.
        assertFalse(AppController.isExitDialogEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
