/*
 * Runs at launch. It applies the stored language, initializes AdManager, records the screen size
 * in AppController, and shows either the privacy-policy prompt or the accepted view. Moving on
 * needs both AppController's stored policy flag and AlbumSettings.isAccepted(). The activity then
 * opens LockScreenActivity when both the PIN lock and the gallery lock are on, otherwise
 * GalleryMainActivity, and finishes. The start can come from a 250 ms delayed start, from the
 * accept button or from a granted result for request 102.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.util.AlbumSettings;
import app.util.FileUtils;

import ads.AdManager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity {

    private TextView versionText;

    private AlbumSettings policyChecker;

    /**
     * Opens the lock screen with Type "GalleryMainActivity" when both locks are enabled, and the
     * main screen otherwise. It then finishes the splash, so back does not return to it.
     */
    private void launchMainActivity() {
        if (AppController.isPinLockEnabled() && AppController.isGalleryAppLockEnabled()) {
            Intent intent = new Intent(SplashScreen.this, LockScreenActivity.class);
            intent.putExtra("Type", "GalleryMainActivity");
            startActivity(intent);
        } else {
            startActivity(new Intent(SplashScreen.this, GalleryMainActivity.class));
        }
        finish();
    }

    /**
     * First replaces "System Language", in any letter case, with FileUtils.getSystemLanguage(). It
     * then sets both the JVM default locale and the base context's resource configuration to a
     * Locale built from that name.
     */
    public void applyLanguage(String name) {
        if (name.equalsIgnoreCase("System Language")){
            name = FileUtils.getSystemLanguage();
        }
        Locale myLocale = new Locale(name);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Log.d("Language", "setLangRecreate: ");
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated with the chosen language's
        // resources.
        applyLanguage(AppController.getLanguageName());

        setContentView(2131492915);
        AdManager.getInstance().init(this);
        // The screen's pixel size is stored in static fields of AppController.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        AppController.screenHeight = displaymetrics.heightPixels;
        AppController.screenWidth = displaymetrics.widthPixels;

        policyChecker = new AlbumSettings(SplashScreen.this);
        versionText = (TextView) findViewById(2131297213);
        // If looking up the package info throws, the version label is hidden and the launch goes
        // on.
        try {
            String version = SplashScreen.this.getPackageManager().getPackageInfo(SplashScreen.this.getPackageName(), 0).versionName;
            versionText.setText("Version " + version);
        } catch (Exception unused) {
            versionText.setVisibility(View.GONE);
        }


        final CheckBox acceptCheckBox = (CheckBox) findViewById(2131297039);
        final LinearLayout acceptedLayout = (LinearLayout) findViewById(2131296642);
        final LinearLayout policyLayout = (LinearLayout) findViewById(2131296915);
        // When the policy was accepted earlier, the prompt is skipped and the start waits 250 ms,
        // choosing the lock screen or the main screen the same way launchMainActivity does. If
        // AlbumSettings.isAccepted() is false, the screen stays on the accepted view.
        if (AppController.isPrivacyPolicyAccepted()) {
            policyLayout.setVisibility(View.GONE);
            acceptedLayout.setVisibility(View.VISIBLE);
            if (policyChecker.isAccepted()) {
               new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (AppController.isPinLockEnabled()&&AppController.isGalleryAppLockEnabled()) {
                            Intent intent = new Intent(SplashScreen.this, LockScreenActivity.class);
                            intent.putExtra("Type", "GalleryMainActivity");
                            SplashScreen.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashScreen.this, GalleryMainActivity.class);
                            SplashScreen.this.startActivity(intent);
                        }
                        SplashScreen.this.finish();
                    }
                } , 250);
            }
        } else {
            policyLayout.setVisibility(View.VISIBLE);
            acceptedLayout.setVisibility(View.GONE);
        }
        ((Button) findViewById(2131296429)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acceptance requires the checkbox. If it is unchecked, a toast appears and the
                // policy view stays.
                if (acceptCheckBox.isChecked()) {
                    acceptedLayout.setVisibility(View.VISIBLE);
                    policyLayout.setVisibility(View.GONE);

                    // The acceptance flag is saved before the AlbumSettings check, so later starts
                    // skip the prompt even when that check fails now.
                    AppController.setPrivacyPolicyAccepted(true);
                    if (policyChecker.isAccepted()) {
                        launchMainActivity();
                    }
                } else {
                    acceptedLayout.setVisibility(View.GONE);
                    policyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(SplashScreen.this, "Accept the privacy policy.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((TextView) findViewById(2131296457)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the URL from a string resource with ACTION_VIEW. Any failure, such as
                    // no app able to handle it, is only printed.
                    String url = SplashScreen.this.getString(2131886449);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    SplashScreen.this.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * This method does not call the superclass for request 102. Any other request code goes to the
     * superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {


        // Only the first result is checked. A denial leaves the user on this screen.
        if (requestCode == 102) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                launchMainActivity();

            }
        } else{
            super.onRequestPermissionsResult(requestCode, strArr, grantResults);
        }
    }

}
