/*
 * Shows a PIN pad, and optionally fingerprint sensing, whose behaviour is picked by the "Type"
 * string extra of the starting intent. onCreate reads that type, then builds the screen with
 * initViews and setupPinView in that order. When finger lock is on, a FingerprintHelper listens
 * until onDestroy cancels it. A completed PIN is either stored through AppController (create or
 * change, then on to PasswordRecoverSetActivity) or compared with the stored one, after which the
 * activity finishes or opens the gallery, settings or vault screen. The shared lockType field
 * steers the title, recovery link, PIN handler, fingerprint handler and back key.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import app.graphics.BitmapTinter;
import feedback.InputFeedback;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

public class LockScreenActivity extends AppCompatActivity {
    private PinLockView pinLockView;
    private IndicatorDots indicatorDots;
    private ImageView lockIcon;

    private BitmapTinter iconTinter;
    private int iconSize;
    private TextView recoveryLink;
    private TextView titleView;
    private TypedArray styleAttrs;
    private ImageView fingerprintIcon;
    /**
     * Every type check uses equalsIgnoreCase, so "Settings" and "settings" act the same. A value
     * matching no known type gets a plain "Password" title and a PIN pad whose completion does
     * nothing.
     */
    private String lockType = "";
    private FingerprintHelper fingerprintHelper;

    /**
     * Must run before setupPinView, which calls setVisibility on recoveryLink for some types and
     * needs it already found here.
     */
    private void initViews() {
        fingerprintIcon = findViewById(R.id.fingerprint);
        recoveryLink = findViewById(R.id.recoveryLink);

        // The tinter, icon size and style array must be ready before setIconBitmap below, which
        // reads all three.
        iconTinter = new BitmapTinter(this);
        iconSize = getResources().getDimensionPixelSize(R.dimen.lock_icon_size);
        Resources resources = getResources();
        styleAttrs = resources.obtainTypedArray(R.array.default_style);

        lockIcon = findViewById(R.id.lock_icon);
        setIconBitmap(lockIcon, "lock");

        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery replaces this screen, and finish removes the lock from the back stack,
                // so leaving recovery does not land back here.
                Intent intent = new Intent(LockScreenActivity.this, PasswordRecoveryActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Only shows or hides the icon; the sensor listening itself starts in onCreate under the
        // same AppController check.
        if (AppController.isFingerLockEnabled()) {
            fingerprintIcon.setVisibility(View.VISIBLE);
        } else {
            fingerprintIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setupPinView() {
        titleView = findViewById(R.id.title_text);
        // The recovery link stays visible only for the four types that check a stored PIN; it is
        // hidden for Create, Change and unknown types.
        if (lockType.equalsIgnoreCase("CreatePassword")) {
            titleView.setText("Create Password");
            recoveryLink.setVisibility(View.GONE);
        } else if (lockType.equalsIgnoreCase("Unlock")) {
            titleView.setText("Enter Password");
        } else if (lockType.equalsIgnoreCase("settings")) {
            titleView.setText("Enter Password");
        } else if (lockType.equalsIgnoreCase("GalleryMainActivity")) {
            titleView.setText("Enter Password");
        } else if (lockType.equalsIgnoreCase("MediaVaultActivity")) {
            titleView.setText("Enter Password");
        } else if (lockType.equalsIgnoreCase("ChangePassword")) {
            titleView.setText("Change Password");
            recoveryLink.setVisibility(View.GONE);
        } else {
            titleView.setText("Password");
            recoveryLink.setVisibility(View.GONE);
        }

        pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.setButtonSize((int) getResources().getDimension(R.dimen.lock_num_btn_size));
        // The digit text size comes from AppController scaling the base value 30 to the screen
        // height, while the button size is a fixed dimension resource.
        pinLockView.setTextSize((int) AppController.scaleHeight(30));

        indicatorDots = findViewById(R.id.indicator_dots);

        // Once attached, the dots fill as digits are typed, showing how many have been entered.
        pinLockView.attachIndicatorDots(indicatorDots);
        pinLockView.setShowDeleteButton(true);

        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onPinChange(int pinLength, String text) {
                Log.d("LockScreen", "onPinChange");
            }

            @Override
            public void onComplete(String text) {
                Log.d("LockScreen", "onComplete");
                if (lockType.equalsIgnoreCase("CreatePassword") || lockType.equalsIgnoreCase("ChangePassword")) {
                    // The PIN is saved before moving on, so PasswordRecoverSetActivity follows an
                    // already stored PIN; finish keeps this screen off the back stack.
                    AppController.setTxtPassword(text);
                    Intent intent = new Intent(LockScreenActivity.this, PasswordRecoverSetActivity.class);
                    startActivity(intent);
                    finish();
                } else if (lockType.equalsIgnoreCase("Unlock")) {
                    // Example: with "1234" stored, typing "1234" finishes the activity, while
                    // typing "1243" resets the dots and the user starts over.
                    if (AppController.getTxtPassword().equalsIgnoreCase(text)) {
                        finish();
                    } else {
                        pinLockView.resetPinLockView();
                    }
                } else if (lockType.equalsIgnoreCase("settings") || lockType.equalsIgnoreCase("GalleryMainActivity") || lockType.equalsIgnoreCase("MediaVaultActivity")) {
                    if (AppController.getTxtPassword().equalsIgnoreCase(text)) {
                        // The type picks the target screen only after a match, and the finish that
                        // follows drops the lock so back from the target does not return to it.
                        if (lockType.equalsIgnoreCase("GalleryMainActivity")) {
                            Intent intent = new Intent(LockScreenActivity.this, GalleryMainActivity.class);
                            startActivity(intent);
                        } else if (lockType.equalsIgnoreCase("settings")) {
                            Intent intent = new Intent(LockScreenActivity.this, LockSettings.class);
                            startActivity(intent);
                        } else if (lockType.equalsIgnoreCase("MediaVaultActivity")) {
                            Intent intent = new Intent(LockScreenActivity.this, MediaVaultActivity.class);
                            startActivity(intent);
                        }

                        finish();
                    } else {

                        pinLockView.resetPinLockView();
                        InputFeedback.shake(LockScreenActivity.this);
                        Toast.makeText(LockScreenActivity.this, "Wrong password", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    /**
     * Decodes the lock drawable, tints it to a colour from the style array at iconSize by
     * iconSize, and sets the result. Every icon name falls through the default to the same
     * drawable.
     */
    private void setIconBitmap(ImageView imageView, String iconName) {
        try {
            Bitmap bitmap;
            Resources resources = getResources();
            switch (iconName) {
                case "lock":
                default:
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.lock_icon);
                    break;
            }
            imageView.setImageBitmap(iconTinter.tint(iconSize, iconSize,
                    styleAttrs.getColor(8, R.color.lock_default_icon_color), bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.lock_icon);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlocking guards the screen underneath, so back sends the app home instead of closing.
        if (lockType.equalsIgnoreCase("Unlock")) {
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setupPinView, since both look views up by
        // id.
        setContentView(R.layout.activity_lock_screen);

        Window window = this.getWindow();
        try {
            // A failure while colouring the navigation bar is only printed, so the rest of setup
            // still runs.
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black_panel_ribbon));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Read before the view setup calls, because both of them branch on lockType.
            lockType = getIntent().getStringExtra("Type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
        setupPinView();

        // This is the only place the helper is created, so it stays null when finger lock is off,
        // which is what onDestroy checks.
        if (AppController.isFingerLockEnabled()) {
            fingerprintHelper = new FingerprintHelper(this);
            fingerprintHelper.authenticate(new FingerprintHelper.AuthCallback() {

                @Override
                public void onError(int errMsgId, CharSequence errString) {
                }

                @Override
                public void onHelp(int helpMsgId, CharSequence helpString) {

                }

                @Override
                public void onSuccess(FingerprintManager.AuthenticationResult result) {
                    // A fingerprint cannot stand in for a PIN that is being created or changed.
                    if (lockType.equalsIgnoreCase("CreatePassword") || lockType.equalsIgnoreCase("ChangePassword")) {
                        return;
                    }
                    if (lockType.equalsIgnoreCase("settings")) {
                        Intent intent = new Intent(LockScreenActivity.this, LockSettings.class);
                        startActivity(intent);
                    } else if (lockType.equalsIgnoreCase("GalleryMainActivity")) {
                        Intent intent = new Intent(LockScreenActivity.this, GalleryMainActivity.class);
                        startActivity(intent);
                    } else if (lockType.equalsIgnoreCase("MediaVaultActivity")) {
                        Intent intent = new Intent(LockScreenActivity.this, MediaVaultActivity.class);
                        startActivity(intent);
                    }

                    finish();
                }

                @Override
                public void onFailed() {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the fingerprint listening started in onCreate when this screen is destroyed;
        // nothing is cancelled when finger lock was off.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
    }
}
