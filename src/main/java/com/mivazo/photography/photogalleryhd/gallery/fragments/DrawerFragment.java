/*
 * Fills the navigation drawer for GalleryMainActivity. It picks a light or dark layout from the
 * stored theme name, shows media counts and the app version, and routes each menu row to a screen.
 * onAttach and onCreateView store the host as both context and activity. The host must call
 * setupDrawer with its DrawerLayout and Toolbar so the drawer can open, close and shut after a row
 * is tapped. Every row click passes through onClick to handleClick, which also records first
 * visits through AppController to hide the matching badge. setCounts lets the host fill in the
 * statistics once the view exists.
 */
package com.mivazo.photography.photogalleryhd.gallery.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.AboutActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.ExcludedFoldersScreen;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.FavoriteImagesActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GallerySettings;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.MediaColorActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.RecentMediaActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.WhatsAppStatusActivity;
import com.mivazo.photography.photogalleryhd.gallery.Advertize.CustomAds.CustomAdsActivity;
import com.mivazo.photography.photogalleryhd.gallery.Settings.LockSettings;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.LockView.LockScreenActivity;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and again in onCreateView. It is used to build dialogs and for intents
     * started through the host rather than through the fragment.
     */
    Context context;
    /**
     * The stored theme name and the four localized names that onCreateView compares it with.
     */
    String themeName, themeSystem, themeLight, themeDark, themeDarkAlt;
    private DrawerLayout drawerLayout;
    private LinearLayout menuLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The same object as context, cast to the host type. The cast in onAttach throws
     * ClassCastException if the host is not a GalleryMainActivity.
     */
    private GalleryMainActivity activity;
    /**
     * Public so the host can reach them. They are null until onCreateView has run bindViews, and
     * setCounts depends on them.
     */
    public TextView versionText, albumCountText, videoCountText, photoCountText, vaultBadge, colorBadge, hiddenFolderBadge, statusBadge;

    private int initialIndex = 1;

    /**
     * A badge stays visible until its feature is opened once. handleClick then sets the flag and
     * hides the badge. hiddenFolderBadge follows the hidden-folder flag.
     */
    private void bindViews(View view) {
        versionText = view.findViewById(R.id.version);
        photoCountText = view.findViewById(R.id.tv1);
        videoCountText = view.findViewById(R.id.tv2);
        albumCountText = view.findViewById(R.id.tv3);
        vaultBadge = view.findViewById(R.id.vaultBadge);
        colorBadge = view.findViewById(R.id.colorBadge);
        hiddenFolderBadge = view.findViewById(R.id.recentBadge);
        statusBadge = view.findViewById(R.id.statusBadge);

        // Each badge reads its flag only when the view is built. Later changes come only from
        // handleClick hiding the view directly.
        if (AppController.isWhatsAppStatusOpened()) {
            statusBadge.setVisibility(View.GONE);
        } else {
            statusBadge.setVisibility(View.VISIBLE);
        }

        if (AppController.isMediaColorOpened()) {
            colorBadge.setVisibility(View.GONE);
        } else {
            colorBadge.setVisibility(View.VISIBLE);
        }

        if (AppController.isMediaVaultOpened()) {
            vaultBadge.setVisibility(View.GONE);
        } else {
            vaultBadge.setVisibility(View.VISIBLE);
        }

        if (AppController.isHiddenFolderOpened()) {
            hiddenFolderBadge.setVisibility(View.GONE);
        } else {
            hiddenFolderBadge.setVisibility(View.VISIBLE);
        }

        LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.HomeItem);
        LinearLayout favLayout = (LinearLayout) view.findViewById(R.id.favorites_layout);
        LinearLayout recentMediaLayout = (LinearLayout) view.findViewById(R.id.lastMediaLayout);
        RelativeLayout statusLayout = (RelativeLayout) view.findViewById(R.id.whatsapp_lay);
        RelativeLayout mediaColorLayout = (RelativeLayout) view.findViewById(R.id.mediaColor);
        RelativeLayout mediaVaultLayout = (RelativeLayout) view.findViewById(R.id.mediaVault);
        LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.settings_layout);
        RelativeLayout hiddenFolderLayout = (RelativeLayout) view.findViewById(R.id.hiddenFolder);
        menuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        LinearLayout rateLayout = (LinearLayout) view.findViewById(R.id.rate_us_layout);
        LinearLayout removeLayout = (LinearLayout) view.findViewById(R.id.remove_ads_layout);
        LinearLayout aboutLayout = (LinearLayout) view.findViewById(R.id.about_layout);

        // Every row shares this fragment as its listener, and handleClick tells the rows apart by
        // view id.
        homeLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        recentMediaLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        mediaColorLayout.setOnClickListener(this);
        mediaVaultLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        hiddenFolderLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        // When the stored flag says to hide the purchase row, the row is removed from the layout,
        // so its click case cannot fire.
        if (AppController.isMenuLayoutHidden()) {
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleDrawer(View view) {
        // Wired to the toolbar navigation icon in setupDrawer, so drawerLayout is already set when
        // this runs.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else {
            this.drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void showLockPrompt() {
        // Shown when the vault is opened without a password. The positive button opens
        // LockSettings and the negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131952251);
        builder.setTitle(getString(2131886486));
        builder.setMessage(getString(2131886267));

        builder.setPositiveButton(getString(2131886487), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int idx) {
                dialog.dismiss();
                Intent intent = new Intent(context, LockSettings.class);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(2131886140), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int idx) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme name is read each time the view is created, so a theme change takes effect
        // when the fragment's view is rebuilt.
        themeName = AppController.getThemeName();
        themeSystem = getString(2131886283);
        themeLight = getString(2131886237);
        themeDark = getString(2131886148);
        themeDarkAlt = getString(2131886149);

        View view;
        // themeDark and themeDarkAlt get the second layout. Every other name, including an unknown
        // one, gets the first.
        if (themeName.equals(themeSystem)) {
            view = inflater.inflate(2131492961, container, false);

        } else if (themeName.equals(themeLight)) {
            view = inflater.inflate(2131492961, container, false);

        } else if (themeName.equals(themeDark) || themeName.equals(themeDarkAlt)) {
            view = inflater.inflate(2131492962, container, false);

        } else {
            view = inflater.inflate(2131492961, container, false);
        }
        // getActivity can be null here. In that case activity keeps the value set in onAttach.
        FragmentActivity hostActivity = getActivity();
        this.context = hostActivity;
        if (hostActivity != null) {
            this.activity = (GalleryMainActivity) hostActivity;
        }

        bindViews(view);

        // Any exception from the package lookup hides the version label instead of propagating.
        try {
            PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version " + version);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }

        return view;
    }

    public void onResume() {
        super.onResume();
    }

    public void handleClick(View view) {
        try {
            // drawerLayout is null until setupDrawer runs. The resulting exception is caught and
            // logged so the click is still handled.
            drawerLayout.closeDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (view.getId()) {
            case R.id.menu_layout:
                if (menuLayout != null) {
                    ((GalleryMainActivity) context).showPurchaseBanner(menuLayout);
                    break;
                }
                break;

            case R.id.HomeItem:
                Toast.makeText(activity, "Home", Toast.LENGTH_SHORT).show();
                break;

            case R.id.favorites_layout:
                // The favourites list is passed through a static field set just before launch. The
                // extras mark the screen as the favourites view and give its title.
                FavoriteImagesActivity.favorites = AppController.getFavorites();
                Intent favIntent = new Intent(this.getContext(), FavoriteImagesActivity.class);
                favIntent.putExtra("isFromFav", true);
                favIntent.putExtra("title", "Favorite Items");
                startActivity(favIntent);
                break;

            case R.id.lastMediaLayout:
                startActivity(new Intent(this.getContext(), RecentMediaActivity.class));
                break;

            case R.id.whatsapp_lay:
                // Marks the feature as seen and hides its badge at once, because bindViews reads
                // the flag only when the view is built.
                AppController.setWhatsAppStatusOpened(true);
                statusBadge.setVisibility(View.GONE);
                startActivity(new Intent(this.getContext(), WhatsAppStatusActivity.class));
                break;

            case R.id.mediaColor:
                AppController.setMediaColorOpened(true);
                colorBadge.setVisibility(View.GONE);
                startActivity(new Intent(this.getContext(), MediaColorActivity.class));
                break;

            case R.id.mediaVault:
                // When a password lock is enabled, opening the vault goes through
                // LockScreenActivity with type "MediaVaultActivity". Without one, the prompt
                // points the user to the lock settings.
                AppController.setMediaVaultOpened(true);
                vaultBadge.setVisibility(View.GONE);
                if (AppController.isPasswordLockEnabled()) {
                    Intent lockIntent = new Intent(context, LockScreenActivity.class);
                    lockIntent.putExtra("Type", "MediaVaultActivity");
                    startActivity(lockIntent);
                } else {
                    showLockPrompt();
                }
                break;

            case R.id.settings_layout:
                if (activity != null && !activity.isFinishing()) {
                    // Started from the host activity with request code 274, so the result arrives
                    // in the activity's onActivityResult. It is skipped when the host is null or
                    // finishing.
                    this.activity.startActivityForResult(new Intent(this.getContext(), GallerySettings.class), 274);
                    break;
                }
                break;

            case R.id.remove_ads_layout:
                startActivity(new Intent(context, CustomAdsActivity.class));
                break;

            case R.id.hiddenFolder:
                AppController.setHiddenFolderOpened(true);
                hiddenFolderBadge.setVisibility(View.GONE);
                startActivity(new Intent(this.getContext(), ExcludedFoldersScreen.class));
                break;

            case R.id.rate_us_layout:
                try {
                    // Builds the store page URL from this app's package name. If starting the view
                    // intent throws, the exception is logged and nothing opens.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.about_layout:
                startActivity(new Intent(this.getContext(), AboutActivity.class));
                break;
        }
    }

    public void setupDrawer(int index, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // The two string ids are the open and close descriptions the toggle uses for
        // accessibility.
        this.drawerToggle = new ActionBarDrawerToggle(this.activity, drawerLayout, toolbar, 2131886198, 2131886197) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the host's options menu on each open and close.
                DrawerFragment.this.activity.invalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DrawerFragment.this.activity.invalidateOptionsMenu();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar as the drawer opens: offset 0 keeps alpha 1.0, half open (0.5)
                // gives 0.75, and fully open (1.0) gives 0.5.
                toolbar.setAlpha(1.0f - (slideOffset / 2.0f));
            }
        };
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        // A tap on the navigation icon opens the drawer if it is closed and closes it if it is
        // open.
        this.drawerToggle.setToolbarNavigationClickListener(v -> toggleDrawer(v));
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // syncState is posted so it runs after layout, once the drawer's open state is settled,
        // which keeps the toolbar indicator in step.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                DrawerFragment.this.drawerToggle.syncState();
            }
        });
    }

    public void setCounts(int photoCount, int videoCount, int albumCount) {
        // Needs onCreateView to have run. Counts are shown as plain decimal strings with no
        // grouping.
        this.photoCountText.setText(String.valueOf(photoCount));
        this.videoCountText.setText(String.valueOf(videoCount));
        this.albumCountText.setText(String.valueOf(albumCount));
    }

    public void onClick(View view) {
        // The single entry point for every row registered in bindViews.
        handleClick(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so that handleClick and the dialogs have a context and host even when
        // getActivity returns null in onCreateView.
        this.context = context;
        this.activity = (GalleryMainActivity) context;
    }

}
