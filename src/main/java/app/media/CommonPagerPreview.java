/*
 * Drives a full-screen photo and video pager laid over a host activity. It binds views by ID,
 * fills a ViewPager through PhotoPagerAdapter and keeps the toolbar, title and sliding details
 * panel in step with the selected page. showImages loads a list and a start position; showControls
 * or showPagerAt reveal the pager, and hideControls, the back arrow or a finished pull-back
 * gesture hide it again. Toolbar actions all work on the current page: favorites through
 * AppController, wallpaper, share and set-as, rename, crop on a copy, and a Timer-driven
 * slideshow. Delete requests and renames go out through OnImageActionListener, and onFilesDeleted
 * takes removed indexes back in.
 */
package app.media;

import app.adapter.PhotoPagerAdapter;

import app.model.MediaItem;

import app.util.FileUtils;
import app.util.MediaLoader;

import app.wallpaper.WallpaperSetter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.PullBackLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;


public class CommonPagerPreview {
    /**
     * Raw list of MediaItem objects, cast on every read. The same list object is handed to the
     * adapter, and onFilesDeleted, addImage and replaceImages change it in place.
     */
    private ArrayList items;
    private Activity activity;
    private TextView titleText;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private PhotoPagerAdapter adapter;
    private View overlayView;
    public Toolbar toolbar;
    private PullBackLayout pullBackLayout;
    public TextView nameView, sizeView, resolutionView, pathView, dateView, mimeView;
    public TextView subtitleView, secondaryView,extraView;
    /**
     * Cached copy of AppController.getFavImages(). isFavorite reads it without reloading, so
     * setupToolbar, showControls and the favorite toggle reload it before it is read.
     */
    private ArrayList favorites;
    private SlidingUpPanelLayout slidingPanel;
    private Timer slideshowTimer;
    /**
     * Slideshow intervals in milliseconds, from 3 s up to 180 s. Index i pairs with the radio
     * button named "rdo" + i in showTimeoutDialog, and the chosen entry is saved through
     * AppController.setSlideShowTime.
     */
    private final int[] timeoutValues = {3000, 5000, 10000, 15000, 20000, 30000, 60000, 120000, 180000};
    private boolean deleteEnabled = false;
    /**
     * Request code passed to EditPhotoActivity.start together with the path of the copy to edit.
     */
    private final int editRequestCode = 273;
    /**
     * Milliseconds counted since the last slideshow page change. Each timer tick adds 10, and it
     * is reset to 0 on start, on stop and on every page advance. tapListener treats a nonzero
     * value as a running slideshow.
     */
    private int slideshowElapsed = 0;
    /**
     * Written by readScreenSize from the real display metrics, which include the system bars.
     * These fields are static, so every instance shares them and the most recently constructed one
     * sets them.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Any of these characters in the rename text rejects it. '.' is in the set, so the user types
     * only the base name and the old extension is appended afterwards.
     */
    private final char invalidChars[] = new char[]{'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':', '.'};
    private FloatingActionButton actionButton;
    OnImageActionListener listener;
    /**
     * When true, showing a page neither stamps its last-viewed time nor adds it to AppController's
     * recent images.
     */
    private boolean readOnly = false;

    /**
     * Read only by setAsWallpaper and set through setContext. While it is null, the wallpaper
     * action does nothing.
     */
    Context context;

    /**
     * The order matters: bindViews must fill the view fields before any setup call uses them, and
     * setupToolbar inflates the menu before setupMenuListener attaches its click handler. items
     * stays null until showImages runs, so menu actions that index it need showImages first.
     */
    public CommonPagerPreview(Activity activity, boolean deleteEnabled, boolean readonly) {
        this.activity = activity;
        this.deleteEnabled = deleteEnabled;
        this.readOnly = readonly;
        bindViews();
        setupToolbar();
        setupPullBack();
        setupSlidingPanel();
        setupMenuListener();
        readScreenSize();
    }

    /**
     * Linear scan of the cached favorites, comparing paths with equalsIgnoreCase. For example,
     * "/a/B.jpg" matches a stored "/A/b.JPG".
     */
    private boolean isFavorite(String filePath) {
        boolean out = false;
        for (int i = 0; i < favorites.size(); i++) {
            if (((MediaItem) favorites.get(i)).getPath().equalsIgnoreCase(filePath)) {
                return true;
            }
        }
        return out;
    }

    private void bindViews() {
        overlayView = activity.findViewById(R.id.photoOverlay);
        toolbar = activity.findViewById(R.id.pagerToolbar);
        titleText = activity.findViewById(R.id.pagerTitleText);
        viewPager = activity.findViewById(R.id.pager);
        progressBar = activity.findViewById(R.id.progressBar);
        pullBackLayout = activity.findViewById(R.id.pullback_layout);
        nameView = activity.findViewById(R.id.name_view);
        subtitleView = activity.findViewById(R.id.subtitle_view);
        dateView = activity.findViewById(R.id.date_view);
        sizeView = activity.findViewById(R.id.size_view);
        mimeView = activity.findViewById(R.id.mime_view);
        resolutionView = activity.findViewById(R.id.resolution_view);
        extraView = activity.findViewById(R.id.extra_view);
        secondaryView = activity.findViewById(R.id.secondary_view);
        pathView = activity.findViewById(R.id.path_view);
    }


    /**
     * Video files are skipped, and images are skipped too while context is null. The whole file is
     * decoded with default BitmapFactory options into one bitmap and handed to
     * WallpaperSetter.apply together with the item name.
     */
    private void setAsWallpaper() {
        MediaItem mediaItem = (MediaItem) items.get(viewPager.getCurrentItem());
        if (!MediaLoader.isVideoFile(mediaItem.getPath())) {
            if (context != null) {
                WallpaperSetter wallpaperSetter = new WallpaperSetter(context);
                wallpaperSetter.setScaleMode(1);
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(mediaItem.getPath(), bfo);
                wallpaperSetter.apply(mediaItem.getName(), bitmap);
            }

        }
    }

    /**
     * Adds the fullscreen flag to the window.
     */
    private void addFullscreenFlag() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void setImageAs() {
        MediaItem mediaItem = (MediaItem) items.get(viewPager.getCurrentItem());
        File file = new File(mediaItem.getPath());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        System.out.println(">>> path::::" + uri.getPath());
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", mediaItem.getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, "Set As"), 1001);
    }

    /**
     * Returns the index of an exact match in timeoutValues; for example, 10000 gives 2. Any other
     * stored value, such as 4000, falls back to 0, so the 3000 ms button is preselected.
     */
    private int indexOfTimeout(int val) {
        int out = 0;
        for (int i = 0; i < timeoutValues.length; i++) {
            if (timeoutValues[i] == val) {
                return i;
            }
        }
        return out;

    }

    /**
     * Also loads the favorites cache and keeps one page on each side of the current one alive. The
     * delete item is shown only when the constructor received deleteEnabled as true.
     */
    private void setupToolbar() {
        favorites = AppController.getFavImages();
        viewPager.setOffscreenPageLimit(1);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_activity_viewer);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.mi_del_photo);
        if (deleteEnabled) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
    }

    private void setupMenuListener() {
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
    }

    /**
     * The details panel starts HIDDEN and GONE. Whenever it reaches COLLAPSED, whether by dragging
     * or by the fade-area click below, it is hidden again at once, so it is either fully expanded
     * or gone. setClickable(true) makes the list layout consume its own touches.
     */
    private void setupSlidingPanel() {
        RelativeLayout slidingListLayout = (RelativeLayout) activity.findViewById(R.id.slidingListView);
        slidingListLayout.setClickable(true);
        slidingPanel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {


            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                System.out.println(">>> aaaaa::::" + newState);
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    slidingPanel.setVisibility(View.GONE);
                }
            }
        });

        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

    }

    /**
     * The back arrow hides the whole preview through hideControls instead of finishing the
     * activity.
     */
    private void onNavigationClick(View v) {
        hideControls();
    }

    /**
     * Every action works on items.get(viewPager.getCurrentItem()). The method always returns
     * false, whichever item was handled.
     */
    private boolean onMenuItemClick(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.action_set_as_wallpaper:
                setAsWallpaper();
                break;
            case R.id.mi_del_photo:
                if (listener != null) {
                    listener.onDeleteRequested(viewPager.getCurrentItem());
                }
                break;
            case R.id.action_sliding_up:
                slidingPanel.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                break;
            case R.id.action_slideshow:
                startSlideshow();
                break;
            case R.id.action_favorite:
                MediaItem mediaItem = (MediaItem) items.get(viewPager.getCurrentItem());
                boolean isFavorites = isFavorite(mediaItem.getPath());
                MenuItem menueItem = toolbar.getMenu().findItem(R.id.action_favorite);
                // Removal reloads and saves the list inside removeFavorite. Adding reloads from
                // AppController first, so the item is appended to the latest stored list before it
                // is saved. In both branches the toolbar heart icon is flipped to match.
                if (isFavorites) {
                    removeFavorite(mediaItem.getPath());
                    menueItem.setIcon(R.drawable.ic_heart_outline_white_24dp);
                    Toast.makeText(activity, "Removed successfully from favorite list.", Toast.LENGTH_LONG).show();
                } else {
                    favorites = AppController.getFavImages();
                    favorites.add(mediaItem);
                    AppController.setFavImages(favorites);
                    menueItem.setIcon(R.drawable.ic_heart_white_24dp);
                    Toast.makeText(activity, "Item added to favorite list.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_crop:
                // The source is copied into a new file from FileUtils.createEditFile, chosen by
                // MIME type, and only that copy is opened in the editor. An IOException during the
                // copy shows a toast and the editor is not started.
                MediaItem mediaItemSrc = (MediaItem) items.get(viewPager.getCurrentItem());
                File srcFile = new File(mediaItemSrc.getPath());
                File destFile = FileUtils.createEditFile(activity, mediaItemSrc.getMimeType());
                try {
                    FileUtils.copyFile(srcFile, destFile);
                    System.out.println(">> dest image:::" + destFile.getPath());
                    EditPhotoActivity.start(activity, destFile.getPath(), editRequestCode);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to edit this file.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mi_share:
                shareImage();
                break;
            case R.id.action_date_header:
                showTimeoutDialog();
                break;
            case R.id.action_rename:
                renameFile();
                break;
            case R.id.action_set_image_as:
                setImageAs();
                break;
        }

        return false;
    }


    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Used from an OnShowListener because AlertDialog.getButton returns the buttons only once the
     * dialog is shown. The second parameter is not read.
     */
    private void tintDialogButtons(AlertDialog dialog, DialogInterface d) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
    }

    private void readScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Reloads the favorites from AppController, removes the first entry whose path matches
     * case-insensitively, saves the list and returns true. With no match nothing is saved and the
     * method returns false.
     */
    private boolean removeFavorite(String fileName) {
        boolean out = false;
        favorites = AppController.getFavImages();
        for (int i = 0; i < favorites.size(); i++) {
            if (((MediaItem) favorites.get(i)).getPath().equalsIgnoreCase(fileName)) {
                favorites.remove(i);
                AppController.setFavImages(favorites);
                return true;
            }
        }
        return out;
    }


    /**
     * Shows a filled heart for a favorite and an outline otherwise. Any exception, for example a
     * position outside items or a null items, falls back to the outline.
     */
    private void refreshFavoriteIcon(int position) {
        MenuItem menueItem = toolbar.getMenu().findItem(R.id.action_favorite);
        try {
            MediaItem mediaItem = (MediaItem) items.get(position);
            if (isFavorite(mediaItem.getPath())) {
                menueItem.setIcon(R.drawable.ic_heart_white_24dp);
            } else {
                menueItem.setIcon(R.drawable.ic_heart_outline_white_24dp);
            }
        }catch (Exception e){
            menueItem.setIcon(R.drawable.ic_heart_outline_white_24dp);
        }

    }

    /**
     * For a non-empty list this fills the details panel and the title and, unless readOnly,
     * records the page as recently viewed. Exceptions are printed so that the menu update below
     * still runs.
     */
    private void updatePageInfo(int position) {
        if (items != null && items.size() > 0) {
            try {
                showItemDetails(((MediaItem) items.get(position)));
                titleText.setText("" + ((MediaItem) items.get(position)).getName());
                if (!readOnly) {
                    ((MediaItem) items.get(position)).setLastViewedTime(System.currentTimeMillis());
                    AppController.addRecentImage(((MediaItem) items.get(position)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Image-only actions are hidden for videos
        try {
            if (items != null && items.size() > 0) {
                MenuItem option1 = toolbar.getMenu().findItem(R.id.action_crop);
                MenuItem option2 = toolbar.getMenu().findItem(R.id.action_set_image_as);
                MenuItem option3 = toolbar.getMenu().findItem(R.id.action_slideshow);
                MenuItem option4 = toolbar.getMenu().findItem(R.id.action_date_header);
                MenuItem option5 = toolbar.getMenu().findItem(R.id.action_set_as_wallpaper);
                // The toolbar menu is shared by all pages, so every page selection must set these
                // five items both ways. A video path hides crop, set-as, slideshow, timeout and
                // wallpaper, and an image shows them again.
                if (MediaLoader.isVideoFile(((MediaItem) items.get(position)).getPath())) {
                    option1.setVisible(false);
                    option2.setVisible(false);
                    option3.setVisible(false);
                    option4.setVisible(false);
                    option5.setVisible(false);
                } else {
                    option1.setVisible(true);
                    option2.setVisible(true);
                    option3.setVisible(true);
                    option4.setVisible(true);
                    option5.setVisible(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is built as "<b>Label :</b> value" and rendered through Html.fromHtml, so only the
     * label is bold. For example, the name row reads "<b>Name :</b> photo.jpg" before rendering.
     * The subtitle and secondary rows are always hidden here.
     */
    private void showItemDetails(MediaItem mDetails) {
        try {
            String filename, mime, size, resolution, dateAdded, date, path;
            filename = activity.getString(R.string.name) + " :";
            dateAdded = activity.getString(R.string.date_added) + " :";
            size = activity.getString(R.string.size) + " :";
            mime = activity.getString(R.string.mime_type) + " :";
            path = activity.getString(R.string.path) + " :";
            resolution = activity.getString(R.string.resolution) + " :";
            date = activity.getString(R.string.date) + " :";
            final String unknown = activity.getString(R.string.unknown);

            filename = "<b>" + filename + "</b> " + mDetails.getName();
            dateAdded = "<b>" + dateAdded + "</b> " + FileUtils.formatDate(mDetails.getDateAdded(), "MMM dd yyyy hh:mm:s");

            size = "<b>" + size + "</b> " + MediaLoader.formatFileSize(mDetails.getSize());
            // The MIME row is guessed from the path by tryMimeTypeStr rather than taken from the
            // item's stored MIME type.
            mime = "<b>" + mime + "</b> " + (tryMimeTypeStr(mDetails, unknown));
            path = "<b>" + path + "</b> " + mDetails.getPath();
            resolution = "<b>" + resolution + "</b> " + mDetails.getResolution();
            date = "<b>" + date + "</b> " + mDetails.getDate();
            subtitleView.setVisibility(View.GONE);
            secondaryView.setVisibility(View.GONE);
            nameView.setText(Html.fromHtml(filename));
            dateView.setText(Html.fromHtml(dateAdded));
            sizeView.setText(Html.fromHtml(size));
            mimeView.setText(Html.fromHtml(mime));
            pathView.setText(Html.fromHtml(path));
            resolutionView.setText(Html.fromHtml(resolution));
            extraView.setText(Html.fromHtml(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String tryMimeTypeStr(MediaItem mDetails, String nullType) {
        String type = nullType;
        try {
            // guessContentTypeFromName works from the file extension alone and returns null for an
            // unrecognised one, which keeps nullType.
            String guessed = URLConnection.guessContentTypeFromName(mDetails.getPath());
            if (guessed != null)
                type = guessed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    private void setupPullBack() {
        pullBackLayout.setVisibility(View.GONE);
        // Ties the pull-back gesture to the pager scale and the chrome alpha. For example, a
        // pullProgress of 0.3 scales the pager to 0.7 and sets the overlay and toolbar alpha to
        // 0.5.
        pullBackLayout.setCallback(new PullBackLayout.Callback() {
            @Override
            public void onPullProgress(float pullProgress) {
                System.out.println(">>>> pull progress:::" + pullProgress);
                viewPager.setScaleX(1 - pullProgress);
                viewPager.setScaleY(1 - pullProgress);
                overlayView.setAlpha(0.8f - pullProgress);
                toolbar.setAlpha(0.8f - pullProgress);
                // A pull dragged back to zero restores full visibility and full alpha on the
                // overlay, toolbar and title.
                if (pullProgress == 0) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.setAlpha(1.0f);
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setAlpha(1.0f);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setAlpha(1.0f);
                }
            }

            @Override
            public void onPullCancel() {
                System.out.println(">>>> pull Cancel:::");
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1.0f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1.0f);

                titleText.setVisibility(View.VISIBLE);
                titleText.setAlpha(1.0f);
            }

            @Override
            public void onPullComplete() {
                System.out.println(">>>> pull Completed:::");
                // Shrinks the pager from its current scale to 0 over 300 ms, pivoting at 50 % of
                // the parent's width and 20 % of its height. The overlay, toolbar and title are
                // hidden at once, and animationEndListener finishes the hide when the animation
                // ends.
                Animation anim = new ScaleAnimation(viewPager.getScaleX(), 0, viewPager.getScaleY(), 0, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.2f);
                anim.setDuration(300);
                anim.setAnimationListener(animationEndListener);
                viewPager.startAnimation(anim);
                overlayView.setVisibility(View.GONE);
                overlayView.setAlpha(0.0f);
                toolbar.setVisibility(View.GONE);
                toolbar.setAlpha(0f);


                titleText.setVisibility(View.GONE);
                titleText.setAlpha(0f);
            }

            // Both start and cancel restore full visibility and alpha, so an interrupted pull
            // leaves the controls shown.
            @Override
            public void onPullStart() {
                System.out.println(">>>> pull Start:::");
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setAlpha(1.0f);
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setAlpha(1.0f);
                titleText.setVisibility(View.VISIBLE);
                titleText.setAlpha(1.0f);

            }
        });
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        MediaItem mediaItem = (MediaItem) items.get(viewPager.getCurrentItem());
        File shareFile = new File(mediaItem.getPath());
        Uri shareUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", shareFile);
        } else {
            shareUri = Uri.fromFile(shareFile);
        }
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share image using..."));
    }
    /**
     * Shows a rename dialog for the current item, prefilled with its base name, all selected, and
     * focused.
     */
    private void renameFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rename");
        final EditText editText = new EditText(activity);
        builder.setView(editText);
        MediaItem mediaItem = (MediaItem) items.get(viewPager.getCurrentItem());
        // split takes a regex that matches only the last dot. fileData[0] is the text before it
        // and fileData[1] the extension after it; "photo.jpg" gives "photo" and "jpg". A name with
        // no dot shows a toast and no dialog.
        String[] fileData = mediaItem.getName().split("\\.(?=[^.]*$)");
        if (fileData.length < 2) {
            Toast.makeText(activity, "Unable to rename this file.", Toast.LENGTH_LONG).show();
            return;
        }
        System.out.println(">>> extension:::" + fileData[0] + "::" + fileData[1]);
        String target = fileData[0];
        editText.setText(target);
        editText.selectAll();
        editText.requestFocus();
        final MediaItem item = (MediaItem) items.get(viewPager.getCurrentItem());
        System.out.println(">>> extension:::" + fileData[1]);
        final String[] finalFileData = fileData;

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejects empty text and any text that contains a character from invalidChars, '.'
                // included.
                if (editText.getText().toString().length() == 0 || containsInvalidChar(editText.getText().toString())) {
                    editText.setError("Please enter valid file name.");
                    // The dialog closes on Done, so the error is also shown as a toast.
                    Toast.makeText(activity, "Please enter valid file name.", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(item.getPath());
                    System.out.println(">>>> srcParent:::" + file.getParent());
                    // Keeps the old directory and extension. For example, parent "/sdcard/DCIM",
                    // old name "photo.jpg" and typed text "beach" give "/sdcard/DCIM/beach.jpg".
                    File destFile = new File(file.getParent(), editText.getText().toString() + "." + finalFileData[1]);
                    System.out.println(">>>> srcParent:::" + destFile.getPath());
                    // This fully qualified app.storage.files.FileUtils is a different class from
                    // the imported app.util.FileUtils, and it receives the item's resolution and
                    // the activity along with both files.
                    if (app.storage.files.FileUtils.renameFile(file, destFile, item.getResolution(), activity)) {
                        System.out.println(">>> renamed successfully......");
                        // The item is updated in place only after FileUtils.renameFile reports
                        // success, so a failed rename leaves the name and path as they were.
                        item.setName(destFile.getName() != null ? destFile.getName() : "");
                        item.setPath(destFile.getPath());
                        // Refreshes the details panel for the new name, then tells the host the
                        // position and the new file.
                        updatePageInfo(viewPager.getCurrentItem());
                        titleText.setText(destFile.getName());
                        if (listener != null) {
                            listener.onFileRenamed(viewPager.getCurrentItem(), destFile);
                        }
                    } else {
                        System.out.println(">>> renamed failed.....");
                    }
                    // Reached after valid input, whether the rename succeeded or failed.
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        // Shows the dialog only while the activity is not finishing, since its window may already
        // be going away.
        if (!activity.isFinishing()) {
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }






    private void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("SlideShow Timeout");
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.layout_timeout_picker, null, false);
        builder.setView(view);
        final RadioGroup rootView = (RadioGroup) view.findViewById(R.id.rootView);
        final RadioButton buttons[] = new RadioButton[timeoutValues.length];
        for (int i = 0; i < timeoutValues.length; i++) {
            // Each button is looked up by name, "rdo0" to "rdo8", in layout_timeout_picker. The
            // layout must therefore hold one button per timeoutValues entry, in the same order.
            buttons[i] = (RadioButton) view.findViewById(view.getResources().getIdentifier("rdo" + i, "id", activity.getPackageName()));
        }

        System.out.println(">>> index:::" + indexOfTimeout(AppController.getSlideShowTime()));
        // Checks the button for the saved interval; an unknown value checks the first button
        // through indexOfTimeout.
        buttons[indexOfTimeout(AppController.getSlideShowTime())].setChecked(true);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the interval whose button is checked. If no button id matches, nothing is
                // written.
                for (int i = 0; i < buttons.length; i++) {
                    if (rootView.getCheckedRadioButtonId() == buttons[i].getId()) {
                        AppController.setSlideShowTime(timeoutValues[i]);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        if (!activity.isFinishing()) {
            final AlertDialog dlg = builder.create();
            dlg.setOnShowListener(dialog -> tintDialogButtons(dlg, dialog));
            dlg.show();
        }
    }

    /**
     * Removes the fullscreen flag from the window.
     */
    private void clearFullscreenFlags() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs after the shrink from onPullComplete. It resets the pager scale to 1 so the next
     * showControls starts at full size, then hides everything through hideControls.
     */
    Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            viewPager.setScaleY(1f);
            viewPager.setScaleX(1f);
            pullBackLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            hideControls();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };


    /**
     * Each call cancels any running Timer and creates a new one. The progress bar replaces the
     * toolbar and title until stopSlideshow or hideControls runs.
     */
    private void startSlideshow() {
        if (slideshowTimer != null) {
            slideshowTimer.cancel();
            slideshowTimer = null;
        }
        slideshowElapsed = 0;
        slideshowTimer = new Timer();
        progressBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        // Fires on the Timer's own thread every 10 ms, starting at once, and each tick adds 10.
        // With a 5000 ms interval, 250 ticks give elapsed 2500 and progress 2500*100/5000 = 50; at
        // 5000 the progress reaches 100 and the next page is selected on the UI thread. On the
        // last page the slideshow stops instead.
        slideshowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                slideshowElapsed += 10;
                int progress = (slideshowElapsed * 100) / AppController.getSlideShowTime();
                System.out.println(">>> progress:::" + progress);
                progressBar.setProgress(progress);
                if (slideshowElapsed >= AppController.getSlideShowTime()) {
                    // next is read from the pager on every advance, so a manual swipe during a
                    // slideshow changes where it continues.
                    int next = viewPager.getCurrentItem() + 1;
                    slideshowElapsed = 0;
                    if (next < items.size()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(next);
                            }
                        });
                    } else {
                        stopSlideshow();
                    }
                }
            }
        }, 0, 10);
    }

    /**
     * Cancels the timer but leaves the field set, and resets the elapsed count. The view changes
     * are posted to the UI thread because this method is also called from the timer thread.
     */
    private void stopSlideshow() {
        if (slideshowTimer != null) {
            slideshowTimer.cancel();
        }
        slideshowElapsed = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each character is tested with String.contains. For example, "my:pic" returns true because of
     * ':'.
     */
    private boolean containsInvalidChar(String name) {
        boolean out = false;
        for (int i = 0; i < invalidChars.length; i++) {
            if (name.contains(String.valueOf(invalidChars[i]))) {
                return true;
            }

        }

        return out;
    }

    /**
     * Indexes are removed from last to first so that each removal does not shift the ones still
     * pending. With [1, 3], index 3 goes first, then 1, which assumes the list is in ascending
     * order. intValue() selects ArrayList.remove(int), by index, rather than remove(Object).
     */
    public void onFilesDeleted(ArrayList deletedIndexes) {
        try {

            System.out.println(">>> onFilesDeleted 000...." + deletedIndexes + "::" + items.size());
            for (int i = deletedIndexes.size() - 1; i >= 0; i--) {
                items.remove(((Integer) deletedIndexes.get(i)).intValue());
            }
            System.out.println(">>> onFilesDeleted 111...." + items.size());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDeleteRequested only passes the position on. This class removes nothing from items until
     * onFilesDeleted is called.
     */
    public interface OnImageActionListener {
        void onDeleteRequested(int position);//delete

        void onFileRenamed(int position, File destFile);//rename
    }

    /**
     * Undoes showControls: the floating button is shown and the pager, overlay, toolbar, title,
     * progress bar and details panel are hidden, any slideshow timer is cancelled and the
     * navigation bar is set to black. With the black or dark theme inside GalleryMainActivity, it
     * also sets the layout-fullscreen and light-status-bar flags.
     */
    public void hideControls() {
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
        }
        overlayView.setVisibility(View.GONE);
        overlayView.setAlpha(0f);

        String themeType = AppController.getThemesType();
        String black = activity.getString(R.string.theme_type_black);
        String dark = activity.getString(R.string.theme_type_dark);
        if (themeType.equals(black) || themeType.equals(dark)) {
            if (activity instanceof GalleryMainActivity) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            }
        }


        clearFullscreenFlags();
        toolbar.setVisibility(View.GONE);
        toolbar.setAlpha(0f);
        titleText.setVisibility(View.GONE);
        titleText.setAlpha(0f);

        viewPager.setScaleY(1f);
        viewPager.setScaleX(1f);
        pullBackLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.setVisibility(View.GONE);

        try {
            if (slideshowTimer != null) {
                slideshowTimer.cancel();
            }
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPagerVisible() {
        return viewPager.getVisibility() == View.VISIBLE;

    }

    public void setActionButton(FloatingActionButton fab) {
        actionButton = fab;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    int currentPosition = 0;

    /**
     * Creates the adapter and the tap fallback on the first call only; later calls just hand the
     * adapter the new list. The title, favorite icon and page details are set for the position
     * before the page listener is attached, and the jump to the position is made without
     * animation.
     */
    public void showImages(ArrayList list, int position) {
        currentPosition = position;
        Log.d("CommonPagerPreview", "onPageScrolled: >>>>> Default" + position);
        System.out.println(">>>> pager images size :::" + list.size());
        items = list;
        if (adapter == null) {
            adapter = new PhotoPagerAdapter(viewPager, activity);
            adapter.setItems(items);
            viewPager.setAdapter(adapter);
            adapter.setFallbackListener(tapListener);
        } else {
            adapter.setItems(list);
        }
        adapter.notifyDataSetChanged();
        try {
            if (titleText != null) {
                titleText.setText("" + ((MediaItem) items.get(position)).getName());
            }

        } catch (Exception e) {

        }
        refreshFavoriteIcon(position);
        updatePageInfo(position);
        // This is the pager's only listener; the one from an earlier call is dropped first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("CommonPagerPreview", "onPageScrolled: >>>>> " + position + " - " + currentPosition);
                // When the selected page equals currentPosition, currentPosition is moved five
                // past it. Nothing else in this listener reads the value.
                if (currentPosition == position) {
                    Log.d("CommonPagerPreview", "onPageScrolled: >>>>> inside" + position + " - " + currentPosition);
                    currentPosition += 5;
                }

                refreshFavoriteIcon(position);
                updatePageInfo(position);
            }
        });
        if (viewPager.getCurrentItem() == position && !readOnly) {
            if (items != null && items.size() > 0) {
                ((MediaItem) items.get(position)).setLastViewedTime(System.currentTimeMillis());
                AppController.addRecentImage(((MediaItem) items.get(position)));
            }
        }
        viewPager.setCurrentItem(position, false);
    }

    /**
     * A tap on a page toggles the toolbar together with FLAG_FULLSCREEN, and also stops a
     * slideshow whose elapsed count is nonzero.
     */
    PhotoPagerAdapter.FallbackListener tapListener = new PhotoPagerAdapter.FallbackListener() {
        @Override
        public void onFallback() {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                addFullscreenFlag();
            } else {
                toolbar.setVisibility(View.VISIBLE);
                clearFullscreenFlags();
            }
            if (slideshowElapsed > 0) {
                stopSlideshow();
            }
        }
    };

    /**
     * Reloads the favorites before the icon and details are refreshed for the current page, then
     * hides the floating button, sets the navigation bar to gray and shows the pager, overlay,
     * toolbar and title at full alpha.
     */
    public void showControls() {
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }

        try {
            favorites = AppController.getFavImages();
            refreshFavoriteIcon(viewPager.getCurrentItem());
            updatePageInfo(viewPager.getCurrentItem());
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.gray_color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String themeType = AppController.getThemesType();
        String black = activity.getString(R.string.theme_type_black);
        String dark = activity.getString(R.string.theme_type_dark);
        if (!themeType.equals(black)) {
            themeType.equals(dark);
        }
        pullBackLayout.setVisibility(View.VISIBLE);
        clearFullscreenFlags();
        viewPager.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setAlpha(1.0f);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setAlpha(1.0f);
        titleText.setVisibility(View.VISIBLE);
        titleText.setAlpha(1.0f);
    }

    /**
     * Stores the position, jumps to it without animation and reveals the pager.
     */
    public void showPagerAt(int currentPos) {
        Log.d("CommonPagerPreview", "showPager: " + currentPos);
        this.currentPosition = currentPos;
        viewPager.setCurrentItem(currentPos, false);
        showControls();
    }

    /**
     * Resets currentPosition but not the pager page, so the slideshow runs on from the page
     * already shown.
     */
    public void restartSlideshow() {
        currentPosition = 0;
        showControls();
        startSlideshow();
    }

    /**
     * With the sort order "asc", compared case-insensitively, the item is appended at the end.
     * Otherwise it is inserted at index 0 and the pager moves to 0 so the new item is the one
     * shown.
     */
    public void addImage(MediaItem item) {
        if (AppController.getSortPhotosAscDesc().equalsIgnoreCase("asc")) {
            this.items.add(item);
        } else {
            this.items.add(0, item);
            try {
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Refills the existing list object with clear and addAll, creating a new list only when items
     * is null, then hands it to the adapter and refreshes. The pager position is not changed.
     */
    public void replaceImages(ArrayList list) {
        try {
            if (items == null) {
                items = new ArrayList();
            } else {
                items.clear();
            }
            items.addAll(list);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
