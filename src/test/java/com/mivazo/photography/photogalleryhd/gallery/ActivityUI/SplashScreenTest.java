/*
 * Checks the splash screen's start flow. The accept button only shows a toast until the policy
 * checkbox is checked; after that it records acceptance and starts the main activity. With the
 * policy already accepted and both the password and app locks on, the next activity must be the
 * lock screen, carrying a Type extra of "GalleryMainActivity". This holds both when the media
 * permissions are granted up front and when they arrive later through the request with code 102.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The two media read permissions. They are granted up front or reported as granted in a
     * permission result.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    @Test
    public void acceptingThePolicyOpensTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        splash.findViewById(R.id.btn_accept).performClick();
        assertEquals("Accept the privacy policy.", ShadowToast.getTextOfLatestToast());
        // A refused click must start no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((CheckBox) splash.findViewById(R.id.cb_accept_policy)).setChecked(true);
        splash.findViewById(R.id.btn_accept).performClick();
        assertTrue(AppController.isPrivacyPolicyAccepted());
        assertEquals(GalleryMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withPinAndAppLockTheStartGoesThroughTheLockScreen() {
        AppController.setPrivacyPolicyAccepted(true);
        AppController.setPasswordLockEnabled(true);
        AppController.setAppLockEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the paused main looper by 300 ms, so a delayed start posted by the splash runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertLockScreen(shadowOf(splash).getNextStartedActivity());
        // The splash must finish itself after handing off to the lock screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mediaPermissionGrantedLaterAlsoGoesThroughTheLockScreen() {
        AppController.setPrivacyPolicyAccepted(true);
        AppController.setPasswordLockEnabled(true);
        AppController.setAppLockEnabled(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With no permissions granted, the splash must request them with code 102.
        assertEquals(102, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Feeds back a grant for both permissions. 0 is PackageManager.PERMISSION_GRANTED, so both
        // count as allowed.
        splash.onRequestPermissionsResult(102, MEDIA, new int[]{0, 0});
        assertLockScreen(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Checks that the intent targets LockScreenActivity and that its Type extra names the main
     * screen as the destination.
     */
    private static void assertLockScreen(Intent next) {
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("GalleryMainActivity", next.getStringExtra("Type"));
    }
}
