/*
 * Clicks each row of the navigation drawer in a fully set-up GalleryMainActivity and checks which
 * screen the click starts, reading the intents Robolectric's activity shadow records. The media
 * provider and media read permissions are in place before the activity is built. assertOpens
 * clicks one row and consumes one recorded intent, so the checks must run in this order. The vault
 * row is checked twice: with no password lock, where confirming a prompt opens LockSettings, and
 * with the lock on, where it opens LockScreenActivity.
 */
package com.mivazo.photography.photogalleryhd.gallery.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.android.providers.media.MediaProvider;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AboutActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.ExcludedFoldersScreen;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.FavoriteImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GallerySettings;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.MediaColorActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.RecentMediaActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.Advertize.CustomAds.CustomAdsActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    @Test
    public void eachRowOpensItsScreen() {
        // Registers the media provider under the MediaStore authority so the main activity's media
        // queries are answered by a real provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Permissions are granted before the activity is built, so it is set up as if media access
        // were already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();

        assertOpens(main, R.id.favorites_layout, FavoriteImagesActivity.class);
        assertOpens(main, R.id.lastMediaLayout, RecentMediaActivity.class);
        assertOpens(main, R.id.whatsapp_lay, WhatsAppStatusActivity.class);
        assertOpens(main, R.id.mediaColor, MediaColorActivity.class);
        assertOpens(main, R.id.hiddenFolder, ExcludedFoldersScreen.class);
        assertOpens(main, R.id.remove_ads_layout, CustomAdsActivity.class);
        assertOpens(main, R.id.about_layout, AboutActivity.class);

        assertOpens(main, R.id.settings_layout, GallerySettings.class);
        // The settings screen must be started for a result with request code 274. That entry sits
        // in a separate for-result queue that assertOpens does not consume.
        assertEquals(274, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // The rate row must fire a view intent whose URI ends in "id=" followed by this app's own
        // package name.
        main.findViewById(R.id.rate_us_layout).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("id=" + main.getPackageName()));

        // With no password lock enabled, the vault row shows a dialog instead of opening a screen.
        // Confirming it must lead to LockSettings.
        main.findViewById(R.id.mediaVault).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the lock is on, the vault row goes through the lock screen with Type
        // "MediaVaultActivity". LockScreenActivityTest shows that type leading to
        // MediaVaultActivity after the right PIN.
        AppController.setPasswordLockEnabled(true);
        Intent vault = assertOpens(main, R.id.mediaVault, LockScreenActivity.class);
        assertEquals("MediaVaultActivity", vault.getStringExtra("Type"));
    }

    /**
     * Clicks the view with id row, consumes the next recorded intent and compares its target class
     * name. If the click started nothing, next is null and the test fails with an exception. The
     * intent is returned so callers can check its extras.
     */
    private static Intent assertOpens(Activity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
