/*
 * Lists languages through LanguageAdapter in a vertical RecyclerView under a toolbar whose
 * navigation arrow finishes the activity. selectLanguage stores the chosen name in AppController,
 * applies the matching locale through FileUtils and closes the screen.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.adapter.LanguageAdapter;

import app.util.FileUtils;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

public class SelectLanguageActivity extends AppCompatActivity {

    private RecyclerView languageList;

    private void setupLanguageList() {
        languageList = (RecyclerView) findViewById(2131296954);
        LinearLayoutManager languageLayoutManager = new LinearLayoutManager(this);
        languageList.setLayoutManager(languageLayoutManager);

        LanguageAdapter languageAdapter = new LanguageAdapter(this);
        languageList.setAdapter(languageAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle(getString(2131886483));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * "System Language" is matched ignoring case. SplashScreen.applyLanguage resolves the same
     * stored value on each start.
     */
    public void selectLanguage(String name) {
        // The stored choice keeps "System Language"; only the applied locale is resolved
        String language = name;
        if (name.equalsIgnoreCase("System Language")) {
            language = FileUtils.getSystemLanguage();
        }
        AppController.setLanguage(name);
        FileUtils.setLocale(this, language);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupToolbar and setupLanguageList look up views, so they must follow setContentView.
        setContentView(2131492914);
        setupToolbar();
        setupLanguageList();
    }
}
