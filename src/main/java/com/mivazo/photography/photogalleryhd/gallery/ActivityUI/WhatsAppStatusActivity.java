/*
 * Hosts a tabbed pager of status media with a bottom action bar and a full-screen
 * CommonPagerPreview. Fragments report clicks and selection changes through two static
 * GalleryListener objects. These listeners update the count labels, open the preview on a plain
 * click, or slide the action bar in and out on a long click. Bottom-bar buttons, popup entries and
 * the close button act on firstMenuHandler when page 0 is current and on secondMenuHandler when
 * page 1 is current, so the current page's handler must be set before those controls are used.
 * onCreate builds the views before it registers the listeners, and onDestroy unregisters them.
 */
package com.mivazo.photography.photogalleryhd.gallery.ActivityUI;

import app.adapter.StatusPagerAdapter;

import app.gallery.albums.StatusImagesFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.media.CommonPagerPreview;

import com.google.android.material.tabs.TabLayout;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;
import com.mivazo.photography.photogalleryhd.gallery.views.CustomViewPager;

import app.util.ViewUtils;

import app.gallery.albums.StatusFragment;

import java.util.ArrayList;

import app.callbacks.DocumentPickerCallback;
import app.callbacks.FileProgressCallback;
import app.callbacks.GalleryListener;
import app.base.BaseActivity;

public class WhatsAppStatusActivity extends BaseActivity {
    private StatusPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    private CustomViewPager viewPager;

    private LinearLayout bottomBar;
    /**
     * The three bottom-bar buttons share clickListener, which tells them apart by reference
     * comparison, not by view id.
     */
    private ImageView saveButton, deleteButton, shareButton;
    private ImageView cabCloseButton, cabMoreButton;
    /**
     * Both listeners write the selection text into statusCountText and a "<count> item(s)" string
     * into statusSizeText.
     */
    public TextView statusCountText, statusSizeText;

    /**
     * Set through the setters below and read only in onActivityResult, where it is called without
     * a null check, so it must be set before a matching result comes back.
     */
    public FileProgressCallback statusCallback;
    public DocumentPickerCallback previewCallback;

    /**
     * Action targets for each page: index 0 uses firstMenuHandler and index 1 uses
     * secondMenuHandler, and any other page index makes the dispatching code do nothing.
     */
    private ActionHandler firstMenuHandler, secondMenuHandler;
    /**
     * Built in onCreate with both boolean options false. On a plain click it is given a copy of
     * the clicked page's loaded items.
     */
    private CommonPagerPreview statusController;

    /**
     * Refers to this same object and is used as the Context when animations are loaded inside
     * anonymous classes.
     */
    private WhatsAppStatusActivity activity;


    /**
     * Contract for one page's selection actions. copySelected and moveSelected receive either
     * AppController.savedStatusDir or an empty string, and clearSelection is called only from the
     * close button set up in startCab.
     */
    public interface ActionHandler {
        void populateMenu(Menu menu);

        void selectAll();

        void moveToPrivate();

        void deleteSelected();

        void clearSelection();

        void shareSelected();

        void copySelected(String folder);

        void moveSelected(String folder);
    }


    /**
     * Each button checks the current item with two separate ifs, not else-if. Only one index can
     * match, so at most one handler runs per click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On page 0 the save button copies into AppController.savedStatusDir, while page 1
            // asks for an album.
            if (v == saveButton) {
                if (viewPager.getCurrentItem() == 0) {
                    firstMenuHandler.copySelected(AppController.savedStatusDir);
                }
                if (viewPager.getCurrentItem() == 1) {
                    secondMenuHandler.copySelected("");
                }
            } else if (v == deleteButton) {
                if (viewPager.getCurrentItem() == 0) {
                    firstMenuHandler.deleteSelected();
                }
                if (viewPager.getCurrentItem() == 1) {
                    secondMenuHandler.deleteSelected();
                }
            } else if (v == shareButton) {
                if (viewPager.getCurrentItem() == 0) {
                    firstMenuHandler.shareSelected();
                }
                if (viewPager.getCurrentItem() == 1) {
                    secondMenuHandler.shareSelected();
                }
            }
        }
    };


    public void setStatusCallback(FileProgressCallback cb) {
        statusCallback = cb;
    }


    public void setPreviewCallback(DocumentPickerCallback cb) {
        previewCallback = cb;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1110 or 1111 is forwarded. Cancelled results and
        // other codes stop after the superclass call.
        if (requestCode == 1110 && resultCode == RESULT_OK) {
            // Passes null and zero values with a final true flag, so the receiver gets no file
            // data from this call.
            statusCallback.onFileProgress(null, 0, 0, true);
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            previewCallback.onPicked(null, null, 0, 0, 0L, 0L, false, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first because setupToolbar and initViews look up their views in
        // it by raw id.
        setContentView(2131492916);
        activity = this;

        setupToolbar();
        initViews();

        statusController = new CommonPagerPreview(this, false, false);
        statusController.setContext(context);
        // The preview's toolbar is forced visible straight after the preview is constructed.
        ViewUtils.setViewVisible(statusController.toolbar, true);

        // Registered last because both listeners write to the labels and read pagerAdapter, and
        // initViews has already assigned all of them by this point.
        StatusFragment.setSelectionListener(statusListener);
        StatusImagesFragment.setStatusListener(scanListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static listeners are dropped so they do not keep this finished activity.
        StatusFragment.setSelectionListener(null);
        StatusImagesFragment.setStatusListener(null);
    }


    GalleryListener statusListener = new GalleryListener() {
        @Override
        public void onSelectionCountChanged(String text, int count) {
            statusCountText.setText(text);
            // For example, a count of 3 shows "3 item(s)".
            statusSizeText.setText(count + " item(s)");
        }

        @Override
        public void onItemsDeleted(ArrayList files) {

        }

        @Override
        public void onItemClicked(String text, int count, int finalPosition, boolean isLongClicked, boolean isAllSelected) {
            // A plain click opens the preview at the clicked position over a shallow copy of the
            // page's loaded items. Nothing happens if the fragment or its item list is still null.
            if (isLongClicked == false) {
                if (pagerAdapter.statusFragment != null) {
                    if (pagerAdapter.statusFragment.getLoadedItems() != null) {
                        statusController.showImages(new ArrayList(pagerAdapter.statusFragment.getLoadedItems()), finalPosition);
                        statusController.showPagerAt(finalPosition);
                    }
                }
            } else {
                // A long click only updates the labels, then shows the bar when isAllSelected is
                // true and hides it otherwise.
                statusCountText.setText(text);
                statusSizeText.setText(count + " item(s)");
                if (isAllSelected) {
                    animateCab(true);
                } else {
                    animateCab(false);
                }
            }
        }


        @Override
        public void onItemsChanged(ArrayList files) {

        }

        @Override
        public void onSelectionModeChanged(boolean b) {
            // Only leaving selection mode is handled: the labels reset to "0" and "0 items" and
            // the bar hides. Entering selection mode changes nothing here.
            if (b == false) {

                statusCountText.setText("0");
                statusSizeText.setText("0 items");
                animateCab(false);
            }
        }
    };


    /**
     * Works like statusListener, with two differences. Deletions are passed on to the preview, and
     * a plain click reads statusImagesFragment with no null checks, so that fragment and its list
     * must exist by then.
     */
    GalleryListener scanListener = new GalleryListener() {
        @Override
        public void onSelectionCountChanged(String text, int count) {
            statusCountText.setText(text);
            statusSizeText.setText(count + " item(s)");
        }

        @Override
        public void onItemsDeleted(ArrayList files) {
            // Passes the deleted list to the preview as it is.
            statusController.onFilesDeleted(files);
        }

        @Override
        public void onItemClicked(String text, int count, int finalPosition, boolean isLongClicked, boolean isAllSelected) {
            if (isLongClicked == false) {
                statusController.showImages(new ArrayList(pagerAdapter.statusImagesFragment.getLoadedItems()), finalPosition);
                statusController.showPagerAt(finalPosition);
            } else {
                statusCountText.setText(text);
                statusSizeText.setText(count + " item(s)");
                if (isAllSelected) {
                    animateCab(true);
                } else {
                    animateCab(false);
                }
            }
        }


        @Override
        public void onItemsChanged(ArrayList files) {

        }

        @Override
        public void onSelectionModeChanged(boolean b) {
            if (b == false) {

                statusCountText.setText("0");
                statusSizeText.setText("0 items");
                animateCab(false);
            }
        }
    };


    private void initViews() {
        // Every lookup uses a raw resource id, so each id must exist in the layout inflated in
        // onCreate. A missing id leaves the field null, and the next call on it fails.
        bottomBar = (LinearLayout) findViewById(2131296886);
        saveButton = (ImageView) findViewById(2131296428);
        deleteButton = (ImageView) findViewById(2131296427);
        shareButton = (ImageView) findViewById(2131296434);
        cabCloseButton = (ImageView) findViewById(2131296468);
        cabMoreButton = (ImageView) findViewById(2131296431);
        statusCountText = (TextView) findViewById(2131297224);
        statusSizeText = (TextView) findViewById(2131297223);

        // Starts visible because the pager opens on page 0, where saving is offered.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);


        tabLayout = (TabLayout) findViewById(2131297093);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = (CustomViewPager) findViewById(2131296892);

        pagerAdapter = new StatusPagerAdapter(getSupportFragmentManager(), WhatsAppStatusActivity.this);
        // Pages within two positions of the current one stay attached while off-screen, so
        // switching tabs does not tear a page down.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);


        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }


        // The save button is only shown on the first tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions other than 0 and 1 leave the save button as it was.
                if (tab.getPosition() == 0) {
                    saveButton.setVisibility(View.VISIBLE);
                }
                if (tab.getPosition() == 1) {
                    saveButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


        // Keeps the tab indicator following the pager as the user swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }


    /**
     * Shows or hides the bar as a mutually exclusive swap with the tab strip, and locks or unlocks
     * pager swiping to match.
     */
    private void animateCab(boolean show) {
        // Showing turns swiping off every time. The slide-in runs only while the bar is GONE, so
        // repeated show calls never restart the animation.
        if (show) {
            // Disable swipe
            viewPager.setEnableSwipe(false);
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
                Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.status_bar_in);
                bottomBar.startAnimation(slide_up);

                Animation slide_down = AnimationUtils.loadAnimation(WhatsAppStatusActivity.this, R.anim.status_tabs_out);
                tabLayout.startAnimation(slide_down);

                // The tabs stay visible for 240 ms so their slide-out can play before they are
                // removed from the layout.
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.setVisibility(View.GONE);
                            }
                        }, 240);
            }
        } else {
            // Hiding has no visibility check: the tabs are shown and slid in at once. The bar
            // slides out 150 ms later and is set GONE right after its animation starts.
            viewPager.setEnableSwipe(true);
            Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.status_tabs_in);
            tabLayout.startAnimation(slide_down);
            tabLayout.setVisibility(View.VISIBLE);

            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.status_bar_out);
                            bottomBar.startAnimation(slide_up);
                            bottomBar.setVisibility(View.GONE);
                        }
                    }, 150);
        }
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(2131297137);
        setSupportActionBar(toolbar);

        // The title comes from a string resource, and the up arrow is enabled so the navigation
        // listener below can close the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle(getString(2131886522));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only closes this activity; it does not navigate to a parent screen.
                finish();
            }
        });
    }


    private void showPopupMenu(View itemView) {
        PopupMenu popup = new PopupMenu(this, itemView);
        // The current page's handler fills the menu first, then the first three items are hidden
        // whatever the handler set. The inflated menu must hold at least three items, or getItem
        // throws.
        popup.inflate(2131623938);

        if (viewPager.getCurrentItem() == 0) {
            if (firstMenuHandler != null) {
                firstMenuHandler.populateMenu(popup.getMenu());
            }
        }
        if (viewPager.getCurrentItem() == 1) {
            if (secondMenuHandler != null) {
                secondMenuHandler.populateMenu(popup.getMenu());
            }
        }

        // The first three entries are always hidden
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(2).setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Copy and move entries pass an empty string, so an album is asked for. Returning
                // true marks the click handled, and unknown ids fall through to false.
                switch (item.getItemId()) {
                    // Each case acts only on the current page's handler and returns true. Unlike
                    // populateMenu, these calls do not check for null, so that handler must be
                    // set.
                    case 2131296497:
                        if (viewPager.getCurrentItem() == 0) {
                            firstMenuHandler.copySelected("");
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            secondMenuHandler.copySelected("");
                        }
                        return true;
                    case 2131296829:
                        if (viewPager.getCurrentItem() == 0) {
                            firstMenuHandler.moveSelected("");
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            secondMenuHandler.moveSelected("");
                        }
                        return true;

                    case 2131296830:
                        if (viewPager.getCurrentItem() == 0) {
                            firstMenuHandler.moveToPrivate();
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            secondMenuHandler.moveToPrivate();
                        }
                        return true;

                    case 2131297021:
                        if (viewPager.getCurrentItem() == 0) {
                            firstMenuHandler.selectAll();
                        }
                        if (viewPager.getCurrentItem() == 1) {
                            secondMenuHandler.selectAll();
                        }
                        return true;
                }

                return false;
            }
        });
        popup.show();
    }


    /**
     * Each call rebinds the close and more buttons, so only the latest listeners are active. The
     * from argument is only logged. Closing clears the current page's selection before the bar
     * hides.
     */
    public void startCab(String from) {
        Log.d("WhatsAppStatusActivity", "initCAB: " + from);
        // If the bar is already visible, this only turns swiping off again.
        animateCab(true);

        // The close button clears the current page's selection first, then hides the bar and
        // re-enables swiping.
        cabCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    firstMenuHandler.clearSelection();
                }
                if (viewPager.getCurrentItem() == 1) {
                    secondMenuHandler.clearSelection();
                }

                animateCab(false);
            }
        });

        cabMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }


    /**
     * A later call replaces the earlier handler, and nothing here or in onDestroy resets either
     * handler to null.
     */
    public void setFirstMenuHandler(ActionHandler handler) {
        firstMenuHandler = handler;
    }


    public void setSecondMenuHandler(ActionHandler handler) {
        secondMenuHandler = handler;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated menu appear in the toolbar.
        getMenuInflater().inflate(2131623944, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens WhatsApp
        if (id == 2131296812) {
            // A launch failure is only printed. The item is still reported as handled, so the
            // superclass never sees it.
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        // Every other item id, including the home button, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
