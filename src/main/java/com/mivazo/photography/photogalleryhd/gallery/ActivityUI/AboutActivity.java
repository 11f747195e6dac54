/*
 * Shows a toolbar whose up arrow finishes the screen, plus a line with the installed package's
 * version name.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivazo.photography.photogalleryhd.gallery.R;

/**
 * About screen: the app name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView version = findViewById(R.id.about_version);
        // If the package lookup throws, the version line is left blank and the screen still opens.
        try {
            version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            version.setText("");
        }
    }
}
