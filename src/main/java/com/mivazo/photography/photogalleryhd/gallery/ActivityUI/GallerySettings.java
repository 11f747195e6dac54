/*
 * Runs the settings screen. onCreate sets the layout, the enter transition, the toolbar and the ad
 * banner, then initViews loads stored preferences from AppController into the switches and gives
 * each row a listener. A row opens another activity, shares the app, toggles a stored flag or
 * opens a dialog. The grid dialog keeps column counts in the mediaGridCount and albumGridCount
 * fields while the user drags, and the grid and theme dialogs both write to AppController only
 * from their positive buttons. The TypedArray obtained in initViews is shared with setIconBitmap
 * and recycled in onDestroy.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.adapter.ThemePagerAdapter;

import app.util.BitmapUtils;
import app.util.ShareHelper;

import app.graphics.BitmapTinter;

import ads.AdManager;

import app.base.BaseActivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.mediationsdk.IronSource;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.BubbleSeekBar.BubbleSeekBar;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.dialogs.SingleChoiceDialog;

public class GallerySettings extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private LinearLayout lockLayout, gridLayout, languageLayout, shareLayout, excludedFoldersLayout;
    private RelativeLayout fastScrollerLayout, exitDialogLayout;
    private SwitchCompat fastScrollerSwitch, exitDialogSwitch;
    private Dialog gridDialog;
    /**
     * Working column counts for the grid dialog. setupGridDialog loads them from AppController,
     * the dialog's sliders overwrite them, and only the positive button stores them. Unlike the
     * other fields, these are package-private.
     */
    int mediaGridCount = 0, albumGridCount = 0;
    /**
     * The tinter, color array and pixel size used by setIconBitmap are all set in initViews, so
     * setIconBitmap must not run before it.
     */
    private BitmapTinter iconTinter;
    private TypedArray colorArray;
    private int iconSize;
    /**
     * These mirror the switches' checked state. The fast-scroller flag is also flipped directly by
     * its row's click listener.
     */
    private boolean fastScrollerEnabled = false;
    private boolean exitDialogEnabled = false;


    /**
     * Builds a cancelable dialog whose only button is Cancel, which dismisses it. It stores
     * nothing and appears when the exit-dialog switch is toggled without an in-app purchase.
     */
    private void showConfirmDialogBuilder() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(true);
        builder.content(2131886453).contentColor(ContextCompat.getColor(this, 2131099686)).title(2131886450).titleColor(ContextCompat.getColor(this, 2131099705))
                .negativeText("Cancel")
                .negativeColor(ContextCompat.getColor(this, 2131099686)).onNegative(new MaterialDialog.SingleButtonCallback() {
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Decodes one of two drawables, choosing the first only when type equals "mediagrid". It shows
     * the drawable as an iconSize by iconSize bitmap, tinted with the first color of colorArray or
     * with a fixed color resource when that entry has none. Any exception, including the one a
     * null type throws, leaves the view showing an untinted drawable.
     */
    private void setIconBitmap(ImageView view, String type) {
        try {
            Resources resources = getResources();
            Bitmap bitmap = type.equals("mediagrid") ? BitmapFactory.decodeResource(resources, 2131230969) : BitmapFactory.decodeResource(resources, 2131231183);

            view.setImageBitmap(iconTinter.tint(iconSize, iconSize, colorArray.getColor(0, getResources().getColor(2131099786)), bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(2131231183);
        }
    }

    /**
     * Makes the toolbar the action bar with an up arrow, which reaches onOptionsItemSelected as
     * android.R.id.home. appBarLayout is kept here as the shared element for the lock screen
     * transition.
     */
    private void setupToolbar() {
        appBarLayout = findViewById(2131296383);
        toolbar = findViewById(2131297137);
        toolbar.setTitle(2131886488);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the themes in a pager inside a dialog and, on the positive button, saves the name of
     * the page then showing.
     */
    private void showThemeDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(2131886506).positiveText(2131886484).negativeText(2131886140);
        View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(2131493104, null);
        builder.customView(layout, false);
        // The pager's page order must match this array, because the positive button maps the
        // current page index straight into themeNames: page 2 saves the third name.
        String[] themeNames = {getString(2131886283), getString(2131886237), getString(2131886148), getString(2131886149)};

        ViewPager viewPager = layout.findViewById(2131296892);
        viewPager.setAdapter(new ThemePagerAdapter(GallerySettings.this));
        viewPager.setPageMargin(BitmapUtils.dpToPx(32.0F, getResources()).intValue());

        // Opens the pager on the stored theme. A stored name that matches none of the four leaves
        // the pager on its first page.
        String themesType = AppController.getThemesType();
        String materialLightTheme = getString(2131886283);
        String lightTheme = getString(2131886237);
        String darkTheme = getString(2131886148);
        String darkOledTheme = getString(2131886149);

        if (themesType.equals(materialLightTheme)) {
            viewPager.setCurrentItem(0);
        } else if (themesType.equals(lightTheme)) {
            viewPager.setCurrentItem(1);
        } else if (themesType.equals(darkTheme)) {
            viewPager.setCurrentItem(2);
        } else if (themesType.equals(darkOledTheme)) {
            viewPager.setCurrentItem(3);
        }
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The chosen name is compared with the dark OLED name ignoring case. Each branch
                // that saves also sets AppController.isActive and shows a toast naming the theme.
                if (themeNames[viewPager.getCurrentItem()].equalsIgnoreCase(darkOledTheme)) {
                    // This theme is only offered from API level 28 on. Below 28, nothing is saved
                    // and the current theme stays.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        Toast.makeText(GallerySettings.this.context, "Your phone does not support this theme.", Toast.LENGTH_SHORT).show();
                    } else {
                        AppController.setThemesType(themeNames[viewPager.getCurrentItem()]);

                        AppController.isActive = true;
                        Toast.makeText(GallerySettings.this, "Theme " + themeNames[viewPager.getCurrentItem()] + " selected", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    AppController.setThemesType(themeNames[viewPager.getCurrentItem()]);

                    AppController.isActive = true;
                    Toast.makeText(GallerySettings.this, "Theme " + themeNames[viewPager.getCurrentItem()] + " selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.show();
    }


    /**
     * Called from onCreate. It creates the helpers setIconBitmap needs, loads both switches from
     * AppController before their listeners are attached, and then wires every row.
     */
    private void initViews() {


        ShareHelper share = new ShareHelper(GallerySettings.this);
        iconTinter = new BitmapTinter(this);
        iconSize = getResources().getDimensionPixelSize(2131166031);
        colorArray = getResources().obtainTypedArray(2130903043);

        lockLayout = findViewById(2131296766);
        gridLayout = findViewById(2131296804);
        languageLayout = findViewById(2131296742);
        exitDialogLayout = findViewById(2131296593);
        shareLayout = findViewById(2131297048);
        fastScrollerLayout = findViewById(2131296601);
        fastScrollerSwitch = findViewById(2131296602);
        exitDialogSwitch = findViewById(2131296594);

        // setChecked runs before setOnCheckedChangeListener below, so loading the stored value
        // does not write it back to AppController.
        fastScrollerEnabled = AppController.isFastScrollerEnabled();
        fastScrollerSwitch.setChecked(fastScrollerEnabled);

        exitDialogEnabled = AppController.isExitDialogEnabled();
        exitDialogSwitch.setChecked(exitDialogEnabled);

        excludedFoldersLayout = findViewById(2131296590);

        // The lock row is made visible whatever the layout declares.
        lockLayout.setVisibility(View.VISIBLE);


        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a PIN lock set, the lock settings are reached through LockScreenActivity
                // with Type "settings", animating appBarLayout as a shared element named
                // "appBarLayout". Otherwise LockSettings opens directly.
                if (AppController.isPinLockEnabled()) {
                    Intent intent = new Intent(GallerySettings.this, LockScreenActivity.class);
                    intent.putExtra("Type", "settings");
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(GallerySettings.this, appBarLayout, "appBarLayout");
                    startActivity(intent, compat.toBundle());
                } else {
                    Intent intent = new Intent(GallerySettings.this, LockSettings.class);
                    startActivity(intent);
                }
            }
        });
        gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGridDialog();
            }
        });
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GallerySettings.this, SelectLanguageActivity.class);
                startActivity(intent);
            }
        });
        // Flips the in-memory flag, then the switch, whose listener stores it.
        fastScrollerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fastScrollerEnabled) {
                    fastScrollerEnabled = true;
                } else {
                    fastScrollerEnabled = false;
                }
                fastScrollerSwitch.setChecked(fastScrollerEnabled);
            }
        });

        // Each check change stores the new state, whether it comes from a tap on the switch or
        // from the row's setChecked call.
        fastScrollerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fastScrollerEnabled = isChecked;
                AppController.setFastScrollerEnabled(fastScrollerEnabled);
            }
        });

        exitDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is kept and stored only when AppController reports the in-app
                // purchase. Otherwise exitDialogEnabled and the stored value stay as they were and
                // the information dialog appears.
                if (AppController.isInAppPurchased()) {
                    exitDialogEnabled = isChecked;
                    AppController.setExitDialogEnabled(exitDialogEnabled);
                } else {
                    showConfirmDialogBuilder();
                }
            }
        });
        // This listener captures the ShareHelper created at the start of initViews.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share.shareApp();
            }
        });
        excludedFoldersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GallerySettings.this, ExcludedFoldersScreen.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Binds the grid dialog's views. Each grid has two sliders that write the same count field:
     * the BubbleSeekBar stores its progress as is, while the plain SeekBar stores progress plus
     * one and updates the column label, so a SeekBar at progress 2 gives a count of 3. Whichever
     * slider moved last decides what the positive button saves. Cancel dismisses without storing,
     * and the next opening reloads the counts from AppController.
     */
    private void setupGridDialog(Dialog dialog) {
        final LinearLayout llDefaultMediaTab = (LinearLayout) dialog.findViewById(2131296805);
        final LinearLayout llDefaultAlbumTab = (LinearLayout) dialog.findViewById(2131296369);
        final TextView tvNumberOfMediaColumn = (TextView) dialog.findViewById(2131296803);
        final TextView tvNumberOfAlbumColumn = (TextView) dialog.findViewById(2131296368);
        final BubbleSeekBar mediaGrid = (BubbleSeekBar) dialog.findViewById(2131296786);
        SeekBar mediaGridSeekBar = (SeekBar) dialog.findViewById(2131296808);
        final BubbleSeekBar albumGrid = (BubbleSeekBar) dialog.findViewById(2131296773);
        SeekBar albumGridSeekBar = (SeekBar) dialog.findViewById(2131296373);
        mediaGridCount = AppController.getMediaGrid();
        albumGridCount = AppController.getAlbumGrid();
        tvNumberOfMediaColumn.setText(String.valueOf(mediaGridCount));
        tvNumberOfAlbumColumn.setText(String.valueOf(albumGridCount));
        // Only the bubble bars are set to the stored counts here; the plain SeekBars are not set,
        // while the labels show the stored values.
        mediaGrid.setVisibility(View.VISIBLE);

        // This layout's default-tab rows are hidden.
        llDefaultMediaTab.setVisibility(View.GONE);
        llDefaultAlbumTab.setVisibility(View.GONE);
        mediaGrid.setProgress(mediaGridCount);
        albumGrid.setProgress(albumGridCount);

        mediaGrid.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {

            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                mediaGridCount = progress;
            }
        });
        mediaGridSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaGridCount = progress + 1;
                tvNumberOfMediaColumn.setText(String.valueOf(mediaGridCount));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        albumGrid.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {

            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                albumGridCount = progress;
            }
        });
        albumGridSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                albumGridCount = progress + 1;
                tvNumberOfAlbumColumn.setText(String.valueOf(albumGridCount));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The buttons are looked up on the gridDialog field, which showGridDialog sets to the same
        // dialog it passes in.
        View tvNegative = gridDialog.findViewById(2131296425);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gridDialog.dismiss();
            }
        });
        View tvPositive = gridDialog.findViewById(2131296433);
        tvPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The counts reach AppController only here, and layoutChanged is set along with them.
                AppController.setMediaGrid(mediaGridCount);
                AppController.setAlbumGrid(albumGridCount);
                AppController.layoutChanged = true;
                gridDialog.dismiss();
            }
        });
    }

    /**
     * Each call creates a new Dialog, replacing gridDialog, with no title bar, a custom window
     * animation and the keyboard kept hidden. The icon is tinted before show(), and
     * setupGridDialog runs after show() with counts read fresh from AppController.
     */
    private void showGridDialog() {
        gridDialog = new Dialog(this);
        gridDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridDialog.setContentView(2131493035);
        // A transparent window background, so only the layout's own background shows.
        gridDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gridDialog.getWindow().getAttributes().windowAnimations = 2131952836;
        gridDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setIconBitmap((ImageView) gridDialog.findViewById(2131296698), "mediagrid");

        gridDialog.show();
        setupGridDialog(gridDialog);
    }


    /**
     * Dispatches on the clicked view's id: one id shows a SingleChoiceDialog, another shows the
     * theme dialog, and any other id does nothing.
     */
    public void onClick(View v) {
        int  i = v.getId();
        if (i == 2131297074) {
            new SingleChoiceDialog(this).show();
        } else if (i == 2131297129) {
            showThemeDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("onConfigurationChanged", "onConfigurationChanged: ");
    }

    /**
     * The content view must be set before setupToolbar and initViews look up views.
     * setResult(RESULT_OK) comes first, so the caller gets RESULT_OK whenever this screen
     * finishes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492904);
        setResult(RESULT_OK);


        AdManager.getInstance().showInterstitial(this);

        // The screen slides in from the bottom. The status and navigation bar backgrounds are
        // excluded, so they stay in place.
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.excludeTarget(android.R.id.navigationBarBackground, true);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(slide);
        setupToolbar();
        AdManager.getInstance().showBannerContainer(this, false, null);
        initViews();
    }


    /**
     * Recycles the TypedArray from initViews, so nothing may read colorArray after this. The
     * banner is destroyed if AdManager holds one, and any exception from that is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        colorArray.recycle();

        try {
            if (AdManager.getInstance().bannerLayout != null) {
                IronSource.destroyBanner(AdManager.getInstance().bannerLayout);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The up arrow finishes through supportFinishAfterTransition, which plays the exit transition,
     * and the item is still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }
}
