/*
 * Runs the gallery's main screen. It picks a layout from the stored theme, builds a tabbed pager
 * (first tab media, second albums) with a side drawer, a floating action button and a contextual
 * action bar, and connects in-app billing. User choices such as grid columns, filters, sort order,
 * display names and search text go into AppController. They then reach ImagesFragment and
 * AlbumsFragment as numeric message codes on those classes' static uiHandler fields. Selection
 * events come back through the ImageSelectionListener registered in onCreate, and contextual
 * actions go out through a static GalleryActionListener. onCreate must call initViews before
 * setupTabs, because setupTabs uses the toolbar, header views and galleryData that initViews
 * assigns.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.adapter.MediaPagerAdapter;

import app.util.FileUtils;

import app.util.MediaLoader;

import app.util.ViewUtils;

import app.dialogs.NewAlbumDialog;

import app.dialogs.RateAppDialog;

import app.gallery.albums.AlbumsFragment;

import app.gallery.albums.ImagesFragment;

import app.media.CommonPagerPreview;

import app.model.MediaItem;

import app.graphics.BitmapTinter;

import app.base.BaseActivity;

import app.callbacks.DocumentPickerCallback;

import app.callbacks.FileProgressCallback;

import app.callbacks.MediaSelectionCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.fragments.DrawerFragment;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.BubbleSeekBar.BubbleSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import app.loader.FileListLoader;

public class GalleryMainActivity extends BaseActivity {
    /**
     * Request code whose RESULT_OK reply carries the edited image's path, height and width extras,
     * which onActivityResult copies into the capture directory and registers.
     */
    private final int editRequestCode = 273;
    /**
     * Gate checked before any purchase flow starts; when it is false, showPurchaseBanner shows
     * only a "Billing not initialized." toast and the dialog's buy button does nothing.
     */
    private boolean billingReady = true;
    /**
     * Full-screen preview pager created in onCreate. It is given the FAB in initViews, receives
     * images added by camera or editor results, and hears about deletions from the selection
     * listener.
     */
    public CommonPagerPreview mediaController;
    /**
     * Must be set through setDeleteRequestCallback before a request with code 1110 returns
     * RESULT_OK. onActivityResult then calls it with null, two zeros and true.
     */
    public FileProgressCallback deleteRequestCallback;
    /**
     * Must be set through setWriteRequestCallback before a request with code 1111 returns
     * RESULT_OK. onActivityResult then calls it with nulls, zeros, false and a final true.
     */
    public DocumentPickerCallback writeRequestCallback;
    private String title = "";
    /**
     * These defaults are replaced in onCreate by localized string resources, which build the
     * header and tab count texts such as "12 Photos | 3 Videos".
     */
    String allLabel = "All";
    String photosLabel = "Photos";
    String videosLabel = "Videos";
    String albumsLabel = "Albums";

    long startTime = 0;
    long endTime = 0;
    /**
     * FAB icons indexed by tab position. animateFabIcon sets tabIcons[tabIndex], so each
     * selectable tab needs an entry here.
     */
    int[] tabIcons = {
            R.drawable.add_photo_menu,
            R.drawable.add_album_menu
    };
    /**
     * Output location given to the camera by captureImage and read back for request code 1. It
     * stays null until the first capture has started.
     */
    Uri cameraUri = null;
    /**
     * Filled in onCreate from string resources and compared with the stored theme name to choose
     * the content layout.
     */
    String currentTheme, themeSystem, themeLight, themeDark, themeDarkAlt;
    private FloatingActionButton fab;
    private BitmapTinter bitmapTinter;
    private int iconSize;
    private TypedArray colorArray;
    public TextView selectionTitle, selectionCount;
    private Dialog gridDialog;
    private LinearLayout purchaseBanner;
    /**
     * Static, so it stays set across activity instances. It is static because applyFilterSettings
     * is static and can only reach the listener through this field.
     */
    private static FilterListener filterListener;

    private TabLayout tabLayout;
    private Menu optionsMenu;

    private ImageView backgroundImage, headerImage;
    public TextView titleText, countText;

    private DrawerFragment drawerFragment;
    Toolbar toolbar;
    private LinearLayout topBar, cabBar;
    private ViewPager viewPager;
    private MediaLoader galleryData;
    private ImageView cabCloseButton, cabMenuButton;
    private ImageView optionButtonLeft, optionButtonRight;
    /**
     * Static receiver for contextual actions. It must be set before the CAB close button, popup
     * items or option buttons are used, because those handlers call it directly.
     */
    private static GalleryActionListener actionListener;
    private BillingClient billingClient;
    /**
     * Product details stored by querySkuDetails. The field stays null until that asynchronous
     * query returns OK with a non-empty list, so until then the buy button finds nothing to
     * launch.
     */
    private List skuDetailsList;

    /**
     * Binds the column-count dialog. It seeds columnCount and albumColumnCount from AppController,
     * lets the bubble seek bars or the plain seek bars edit them, and writes them back only when
     * OK is pressed. It must run after setContentView and after gridDialog is assigned, because
     * the Cancel and OK buttons are looked up on gridDialog rather than on the dialog argument.
     */
    private void initGridDialog(Dialog dialog) {
        LinearLayout rdoGrid3 = dialog.findViewById(R.id._rdo_grid_3s);
        LinearLayout rdoGrid2 = dialog.findViewById(R.id._rdo_grid_2s);

        TextView grid3Number = dialog.findViewById(R.id._grid_3_number);
        TextView grid2Number = dialog.findViewById(R.id._grid_2_number);

        BubbleSeekBar bubbleSeekBar3 = dialog.findViewById(R.id._seek_bubble_3s);
        SeekBar seekBar3 = dialog.findViewById(R.id._seekbar_3s);

        BubbleSeekBar bubbleSeekBar2 = dialog.findViewById(R.id._seek_bubble_2s);
        SeekBar seekBar2 = dialog.findViewById(R.id._seekbar_2s);

        // The stored values are read again on each opening, so edits from an earlier cancelled
        // dialog are discarded.
        columnCount = AppController.getMediaGrid();
        albumColumnCount = AppController.getAlbumGrid();

        grid3Number.setText(String.valueOf(columnCount));
        grid2Number.setText(String.valueOf(albumColumnCount));

        // Only the media bubble bar is forced visible and both radio rows are hidden. The album
        // bubble bar and the plain seek bars keep whatever visibility the layout gives them.
        bubbleSeekBar3.setVisibility(View.VISIBLE);
        rdoGrid3.setVisibility(View.GONE);
        rdoGrid2.setVisibility(View.GONE);

        // Bubble bars take the raw column count; a stored media grid of 3 sets progress 3.
        bubbleSeekBar3.setProgress(columnCount);
        bubbleSeekBar2.setProgress(albumColumnCount);

        bubbleSeekBar3.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                // Bubble progress maps straight to columns, but unlike the plain seek bar it does
                // not refresh grid3Number.
                columnCount = progress;
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // A plain SeekBar starts at 0, so the position is shifted by one: position 0 means
                // 1 column and position 3 means 4 columns.
                columnCount = position + 1;
                grid3Number.setText(String.valueOf(columnCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bubbleSeekBar2.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);

                albumColumnCount = progress;
            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                // Same shift as the media bar: album position 1 gives 2 columns, and the label
                // follows at once.
                albumColumnCount = position + 1;
                grid2Number.setText(String.valueOf(albumColumnCount));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        TextView btnCancel = gridDialog.findViewById(R.id.img_grid_cancel);
        TextView btnOK = gridDialog.findViewById(R.id.img_grid_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridDialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both counts are saved and the layout flag raised, then code 1005 goes to both
                // fragments' handlers. Both uiHandler fields must be non-null at this point.
                AppController.setMediaGrid(columnCount);
                AppController.setAlbumGrid(albumColumnCount);
                AppController.layoutChanged = true;
                ImagesFragment.uiHandler.sendEmptyMessage(1005);
                AlbumsFragment.uiHandler.sendEmptyMessage(1005);
                gridDialog.dismiss();
            }
        });
    }

    /**
     * Picks a drawable by type ("mediagrid" gives ic_grid_2, any other value ic_info), tints it
     * with the first colour of icons_color at a square icon size, and sets it on the view. Any
     * exception during decoding or tinting falls back to the untinted ic_info resource.
     */
    private void setTintedIcon(ImageView imgView, String type) {
        bitmapTinter = new BitmapTinter(this);
        iconSize = getResources().getDimensionPixelSize(R.dimen.general_icon_size_a54);
        colorArray = getResources().obtainTypedArray(R.array.icons_color);
        try {
            Bitmap bitmap = null;
            Resources res = getResources();
            switch (type) {
                case "mediagrid":
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_grid_2);
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_info);
                    break;
            }
            // Index 0 of icons_color is used; if that entry has no colour, apptheme_color is the
            // fallback.
            int color = colorArray.getColor(0, getResources().getColor(R.color.apptheme_color));
            Bitmap tintedImage = bitmapTinter.tint(iconSize, iconSize, color, bitmap);
            imgView.setImageBitmap(tintedImage);
        } catch (Exception e) {
            e.printStackTrace();
            imgView.setImageResource(R.drawable.ic_info);
        }
    }

    /**
     * Working copies edited by the grid dialog's seek bars. initGridDialog overwrites them from
     * AppController each time it runs, so nothing is kept until OK stores them.
     */
    int columnCount = 0, albumColumnCount = 0;

    /**
     * Builds a new untitled dialog on each call, with a transparent window background and the
     * zoom-drop animation. show() runs before initGridDialog, which then binds views inside the
     * inflated content.
     */
    private void showMediaGridDialog() {
        gridDialog = new Dialog(this);
        gridDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gridDialog.setContentView(R.layout.custom_grid_layout2);
        gridDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gridDialog.getWindow().getAttributes().windowAnimations = R.style.DialogZoomDropAnimation;
        gridDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ImageView imgHeader = gridDialog.findViewById(R.id.image_grid_header);
        setTintedIcon(imgHeader, "mediagrid");
        gridDialog.show();
        initGridDialog(gridDialog);
    }

    /**
     * The positive button launches the billing flow for the premium product, but only if billing
     * is ready, the purchased flag is unset and querySkuDetails has stored details. If the product
     * is already bought, it hides the banner and shows a toast instead. The negative button only
     * dismisses.
     */
    private void showPurchaseDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_content, null, false);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(true);
        builder.customView(view, false)
                .positiveText(R.string.vault_purchase_dialog_title)
                .positiveColor(ContextCompat.getColor(this, R.color.accent_color))
                .negativeText(R.string._continue)
                .negativeColor(ContextCompat.getColor(this, R.color.white))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (billingReady) {
                            if (!AppController.isInAppPurchased()) {
                                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                    // Each stored detail whose product id matches, ignoring case,
                                    // launches a flow. querySkuDetails asks for that single id, so
                                    // the list normally holds one match.
                                    Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                                    while (iterator.hasNext()) {
                                        SkuDetails skuDetails = iterator.next();
                                        if (skuDetails.getSku().equalsIgnoreCase("com.gamozone.gallery.premium")) {
                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                            billingClient.launchBillingFlow(GalleryMainActivity.this, flowParams);
                                        }
                                    }
                                }
                            } else {
                                if (purchaseBanner != null) {
                                    purchaseBanner.setVisibility(View.GONE);
                                }
                                showToast("Already Purchased");
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Shrinks the FAB to 20% about its centre over 150 ms, swaps its icon to tabIcons[tabIndex],
     * then grows it back over 100 ms. clearAnimation cancels any running scale first, so quick tab
     * changes start from a clean state.
     */
    private void animateFabIcon(final int tabIndex) {
        fab.clearAnimation();
        Animation animation = new ScaleAnimation(1f, .2f, 1f, .2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(150);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The icon changes while the button is at its smallest scale, so the swap happens
                // between the shrink and the grow.
                fab.hide();
                fab.setImageResource(tabIcons[tabIndex]);
                fab.show();

                Animation animation1 = new ScaleAnimation(.2f, 1f, .2f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                animation1.setDuration(100);
                animation1.setInterpolator(new AccelerateInterpolator());
                fab.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fab.startAnimation(animation);
    }

    /**
     * Needs mediaController, so onCreate calls it only after the preview has been created.
     */
    private void applyDefaultSettings() {
        ViewUtils.setViewVisible(mediaController.toolbar, true);
    }

    /**
     * Resets all three buttons to white, then colours the button the group reports as checked with
     * gray_6; the other highlight helpers use gray_3. The lookup uses the group's checked id, not
     * the id argument.
     */
    private void highlightThreeOptions(RadioButton btnOne, RadioButton btnTwo, RadioButton btnThree, Dialog dialog, RadioGroup radioGroup, int id) {
        btnOne.setTextColor(getResources().getColor(R.color.white_pure));
        btnTwo.setTextColor(getResources().getColor(R.color.white_pure));
        btnThree.setTextColor(getResources().getColor(R.color.white_pure));
        RadioButton selectedButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
        selectedButton.setTextColor(getResources().getColor(R.color.gray_6));
    }

    private void highlightTwoOptions(RadioButton btnOne, RadioButton btnTwo, Dialog dialog, RadioGroup radioGroup, int id) {
        btnOne.setTextColor(getResources().getColor(R.color.white_pure));
        btnTwo.setTextColor(getResources().getColor(R.color.white_pure));
        RadioButton selectedButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
        selectedButton.setTextColor(getResources().getColor(R.color.gray_3));
    }

    /**
     * Works like highlightTwoOptions but also prints the id argument to standard output.
     */
    private void highlightTwoOptionsLogged(RadioButton btnOne, RadioButton btnTwo, Dialog dialog, RadioGroup radioGroup, int id) {
        btnOne.setTextColor(getResources().getColor(R.color.white_pure));
        btnTwo.setTextColor(getResources().getColor(R.color.white_pure));
        System.out.println(">>>> set checked :::" + id);
        RadioButton selectedButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
        selectedButton.setTextColor(getResources().getColor(R.color.gray_3));
    }

    private void highlightFourOptions(RadioButton btnOne, RadioButton btnTwo, RadioButton btnThree, RadioButton btnFour, Dialog dialog, RadioGroup radioGroup, int id) {
        btnOne.setTextColor(getResources().getColor(R.color.white_pure));
        btnTwo.setTextColor(getResources().getColor(R.color.white_pure));
        btnThree.setTextColor(getResources().getColor(R.color.white_pure));
        btnFour.setTextColor(getResources().getColor(R.color.white_pure));
        RadioButton selectedButton = dialog.findViewById(radioGroup.getCheckedRadioButtonId());
        selectedButton.setTextColor(getResources().getColor(R.color.gray_3));
    }

    /**
     * Turns the filter dialog's checked buttons into AppController settings: media type (videos,
     * photos, otherwise all), sort key (name, otherwise date), order (asc, otherwise desc), grid
     * columns and the label switch. It then notifies the static filterListener if one is set and
     * closes the dialog. The view argument is not read.
     */
    private static void applyFilterSettings(RadioButton btnVideo, RadioButton btnPhoto, RadioButton btnName, RadioButton btnAsc, RadioButton btnGrid1, RadioButton btnGrid2, RadioButton btnGrid3, SwitchCompat labelSwitch, Dialog dialog, View view) {
        if (btnVideo.isChecked()) {
            AppController.setFilterPhotos("videos");
        } else if (btnPhoto.isChecked()) {
            AppController.setFilterPhotos("photos");
        } else {
            AppController.setFilterPhotos("all");
        }
        if (btnName.isChecked()) {
            AppController.setSortPhotos("name");
        } else {
            AppController.setSortPhotos("date");
        }
        if (btnAsc.isChecked()) {
            AppController.setSortPhotosAscDesc("asc");
        } else {
            AppController.setSortPhotosAscDesc("desc");
        }
        // Grid buttons map to column counts in order; if none of the first three is checked, 4 is
        // stored, which matches btnGrid4 in showFilterDialog.
        if (btnGrid1.isChecked()) {
            AppController.setMediaGrid(1);
        } else if (btnGrid2.isChecked()) {
            AppController.setMediaGrid(2);
        } else if (btnGrid3.isChecked()) {
            AppController.setMediaGrid(3);
        } else {
            AppController.setMediaGrid(4);
        }
        AppController.setShowLabelPhotos(labelSwitch.isChecked());

        if (filterListener != null) {
            filterListener.onFilterApplied();
        }

        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Creates a uniquely named file in the capture directory and asks a camera app to write to it
     * with request code 1, so onActivityResult can register the result. Any exception, such as no
     * activity handling the capture intent, is only printed.
     */
    private void captureImage() {
        try {
            File photoFile = new File(FileUtils.getCaptureDir(), FileUtils.createImageFileName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(GalleryMainActivity.this, GalleryMainActivity.this.getPackageName() + ".provider", photoFile);
            } else {
                cameraUri = Uri.fromFile(photoFile);
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Lets the camera app write into the granted content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the billing service for one in-app product and keeps the reply for the purchase dialog.
     * It is called only from onBillingSetupFinished, after setup has reported OK.
     */
    private void querySkuDetails() {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("com.gamozone.gallery.premium");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {

                // The parameter shadows the field. The field is replaced only on an OK, non-empty
                // reply, so an empty reply keeps any list stored earlier.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                    GalleryMainActivity.this.skuDetailsList = skuDetailsList;
                    Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                    while (iterator.hasNext()) {
                        Log.v("TAG_INAPP", "skuDetailsList : " + iterator.next().getSku());
                    }
                }
            }
        });

    }


    /**
     * Registered with ImagesFragment in onCreate. It mirrors the fragment's selection state into
     * the CAB labels and passes deletions and filtered lists on to the preview pager.
     */
    ImagesFragment.ImageSelectionListener selectionListener = new ImagesFragment.ImageSelectionListener() {
        @Override
        public void onSelectionCountChanged(String selectedBytes, int selectedCount) {
            selectionTitle.setText(selectedBytes);
            selectionCount.setText(selectedCount + " item(s)");
        }

        @Override
        public void onItemsDeleted(ArrayList deletedPositions) {
            mediaController.onFilesDeleted(deletedPositions);
        }

        @Override
        public void onSelectionUpdated(String selectedBytes, int selectedCount, int position, boolean enabled, boolean selectionMode) {

            // When selection is not enabled, a tap opens the preview at that position. Otherwise
            // the CAB labels update, and the CAB is visible only while selection mode is on.
            if (!enabled) {
                mediaController.showPagerAt(position);
            } else {
                selectionTitle.setText(selectedBytes);
                selectionCount.setText(selectedCount + " item(s)");
                if (selectionMode) {
                    cabBar.setVisibility(View.VISIBLE);
                } else {
                    cabBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onItemsFiltered(ArrayList mediaItems) {
            // The preview can be null if the fragment filters before onCreate creates
            // mediaController, so the update is skipped then.
            if (mediaController != null) {
                mediaController.replaceImages(mediaItems);
            }
        }

        @Override
        public void onSelectionModeChanged(boolean selectionMode) {
            // Leaving selection mode resets the labels to zero and hides the CAB; entering it
            // changes nothing here.
            if (!selectionMode) {
                selectionTitle.setText("0");
                selectionCount.setText("0 items");
                cabBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Static setters replace any earlier listener. The last caller wins, and the reference
     * outlives the activity instance that set it.
     */
    public static void setActionListener(GalleryActionListener listener) {
        actionListener = listener;
    }

    public static void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    /**
     * Needs the toolbar found in initViews. It enables the up button and hides the default title;
     * titleText in the header carries the title instead.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Album sort dialog. It preselects type and order from AppController, falling back to count
     * and descending. On Apply it saves the checked buttons' text and, if AlbumsFragment's handler
     * exists, sends it code 1002.
     */
    private void showSortDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.action_sort)
                .positiveText(R.string.apply)
                .negativeText(R.string._continue);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(R.layout.dia_popup_menu_sort, null);
        builder.customView(layout, false);

        final RadioGroup sortGroup = layout.findViewById(R.id.sort_type);

        final RadioGroup orderGroup = layout.findViewById(R.id.sort_order);

        String sortType = AppController.getAlbumSortType();
        String sortOrder = AppController.getAlbumSortOrder();

        String sortByName = getString(R.string.accessiblily_menu_sortby_name);
        String sortByDate = getString(R.string.accessiblity_menu_sortby_date);
        String sortByCount = getString(R.string.accessiblity_menu_sortby_count);

        // Stored values are compared with localized labels, so a value saved under another
        // language matches none of them and falls back to sorting by count.
        if (sortType.equals(sortByName)) {
            sortGroup.check(R.id.sort_name_m);
        } else if (sortType.equals(sortByDate)) {
            sortGroup.check(R.id.sort_date_m);
        } else if (sortType.equals(sortByCount)) {
            sortGroup.check(R.id.sort_count_m);
        } else {
            sortGroup.check(R.id.sort_count_m);
        }

        String sortOrderAsc = getString(R.string.accessiblily_sort_order_asc);
        String sortOrderDsc = getString(R.string.accessiblily_sort_order_dsc);

        if (sortOrder.equals(sortOrderAsc)) {
            orderGroup.check(R.id.sort_asc_m);
        } else if (sortOrder.equals(sortOrderDsc)) {
            orderGroup.check(R.id.sort_dsc_m);
        } else {
            orderGroup.check(R.id.sort_dsc_m);
        }

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // Text is stored rather than view ids, because the next opening compares the
                // stored values with these same string resources.
                int selectedSortId = sortGroup.getCheckedRadioButtonId();
                final TextView sortType = layout.findViewById(selectedSortId);

                int selectedOrderId = orderGroup.getCheckedRadioButtonId();
                final TextView sortOrder = layout.findViewById(selectedOrderId);

                AppController.setAlbumSortType(sortType.getText().toString());
                AppController.setAlbumSortOrder(sortOrder.getText().toString());
                if (AlbumsFragment.uiHandler != null) {
                    AlbumsFragment.uiHandler.sendEmptyMessage(1002);
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the media filter dialog and checks and greys the buttons matching the stored filter,
     * sort key, order and grid. It also makes each group recolour its buttons when its choice
     * changes. Apply passes the buttons to applyFilterSettings, and Cancel only dismisses.
     */
    private void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_filter_media_content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogZoomDropAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnApply = dialog.findViewById(R.id.btn_apply);

        RadioGroup mediaTypeGroup = dialog.findViewById(R.id.rdg_media_main);
        RadioGroup orderGroup = dialog.findViewById(R.id.rdg_media_sort);
        RadioGroup sortGroup = dialog.findViewById(R.id.rdg_media_item);
        RadioGroup gridGroup = dialog.findViewById(R.id.rdg_media_gird);

        RadioButton btnAll = dialog.findViewById(R.id.rbtn_all);
        RadioButton btnPhoto = dialog.findViewById(R.id.rbtn_photo);
        RadioButton btnVideo = dialog.findViewById(R.id.rbtn_video);

        RadioButton btnName = dialog.findViewById(R.id.rbtn_name);
        RadioButton btnDate = dialog.findViewById(R.id.rbtn_date);

        RadioButton btnAsc = dialog.findViewById(R.id.rbtn_asc);
        RadioButton btnDesc = dialog.findViewById(R.id.rbtn_desc);

        RadioButton btnGrid1 = dialog.findViewById(R.id.imgGrid2);
        RadioButton btnGrid2 = dialog.findViewById(R.id.imgGrid2_image);
        RadioButton btnGrid3 = dialog.findViewById(R.id.imgGrid3);
        RadioButton btnGrid4 = dialog.findViewById(R.id.imgGrid4);

        SwitchCompat labelSwitch = dialog.findViewById(R.id.imgFolderView);

        String filterSelected = AppController.getFilterPhotos();

        // An unknown stored filter leaves no media-type button checked; pressing Apply then stores
        // "all".
        if (filterSelected.equals("all")) {
            btnAll.setTextColor(getResources().getColor(R.color.gray_3));
            btnAll.setChecked(true);
        } else if (filterSelected.equals("photos")) {
            btnPhoto.setTextColor(getResources().getColor(R.color.gray_3));
            btnPhoto.setChecked(true);
        } else if (filterSelected.equals("videos")) {
            btnVideo.setTextColor(getResources().getColor(R.color.gray_3));
            btnVideo.setChecked(true);
        }

        String sortBy = AppController.getSortPhotos();

        if (sortBy.equals("name")) {
            btnName.setTextColor(getResources().getColor(R.color.gray_3));
            btnName.setChecked(true);
        } else {
            btnDate.setTextColor(getResources().getColor(R.color.gray_3));
            btnDate.setChecked(true);
        }

        String sortOrder = AppController.getSortPhotosAscDesc();

        if (sortOrder.equals("asc")) {
            btnAsc.setTextColor(getResources().getColor(R.color.gray_3));
            btnAsc.setChecked(true);
        } else {
            btnDesc.setTextColor(getResources().getColor(R.color.gray_3));
            btnDesc.setChecked(true);
        }


        int mediaGridType = AppController.getMediaGrid();
        // The stored grid count is used as an index, so 3 checks btnGrid3. The value must be 1 to
        // 4, or the array index throws.
        RadioButton mediaGridButton = new RadioButton[]{btnGrid1, btnGrid2, btnGrid3, btnGrid4}[mediaGridType - 1];
        mediaGridButton.setTextColor(getResources().getColor(R.color.gray_3));
        mediaGridButton.setChecked(true);
        labelSwitch.setChecked(AppController.isShowLabelPhotos());

        // Listeners are attached after the initial checks, so seeding the stored state does not
        // trigger the recolouring handlers.
        mediaTypeGroup.setOnCheckedChangeListener((radioGroup, id) -> {

            highlightThreeOptions(btnAll, btnPhoto, btnVideo, dialog, radioGroup, id);
        });

        orderGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            highlightTwoOptionsLogged(btnAsc, btnDesc, dialog, radioGroup, id);
        });

        sortGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            highlightTwoOptions(btnName, btnDate, dialog, radioGroup, id);
        });

        gridGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            highlightFourOptions(btnGrid1, btnGrid2, btnGrid3, btnGrid4, dialog, radioGroup, id);
        });
        btnApply.setOnClickListener(view -> applyFilterSettings(btnVideo, btnPhoto, btnName, btnAsc, btnGrid1, btnGrid2, btnGrid3, labelSwitch, dialog, view));
        // Any exception from show() is swallowed, in which case the dialog does not appear and
        // nothing reports it.
        try {
            btnCancel.setOnClickListener(view -> dismissDialog(dialog, view));
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Inflates the contextual menu, lets actionListener adjust it, and routes four item ids to the
     * listener. The move item calls onLockSelected and the rename item calls onMoveSelected. Any
     * other item returns false, so it goes to default handling.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.contextual);

        if (actionListener != null) {
            actionListener.onPopupMenuCreated(popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_select_all:
                        actionListener.onSelectAll();
                        return true;
                    case R.id.contextual_cab_move:
                        actionListener.onLockSelected();
                        return true;
                    case R.id.contextual_cab_copy:
                        actionListener.onCopySelected();
                        return true;
                    case R.id.contextual_cab_rename:
                        actionListener.onMoveSelected();
                        return true;
                }
                return false;
            }
        });

        popup.show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens galleryData's file picker and feeds the chosen file's absolute path into
     * NewAlbumDialog's create dialog. The album callback passed there does nothing in this class.
     */
    public void pickMediaFile() {
        galleryData.showFilePicker(new FileListLoader.FileLoadListener() {
            @Override
            public void onFileSelected(String method, File file) {
                new NewAlbumDialog(GalleryMainActivity.this).showCreateDialog(true, file.getAbsolutePath(), new MediaSelectionCallback() {
                    @Override
                    public void onMediaSelected(String albumPath) {

                    }
                });
            }
        });
    }

    public void setDeleteRequestCallback(FileProgressCallback deleteRequestCallback) {
        this.deleteRequestCallback = deleteRequestCallback;
    }

    public void setWriteRequestCallback(DocumentPickerCallback writeRequestCallback) {
        this.writeRequestCallback = writeRequestCallback;
    }

    /**
     * Builds the billing client with a purchase listener, then connects. For each purchase in
     * PURCHASED state it shows a toast, hides the banner, sets the purchased flag and acknowledges
     * the token. ITEM_ALREADY_OWNED is handled as a restore: it sets the flag and hides the banner
     * but sends no acknowledgement. Pending purchases fail the state check and are not handled
     * here.
     */
    public void initBilling() {
        billingClient = BillingClient.newBuilder(GalleryMainActivity.this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    try {
                        for (Purchase purchase : (List<Purchase>) list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                showToast("Purchased successfully");
                                if (purchaseBanner != null) {
                                    purchaseBanner.setVisibility(View.GONE);
                                }
                                // The flag is set before the acknowledgement is sent, so the app
                                // treats the item as bought whatever the acknowledgement returns;
                                // that response is only logged.
                                AppController.setInAppPurchased(Boolean.TRUE);
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        int responseCode = billingResult.getResponseCode();
                                        String debugMessage = billingResult.getDebugMessage();
                                        Log.v("TAG_INAPP", "response code: " + responseCode);
                                        Log.v("TAG_INAPP", "debugMessage : " + debugMessage);
                                    }
                                });
                            }
                        }

                    } catch (Exception ignored) {

                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    showToast("Purchased restore successfully");
                    if (purchaseBanner != null) {
                        purchaseBanner.setVisibility(View.GONE);
                    }
                    AppController.setInAppPurchased(Boolean.TRUE);

                } else {
                    billingResult.getResponseCode();
                }
            }
        }).enablePendingPurchases().build();

        // Connecting is asynchronous. Product details are requested only once setup reports OK,
        // and a disconnect is only logged, with no reconnect attempt here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v("TAG_INAPP", "Setup Billing Done");
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v("TAG_INAPP", "Billing client Disconnected");
            }
        });
    }


    /**
     * Shows the CAB and rebinds its close and menu buttons on each call; the title argument is
     * only logged. Close tells actionListener first, then hides the bar.
     */
    public void initCab(String title) {
        Log.d("GalleryActivity", "initCAB: " + title);
        cabBar.setVisibility(View.VISIBLE);

        cabCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onCabClosed();
                cabBar.setVisibility(View.GONE);
            }
        });

        cabMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }


    /**
     * Looks up the screen's views and sets their click handlers. The FAB reads tabLayout when it
     * is clicked, not now, because setupTabs assigns tabLayout later: tab 0 captures a photo and
     * any other tab opens the file picker. galleryData is created here, and the latest media item,
     * blurred with Glide, fills the header; any failure there is only printed.
     */
    public void initViews() {
        fab = findViewById(R.id.main_fab_action);
        // The preview is handed the FAB right after the lookup, so mediaController must already
        // exist.
        mediaController.setActionButton(fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View view) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    captureImage();
                } else {
                    pickMediaFile();

                }
            }
        });

        headerImage = findViewById(R.id.topHeaderImage);
        galleryData = new MediaLoader(this);
        try {
            MediaItem mediaItem = galleryData.getLatestMedia();
            Glide.with(GalleryMainActivity.this).load(mediaItem.getPath()).apply(new RequestOptions().transform(new BlurTransformation())).into(headerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        topBar = findViewById(R.id.topHeaderLayout);
        countText = findViewById(R.id.title_text_top2);
        titleText = findViewById(R.id.title_header_text2);
        headerImage = findViewById(R.id.topHeaderImage);
        backgroundImage = findViewById(R.id.topHeaderAlbum);

        toolbar = findViewById(R.id.toolbar_gallery);
        cabBar = findViewById(R.id.context_view);
        optionButtonLeft = findViewById(R.id.mSortOption);
        optionButtonRight = findViewById(R.id.mFilterOption);
        cabCloseButton = findViewById(R.id.close_cab);
        cabMenuButton = findViewById(R.id.context_menu_button);
        selectionTitle = findViewById(R.id.selection_item_title);
        selectionCount = findViewById(R.id.selection_item_count);
        // Both option buttons share navClickListener, which tells them apart by comparing view
        // identity.
        optionButtonLeft.setOnClickListener(navClickListener);
        optionButtonRight.setOnClickListener(navClickListener);

    }

    /**
     * Keeps the banner so the purchase callbacks can hide it later, then opens the purchase
     * dialog. If the product is already bought, it hides the banner at once instead.
     */
    public void showPurchaseBanner(LinearLayout banner) {
        purchaseBanner = banner;
        if (billingReady) {
            if (!AppController.isInAppPurchased()) {
                showPurchaseDialog();
            } else {
                banner.setVisibility(View.GONE);
                showToast("Already Purchased");
            }
        } else {
            showToast("Billing not initialized.");
        }
    }

    /**
     * Passes the preview a copy, so later changes to the caller's list do not reach it through
     * this call. An empty list leaves the preview as it was.
     */
    public void updateMediaList(ArrayList mediaList) {
        try {
            ArrayList list = new ArrayList<>(mediaList);
            if (list.size() > 0) {
                mediaController.showImages(list, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the drawer, the pager with the adapter's custom tab views, and a tab listener that
     * animates the FAB, fades the header and updates its texts. It needs toolbar, topBar,
     * titleText, countText and galleryData from initViews. It ends by moving to the stored start
     * tab and filling the header and drawer counts.
     */
    public void setupTabs() {
        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.view_pager_main);


        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerFragment.getView().getLayoutParams();
        // The drawer is 600 units wide after AppController's screen scaling and is anchored at the
        // start edge, which follows layout direction.
        params.width = AppController.scaleWidth(600);
        params.gravity = Gravity.START;
        drawerFragment.getView().setLayoutParams(params);
        drawerFragment.setupDrawer(R.id.fragment_drawer, findViewById(R.id.drawer_layout), toolbar);

        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager(), drawerFragment, this);

        // A limit of 2 keeps up to two pages on each side alive, so moving between tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(adapter.getTabView(i));
                }
            }
        }

        // Page swipes drive the tabs through this listener, and onTabSelected moves the pager, so
        // the two stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                final int position = tab.getPosition();
                animateFabIcon(position);
                Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
                fadeInAnimation.setDuration(500);
                fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                viewPager.setCurrentItem(position);

                // Case 0 enlarges tab 0 to 110% and resets tab 1; case 1 does the reverse, so each
                // case assumes the neighbouring tab exists. Other positions only animate the FAB
                // and move the pager.
                switch (position) {
                    case 0:
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleX(1.0f);
                        tabLayout.getTabAt(tab.getPosition() + 1).getCustomView().setScaleY(1.0f);
                        topBar.startAnimation(fadeInAnimation);

                        titleText.setText(allLabel);
                        // With 120 photos and 8 videos, this gives "120 Photos | 8 Videos" using
                        // the localized labels.
                        countText.setText(galleryData.getPhotoCount() + " " + photosLabel + " | " + galleryData.getVideoCount() + " " + videosLabel);
                        break;
                    case 1:
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleX(1.1f);
                        tabLayout.getTabAt(tab.getPosition()).getCustomView().setScaleY(1.1f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleX(1.0f);
                        tabLayout.getTabAt(tab.getPosition() - 1).getCustomView().setScaleY(1.0f);
                        topBar.startAnimation(fadeInAnimation);
                        titleText.setText(albumsLabel);
                        countText.setText(galleryData.getAlbumCount() + " " + albumsLabel);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // The start tab comes from AppController, and the header and drawer are then filled for
        // whichever tab is selected.
        viewPager.setCurrentItem(AppController.getStartPageTab());
        System.out.println(">>>> album size 00::::" + galleryData.getAlbumCount());
        updateHeaderCounts(galleryData.getPhotoCount(), galleryData.getVideoCount(), galleryData.getAlbumCount(), true);

    }

    /**
     * On actionListener, the left option button triggers delete and the right one triggers share;
     * any other view is ignored.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view == optionButtonLeft) {
                actionListener.onDeleteSelected();
            } else if (view == optionButtonRight) {
                actionListener.onShareSelected();
            }
        }
    };

    /**
     * Routes results by request code: 3 is a user-picked document or directory, editRequestCode an
     * edited image, and 1 the camera capture from captureImage. 274 refreshes both fragments, and
     * 1110 and 1111 complete the delete and write callbacks. Codes other than 3 act only on
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);

        if (requestCode == 3) {

            String uriString = AppController.getDocumentUri();
            Uri oldUri = null;
            if (uriString != null) {
                oldUri = Uri.parse(uriString);
            }

            Uri documentUri = null;
            if (resultCode == RESULT_OK) {
                // The result data contains a URI for the document or directory that
                // the user selected.
                documentUri = resultIntent.getData();

                // The picked URI is saved as a string so later code can rebuild it with Uri.parse.
                if (documentUri != null) {
                    AppController.setDocumentUri(documentUri.toString());
                }
            }

            if (resultCode != RESULT_OK) {
                if (documentUri != null) {
                    AppController.setDocumentUri(oldUri.toString());
                }
                return;
            }

            // The mask keeps only the read and write grants present on the result, so no wider
            // access than was granted is requested.
            int takeFlags = resultIntent.getFlags() &
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ContentResolver resolver = this.getContentResolver();
            /* Persist the granted permissions so access survives device reboots */
            resolver.takePersistableUriPermission(documentUri, takeFlags);
        } else if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {

            try {

                // The extras must hold "path", "height" and "width". The file is copied into the
                // capture directory under its own name and registered with those sizes, and any
                // failure along the way is only printed.
                String imgPath = resultIntent.getExtras().getString("path");
                int imgHeight = resultIntent.getExtras().getInt("height");
                int imgWidth = resultIntent.getExtras().getInt("width");

                System.out.println(">>> got image :::" + imgPath);
                File imgFile = new File(imgPath);
                File imageFile = new File(FileUtils.getCaptureDir().getPath(), imgFile.getName());
                FileUtils.copyFile(imgFile, imageFile);
                FileUtils.addImageToGallery(this, imageFile, imgHeight, imgWidth);

                // The item added to the preview is whatever getLatestMedia returns after
                // registration, not an object built from imageFile.
                MediaItem mediaItem = galleryData.getLatestMedia();
                mediaController.addImage(mediaItem);
                if (actionListener != null) {
                    actionListener.onImageAdded(mediaItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            System.out.println(">>> got camera result....");
            if (cameraUri != null) {

                // Only the last segment of this path is used, joined to the capture directory, and
                // the file is registered with zero height and width.
                String imgPath = cameraUri.getPath();

                try {
                    File imgFile = new File(imgPath);
                    File imageFile = new File(FileUtils.getCaptureDir().getPath(), imgFile.getName());
                    FileUtils.addImageToGallery(this, imageFile, 0, 0);
                    MediaItem mediaItem = galleryData.getLatestMedia();
                    mediaController.addImage(mediaItem);
                    if (actionListener != null) {
                        actionListener.onImageAdded(mediaItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println(">>> got camera result null....");
            }

        } else if (requestCode == 274 && resultCode == Activity.RESULT_OK) {
            // Code 1001 goes to both fragments' handlers, so both must be non-null when this
            // result arrives.
            ImagesFragment.uiHandler.sendEmptyMessage(1001);
            AlbumsFragment.uiHandler.sendEmptyMessage(1001);
        } else if (requestCode == 1110 && resultCode == RESULT_OK) {
            deleteRequestCallback.onFileProgress(null, 0, 0, true);
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            writeRequestCallback.onPicked(null,null,0,0,0,0,false,true);
        }
    }

    /**
     * Loads labels, chooses the layout by theme, binds views, stores the screen size in
     * AppController, creates the preview and calls the rate dialog helper. It then runs initViews,
     * setupActionBar, applyDefaultSettings and setupTabs, registers the selection listener and
     * starts billing. That order matters because each step uses fields the earlier ones assign.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allLabel = getString(R.string.tab_media_all);
        photosLabel = getString(R.string.tab_media_photos);
        videosLabel = getString(R.string.tab_media_videos);
        albumsLabel = getString(R.string.tab_albums);

        title = getString(R.string.app_name);

        currentTheme = AppController.getThemesType();
        themeSystem = getString(R.string.accessiblity_system);
        themeLight = getString(R.string.accessiblity_gallery_theme_light);
        themeDark = getString(R.string.accessiblity_gallery_theme_dark);
        themeDarkAlt = getString(R.string.accessiblity_gallery_theme_alt_dark);

        // Dark themes call setTheme before setContentView, so their layouts inflate with AppTheme.
        // The system, light and unknown cases reset system UI flags instead, and an unrecognised
        // theme name uses the system layout.
        if (currentTheme.equals(themeSystem)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setContentView(R.layout.drawer_main);
        } else if (currentTheme.equals(themeLight)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setContentView(R.layout.drawer_main_light);
        } else if (currentTheme.equals(themeDark)) {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.drawer_main_dark);
        }
        else if (currentTheme.equals(themeDarkAlt)) {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.drawer_main_dark_alt);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setContentView(R.layout.drawer_main);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager();
            }
        } catch (Exception e) {
            Log.d("GalleryActivity", "onErrorMain: "+e.getMessage());
        }
        ButterKnife.bind(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size is written to AppController before setupTabs, whose drawer width comes from
        // AppController.scaleWidth.
        AppController.screenHeight = metrics.heightPixels;
        AppController.screenWidth = metrics.widthPixels;

        // Created before initViews, which hands it the FAB, and before applyDefaultSettings, which
        // shows its toolbar.
        mediaController = new CommonPagerPreview(this, true, false);
        mediaController.setContext(context);

        new RateAppDialog(this).showRateDialogRandomly(6);

        initViews();
        setupActionBar();
        applyDefaultSettings();
        setupTabs();
        ImagesFragment.setListener(selectionListener);
        initBilling();
        AppController.languageChanged = false;

    }


    /**
     * Inflates the dark menu for either dark theme and the standard menu otherwise. It shows the
     * display-name toggle on tab 0 and the grid submenu on other tabs, and checks the stored grid
     * type. Search text goes to the current tab's handler as code 1003 with the text as the
     * message object. It needs tabLayout from setupTabs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        String currentTheme = AppController.getThemesType();
        String themeSystem = getString(R.string.accessiblity_system);
        String themeLight = getString(R.string.accessiblity_gallery_theme_light);
        String themeDark = getString(R.string.accessiblity_gallery_theme_dark);
        String themeDarkAlt = getString(R.string.accessiblity_gallery_theme_alt_dark);
        if (currentTheme.equals(themeSystem)) {
            menuInflater.inflate(R.menu.menu_main, menu);
        } else if (currentTheme.equals(themeLight)) {
            menuInflater.inflate(R.menu.menu_main, menu);
        } else if (currentTheme.equals(themeDark)||currentTheme.equals(themeDarkAlt)) {
            menuInflater.inflate(R.menu.menu_main_dark, menu);
        }
        else {
            menuInflater.inflate(R.menu.menu_main, menu);
        }

        MenuItem itemName = menu.findItem(R.id.action_display_name);
        itemName.setChecked(AppController.isDisplayMediaName());

        if (tabLayout.getSelectedTabPosition() == 0) {
            itemName.setVisible(true);
            menu.findItem(R.id.action_grid).setVisible(false);
        } else {
            itemName.setVisible(false);
            menu.findItem(R.id.action_grid).setVisible(true);
        }
        // The stored grid type is a submenu index, so the item order must match the values set in
        // onOptionsItemSelected: type 0 checks the first item, which that method maps to
        // action_grid_four.
        menu.findItem(R.id.action_grid).getSubMenu().getItem(AppController.getMediaGridType()).setChecked(true);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // A new Message is built for every change, because a Message cannot be queued
                // twice. The handler call is skipped while the current tab's handler is null.
                Message msg = new Message();
                msg.obj = newText;
                msg.what = 1003;
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (ImagesFragment.uiHandler != null) {
                        ImagesFragment.uiHandler.sendMessage(msg);
                    }
                } else {
                    if (AlbumsFragment.uiHandler != null) {
                        AlbumsFragment.uiHandler.sendMessage(msg);
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting returns true, so filtering happens only as the text changes.
                return true;
            }
        });

        optionsMenu = menu;

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cases that return true stop there, while cases that break continue to super. Grid items
     * store a type from 0 to 5 and send 1004 to the albums handler. The filter item opens the
     * media filter on tab 0 and the album sort dialog on other tabs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_display_name:
                // The check state is flipped by hand, since Android does not toggle checkable
                // options items itself. It is then saved, and code 1002 goes to the images
                // handler.
                item.setChecked(!item.isChecked());

                AppController.setDisplayMediaName(item.isChecked());
                ImagesFragment.uiHandler.sendEmptyMessage(1002);
                break;
            case R.id.action_camera:
                captureImage();
                break;
            case R.id.action_media_grid:
                showMediaGridDialog();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, GallerySettings.class));
                return true;
            case R.id.action_grid_four:
                item.setChecked(true);
                AppController.setMediaGridType(0);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_grid_one:
                item.setChecked(true);
                AppController.setMediaGridType(1);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_grid_two:
                item.setChecked(true);
                AppController.setMediaGridType(2);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_grid_three:
                item.setChecked(true);
                AppController.setMediaGridType(3);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_grid_five:
                item.setChecked(true);
                AppController.setMediaGridType(4);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_grid_six:
                item.setChecked(true);
                AppController.setMediaGridType(5);
                AlbumsFragment.uiHandler.sendEmptyMessage(1004);
                break;
            case R.id.action_filter:
                try {
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        showFilterDialog();
                    } else {
                        showSortDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        String currentLanguage = Locale.getDefault().getLanguage();
        Log.d("LanguageChange", "changeAppLanguage: " + currentLanguage);
        // The flag is cleared before recreate(), so the rebuilt activity's onResume does not
        // recreate it again.
        if (AppController.isActive) {
            AppController.isActive = false;
            recreate();
        }

    }

    /**
     * On tab 0 the header shows the given photo and video counts; on other tabs it reads
     * galleryData.getAlbumCount() and ignores albumSize. The drawer always receives the three
     * given counts.
     */
    public void updateHeaderCounts(int imageSize, int videoSize, int albumSize, boolean isImageFragment) {
        if (tabLayout.getSelectedTabPosition() == 0) {
            titleText.setText(allLabel);
            countText.setText(imageSize + " " + photosLabel + " | " + videoSize + " " + videosLabel);
        } else {
            titleText.setText(albumsLabel);
            countText.setText(galleryData.getAlbumCount() + " " + albumsLabel);
        }

        drawerFragment.setCounts(imageSize, videoSize, albumSize);
    }

    /**
     * Updates only the drawer. Unlike updateHeaderCounts it catches failures, such as a call made
     * before setupTabs assigns drawerFragment.
     */
    public void refreshDrawerCounts(int iCount, int vCount, int aCount, boolean isImage) {

        try {
            drawerFragment.setCounts(iCount, vCount, aCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set through setActionListener. This activity calls it from the popup menu, the CAB close
     * button and the option buttons, and after adding a captured or edited image.
     */
    public interface GalleryActionListener {
        void onPopupMenuCreated(Menu menu);

        void onSelectAll();

        void onLockSelected();

        void onDeleteSelected();

        void onCabClosed();

        void onShareSelected();

        void onMoveSelected();

        void onCopySelected();

        void onImageAdded(MediaItem mediaItem);
    }

    /**
     * Called once per Apply in the filter dialog, after every setting has been stored in
     * AppController.
     */
    public interface FilterListener {
        void onFilterApplied();
    }
}
