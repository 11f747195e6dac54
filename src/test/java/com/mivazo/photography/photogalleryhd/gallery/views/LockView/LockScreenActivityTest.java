/*
 * Drives the PIN lock screen and the recovery-question flow under Robolectric. Helpers build a
 * LockScreenActivity with a "Type" extra, type a PIN by clicking keypad children, and consume the
 * next started screen. The tests rely on Type choosing where a correct PIN or fingerprint leads.
 * They also rely on AppController keeping the stored PIN and lock flags across the activities
 * created within one test.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ads.AdManager;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /**
     * setup() takes the activity through create, start, resume and makes it visible, so its views
     * can be found and clicked at once.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static LockScreenActivity lockScreen(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        return start(LockScreenActivity.class, intent.putExtra("Type", type));
    }

    /**
     * Clicks one keypad child per character of pin. No length check is made here.
     */
    private static void enter(Activity activity, String pin) {
        ViewGroup keypad = activity.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            // Digits 1 to 9 map to children 0 to 8 and '0' maps to child 10, so "1234" clicks
            // children 0, 1, 2 and 3. Child 9 is never clicked.
            keypad.getChildAt(digit == '0' ? 10 : digit - '1').performClick();
        }
    }

    /**
     * Each call consumes one recorded intent. It returns null when the activity started nothing
     * since the last call.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void createdPinUnlocksAndWrongPinDoesNot() {
        // In CreatePassword mode, typing four digits stores them as the PIN and moves on to
        // setting a recovery question.
        LockScreenActivity create = lockScreen("CreatePassword");
        enter(create, "1234");
        assertEquals("1234", AppController.getTxtPassword());
        assertEquals(PasswordRecoverSetActivity.class.getName(), next(create));

        LockScreenActivity lock = lockScreen("MediaVaultActivity");
        // A wrong PIN starts nothing, shows the "Wrong password" toast and leaves the screen open,
        // so a second attempt can be typed on the same activity.
        enter(lock, "9999");
        assertNull(next(lock));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        // The right PIN opens the vault and finishes the lock screen.
        enter(lock, "1234");
        assertEquals(MediaVaultActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void routesByTypeWithPinOrFingerprint() {
        // The PIN is stored directly, so each route below starts from a fresh lock screen with a
        // known PIN.
        AppController.setTxtPassword("1234");
        // Each pair maps a Type extra to the screen the correct PIN must open.
        String[][] routes = {{"settings", LockSettings.class.getName()},
                {"GalleryMainActivity", GalleryMainActivity.class.getName()},
                {"MediaVaultActivity", MediaVaultActivity.class.getName()},
                {"ChangePassword", PasswordRecoverSetActivity.class.getName()}};
        for (String[] route : routes) {
            LockScreenActivity lock = lockScreen(route[0]);
            enter(lock, "1234");
            assertEquals(route[1], next(lock));
        }

        AppController.setFingerprintLockEnabled(true);
        // With fingerprint lock enabled, a successful read from the shadowed sensor on a
        // "settings" lock screen must act like the right PIN: open LockSettings and finish.
        LockScreenActivity lock = lockScreen("settings");
        ((ShadowFingerprintManager) Shadow.extract(lock.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        assertEquals(LockSettings.class.getName(), next(lock));
        assertTrue(lock.isFinishing());

        // For ChangePassword a fingerprint alone is not accepted: nothing starts and the screen
        // stays open.
        LockScreenActivity change = lockScreen("ChangePassword");
        ((ShadowFingerprintManager) Shadow.extract(change.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        assertNull(next(change));
        assertFalse(change.isFinishing());

        // In Unlock mode the back press must not finish the lock screen.
        LockScreenActivity unlock = lockScreen("Unlock");
        unlock.onBackPressed();
        assertFalse(unlock.isFinishing());
    }

    @Test
    public void fingerprintSwitchTurnsTheLockOffAndBannerNeedsNoShimmer() {
        // The shadowed sensor reports hardware and one enrolled print before LockSettings is
        // created, so the fingerprint switch is set up as usable.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppController.setPasswordLockEnabled(true);
        AppController.setFingerprintLockEnabled(true);
        LockSettings settings = start(LockSettings.class, new Intent());
        SwitchCompat fingerprint = settings.findViewById(R.id.fingerprintSwitch);
        // With both locks on, clicking the switch must clear the stored fingerprint flag and
        // uncheck the switch.
        fingerprint.performClick();
        assertFalse(AppController.isFingerprintLockEnabled());
        assertFalse(fingerprint.isChecked());

        // The banner holds only an admob container and no other child views. showBanner must still
        // run, and once posted work has run the container must be GONE.
        LinearLayout banner = new LinearLayout(settings);
        LinearLayout admob = new LinearLayout(settings);
        admob.setId(com.mivazo.photography.photogalleryhd.R.id.admobBannerContainer);
        banner.addView(admob);
        AdManager.getInstance().showBanner(settings, 0, true, banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, admob.getVisibility());
    }

    @Test
    public void recoveryAnswerIsSetThenOpensPinCreation() {
        // Choosing question index 1 with answer "Paris" and submitting must finish the screen and
        // turn on both the password and app lock flags.
        PasswordRecoverSetActivity set = start(PasswordRecoverSetActivity.class, new Intent());
        ((Spinner) set.findViewById(R.id.recovery_question)).setSelection(1);
        ((EditText) set.findViewById(R.id.recovery_answer)).setText("Paris");
        set.findViewById(R.id.recovery_button).performClick();
        assertTrue(set.isFinishing());
        assertTrue(AppController.isPasswordLockEnabled() && AppController.isAppLockEnabled());

        // The recovery link's intent is started by hand, so the recovery screen gets whatever
        // extras the lock screen sent.
        LockScreenActivity lock = lockScreen("GalleryMainActivity");
        lock.findViewById(R.id.recoveryLink).performClick();
        Intent recoveryIntent = shadowOf(lock).getNextStartedActivity();
        PasswordRecoveryActivity recovery = start(PasswordRecoveryActivity.class, recoveryIntent);
        // The recovery screen must show the question saved earlier, entry 1 of recovery_questions.
        assertEquals(set.getResources().getStringArray(R.array.recovery_questions)[1],
                ((TextView) recovery.findViewById(R.id.recovery_question_text)).getText().toString());

        // A wrong answer starts nothing.
        EditText answer = recovery.findViewById(R.id.recovery_answer);
        answer.setText("London");
        recovery.findViewById(R.id.recovery_button).performClick();
        assertNull(next(recovery));
        // " paris " is accepted, so the stored answer is compared ignoring case and surrounding
        // spaces. It leads to the lock screen in CreatePassword mode.
        answer.setText(" paris ");
        recovery.findViewById(R.id.recovery_button).performClick();
        Intent create = shadowOf(recovery).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("CreatePassword", create.getStringExtra("Type"));
    }
}
