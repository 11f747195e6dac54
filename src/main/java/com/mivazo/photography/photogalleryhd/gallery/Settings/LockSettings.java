/*
 * Lets the user turn the app lock, password lock, fingerprint lock and auto-lock on or off, and
 * keeps four on-screen switches in line with flags stored through AppController. A tap on a row or
 * on its switch goes to a toggle method. That method either changes the flags at once or first
 * sends the user to LockScreenActivity or to a prompt dialog. Password creation happens in another
 * activity, so onResume calls refreshSwitches, which re-reads every flag and overwrites the
 * switches on return. Turning the app lock or the password lock off clears all four flags
 * together.
 */
package com.mivazo.photography.photogalleryhd.gallery.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import ads.AdManager;
import app.graphics.BitmapTinter;
import com.ironsource.mediationsdk.IronSource;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

public class LockSettings extends AppCompatActivity {

    private Toolbar toolbar;

    private LinearLayout lockLayout;

    private LinearLayout changePasswordLayout;

    private LinearLayout fingerprintLayout;

    /**
     * True only when refreshSwitches finds fingerprint hardware with at least one enrolled print.
     * It stays false when there is no fingerprint service or no hardware.
     */
    private boolean fingerprintEnrolled;

    private BitmapTinter bitmapTinter;

    private int iconSize;

    /**
     * Colour array obtained in bindViews and indexed by setIconBitmap to tint dialog icons.
     */
    private TypedArray colors;

    /**
     * The most recent prompt from showLockDialog. Each call replaces it, and its button handlers
     * dismiss it.
     */
    private Dialog dialog;

    private SwitchCompat lockSwitch;

    private SwitchCompat pinSwitch;

    private SwitchCompat modeSwitch;

    private SwitchCompat fingerprintSwitch;

    private LinearLayout createPasswordLayout;

    private boolean ready;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492905);
        // Slides the screen in from the bottom. The status bar and navigation bar backgrounds are
        // excluded so they stay in place instead of moving with the content.
        Transition slide = new Slide(Gravity.BOTTOM);
        slide.excludeTarget(android.R.id.navigationBarBackground, true);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(slide);
        // Both start false on every creation. fingerprintEnrolled becomes true only later, in
        // refreshSwitches during onResume.
        fingerprintEnrolled = false;
        ready = false;
        setupToolbar();
        bindViews();
        // The banner shown here is torn down in onDestroy.
        AdManager.getInstance().showBannerContainer(this, false, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The banner layout is shared through the AdManager singleton, so it is checked for
            // null first. Any exception from the ad library is swallowed so that closing the
            // screen does not fail on it.
            if (AdManager.getInstance().bannerLayout != null)
                IronSource.destroyBanner(AdManager.getInstance().bannerLayout);

        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Plays the reverse of the enter transition before finishing. The call still falls
            // through to super.
            supportFinishAfterTransition();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lock Settings");

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar here because setSupportActionBar ran just
        // before.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {

        bitmapTinter = new BitmapTinter(this);
        iconSize = getResources().getDimensionPixelSize(2131166031);
        colors = getResources().obtainTypedArray(2130903043);

        lockSwitch = findViewById(R.id.lockActiveSwitch);
        fingerprintSwitch = findViewById(R.id.fingerprintSwitch);
        pinSwitch = findViewById(R.id.pinSwitch);
        modeSwitch = findViewById(R.id.modeSwitch);
        changePasswordLayout = findViewById(R.id.changePasswordLayout);
        lockLayout = findViewById(R.id.lockLayout);
        fingerprintLayout = findViewById(R.id.fingerprintLayout);
        createPasswordLayout = findViewById(R.id.createPasswordLayout);

        // Each row and its switch share one handler. A tap on the switch has already flipped it
        // before the listener runs, while a tap on the row has not, so the toggle methods set
        // switch states explicitly where it matters.
        lockLayout.setOnClickListener(view -> toggleLock());
        lockSwitch.setOnClickListener(view -> toggleLock());
        createPasswordLayout.setOnClickListener(view -> togglePassword("CreatePassword"));
        // Both callers pass "CreatePassword" as the type.
        pinSwitch.setOnClickListener(view -> togglePassword("CreatePassword"));
        fingerprintLayout.setOnClickListener(view -> toggleFingerprint());
        fingerprintSwitch.setOnClickListener(view -> toggleFingerprint());
        modeSwitch.setOnClickListener(view -> toggleAutoLock());
        changePasswordLayout.setOnClickListener(view -> startLockScreen("ChangePassword"));
    }

    private void refreshSwitches() {

        // Stored flags are the source of truth: each switch is overwritten, and the
        // change-password row is shown only while a password lock is enabled.
        if (AppController.isPasswordLockEnabled()) {
            pinSwitch.setChecked(true);
            changePasswordLayout.setVisibility(View.VISIBLE);
        } else {
            pinSwitch.setChecked(false);
            changePasswordLayout.setVisibility(View.GONE);
        }

        if (AppController.isFingerprintLockEnabled()) {
            fingerprintSwitch.setChecked(true);
        } else {
            fingerprintSwitch.setChecked(false);
        }

        if (AppController.isAppLockEnabled()) {
            lockSwitch.setChecked(true);
        } else {
            lockSwitch.setChecked(false);
        }

        if (AppController.isAutoLockEnabled()) {
            modeSwitch.setChecked(true);
        } else {
            modeSwitch.setChecked(false);
        }

        // The fingerprint row is hidden when the service is missing or no hardware is detected.
        // When hardware is present, enrollment is recorded so toggleFingerprint can choose between
        // enabling the lock and prompting.
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            if (!fingerprintManager.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.GONE);
            } else {
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintEnrolled = false;
                } else {
                    fingerprintEnrolled = true;
                }
            }
        } else {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }


    private void setIconBitmap(ImageView imageView, String filename) {
        try {
            Bitmap imageBitmap;
            Resources resources = getResources();
            int colorIndex;
            switch (filename) {
                case "lock":
                    // Any name other than "lock" gets the default image and colour slot 0.
                    imageBitmap = BitmapFactory.decodeResource(resources, 2131230960);
                    colorIndex = 6;
                    break;
                default:
                    imageBitmap = BitmapFactory.decodeResource(resources, 2131231183);
                    colorIndex = 0;
            }

            // colorIndex is an index into colors: 6 for "lock" and 0 otherwise. The second
            // argument is the fallback used when that index holds no colour.
            imageView.setImageBitmap(this.bitmapTinter.tint(this.iconSize, this.iconSize, this.colors.getColor(colorIndex, 2131099786), imageBitmap));
        } catch (Exception e) {
            e.printStackTrace();
            // If decoding or tinting throws, the untinted default image is shown instead.
            imageView.setImageResource(2131231183);
        }
    }

    private void showLockDialog(String type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2131492994);
        // A transparent window background leaves only the layout's own drawing visible, and the
        // soft keyboard is kept hidden when the dialog opens.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = 2131952836;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageView lockIcon = (ImageView) dialog.findViewById(R.id.imageView);
        setIconBitmap(lockIcon, "lock");

        TextView textView = (TextView) dialog.findViewById(R.id.subTitle);
        // Only "pinlock" selects the password message and the password action. Every other type,
        // which here means "fingerprint", is treated as a missing-fingerprint case.
        if (type.equals("pinlock")) {
            textView.setText("Please set any password first, to active this lock.");
        } else {
            textView.setText("Can't find any fingerprint. Please set a fingerprint first.");
        }

        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);

        dialog.show();

        // Re-syncs the fingerprint and auto-lock switches from the stored flags. This undoes the
        // flip the tap already made.
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            modeSwitch.setChecked(AppController.isAutoLockEnabled());

            if (AppController.isFingerprintLockEnabled()) {
                fingerprintSwitch.setChecked(true);
            } else {
                fingerprintSwitch.setChecked(false);
            }
        });

        btnOk.setOnClickListener(view -> {
            dialog.dismiss();

            if (type.equals("pinlock")) {
                // Sends the user to create a password. On return, onResume refreshes the switches
                // from whatever was saved.
                Intent intent = new Intent(LockSettings.this, LockScreenActivity.class);
                intent.putExtra("Type", "CreatePassword");
                startActivity(intent);
            } else {
                // Opens the system security settings so a fingerprint can be enrolled. Enrollment
                // is read again in refreshSwitches on the next resume.
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                LockSettings.this.startActivity(intent);
            }
        });
    }

    private void startLockScreen(String type) {
        // Does nothing while no password lock is enabled. refreshSwitches hides the row that calls
        // this in that state.
        if (AppController.isPasswordLockEnabled()) {
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("Type", type);
            startActivity(intent);
        }
    }

    private void toggleLock() {
        // Turning the lock on only checks the switch and starts password creation, and no flag is
        // written here. When the user returns, refreshSwitches in onResume re-reads the stored
        // flags, so the switch shows whatever was saved.
        if (!AppController.isAppLockEnabled()) {
            lockSwitch.setChecked(true);
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("Type", "CreatePassword");
            startActivity(intent);
        } else {
            // Turning the lock off clears every lock flag, so no lock that depends on it stays on.
            // It also unchecks all four switches to match.
            AppController.setPasswordLockEnabled(false);
            AppController.setAppLockEnabled(false);
            AppController.setFingerprintLockEnabled(false);
            AppController.setAutoLockEnabled(false);

            pinSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            lockSwitch.setChecked(false);
            modeSwitch.setChecked(false);
        }
    }

    /**
     * Fingerprint needs a password first. A tap while it is on turns it off; enabling it also sets
     * the app and password flags.
     */
    private void toggleFingerprint() {
        if (!AppController.isPasswordLockEnabled()) {
            showLockDialog("pinlock");
        } else {
            // A tap on a switch that is on has already unchecked it. The setChecked(false) call
            // also covers a tap on the row, which does not flip the switch.
            if (AppController.isFingerprintLockEnabled()) {
                AppController.setFingerprintLockEnabled(false);
                fingerprintSwitch.setChecked(false);
            } else if (fingerprintEnrolled) {
                AppController.setFingerprintLockEnabled(true);
                AppController.setAppLockEnabled(true);
                AppController.setPasswordLockEnabled(true);
            } else {
                // With no enrolled fingerprint, the dialog offers the system settings, and its
                // Cancel button resets the switch from the stored flag.
                showLockDialog("fingerprint");
            }
        }
    }

    private void toggleAutoLock() {
        // Auto-lock needs a password lock. Without one, the prompt is shown and its Cancel button
        // restores modeSwitch.
        if (!AppController.isPasswordLockEnabled()) {
            showLockDialog("pinlock");
        } else {
            // isChecked already holds the new state, because the switch flips itself before its
            // click listener runs. That value is stored as it is.
            AppController.setAutoLockEnabled(modeSwitch.isChecked());
        }
    }

    private void togglePassword(String type) {
        // Uses the same pattern as toggleLock but keys on the password flag. Enabling starts
        // password creation in LockScreenActivity, and disabling clears all four flags and
        // switches.
        if (!AppController.isPasswordLockEnabled()) {
            pinSwitch.setChecked(true);
            Intent intent = new Intent(this, LockScreenActivity.class);
            intent.putExtra("Type", type);
            startActivity(intent);
        } else {
            AppController.setPasswordLockEnabled(false);
            AppController.setAppLockEnabled(false);
            AppController.setFingerprintLockEnabled(false);
            AppController.setAutoLockEnabled(false);

            pinSwitch.setChecked(false);
            fingerprintSwitch.setChecked(false);
            lockSwitch.setChecked(false);
            modeSwitch.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and after returning from LockScreenActivity or the system settings,
        // so the switches and fingerprint enrollment match the stored flags and the device state.
        refreshSwitches();
    }
}
