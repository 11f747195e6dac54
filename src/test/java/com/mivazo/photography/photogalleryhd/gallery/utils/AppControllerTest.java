package com.mivazo.photography.photogalleryhd.gallery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.model.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private static MediaItem item(String path) {
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setName(path.substring(path.lastIndexOf('/') + 1));
        return item;
    }

    @Test
    public void settingsReadUnderEverySharedName() {
        assertTrue(AppController.getInstance() != null);
        assertEquals("", AppController.getTxtPassword());
        assertNull(AppController.getTreeUri());
        assertFalse(AppController.isMoveAllowed());

        AppController.setPasswordLockEnabled(true);
        AppController.setAppLockEnabled(true);
        AppController.setFingerprintLockEnabled(true);
        AppController.setMediaGrid(4);
        AppController.setMediaGridType(5);
        AppController.setDocumentUri("content://tree/primary");
        AppController.setThemesType("Dark");
        AppController.setAlbumSortType("Name");
        AppController.setAlbumSortOrder("Ascending");
        AppController.setShowLabelPhotos(false);
        AppController.setInAppPurchased(true);

        assertTrue(AppController.isPinLockEnabled() && AppController.isLockConfigured() && AppController.isMoveAllowed());
        assertTrue(AppController.isGalleryAppLockEnabled() && AppController.isFingerLockEnabled());
        assertEquals(4, AppController.getColumnCount());
        assertEquals(5, AppController.getViewMode());
        assertEquals("content://tree/primary", AppController.getTreeUri());
        assertEquals("Dark", AppController.getThemeName());
        assertEquals("Dark", AppController.getViewType());
        assertEquals("Name", AppController.getFiltersAlbums());
        assertEquals("Ascending", AppController.getSortOrder());
        assertFalse(AppController.isGroupedByDate());
        assertTrue(AppController.isMenuLayoutHidden());
    }

    @Test
    public void favouritesAndRecentsAreKeptAcrossReads() throws Exception {
        ArrayList<MediaItem> favourites = AppController.getFavImages();
        favourites.add(item("/sdcard/DCIM/a.jpg"));
        favourites.add(item("/sdcard/DCIM/b.jpg"));
        AppController.setFavImages(favourites);
        assertEquals(2, AppController.getFavorites().size());
        assertEquals("b.jpg", AppController.getFavImages().get(1).getName());

        AppController.removePathFromList("/SDCARD/DCIM/A.JPG");
        assertEquals(1, AppController.getFavImages().size());
        assertEquals("/sdcard/DCIM/b.jpg", AppController.getFavImages().get(0).getPath());

        MediaItem first = item("/sdcard/DCIM/a.jpg");
        first.setLastViewedTime(1000L);
        AppController.addRecentImage(first);
        AppController.addRecentImage(item("/sdcard/DCIM/b.jpg"));
        AppController.addRecentImage(item("/sdcard/DCIM/a.jpg"));
        ArrayList<MediaItem> recents = AppController.getRecentImages();
        assertEquals(2, recents.size());
        assertEquals("/sdcard/DCIM/a.jpg", recents.get(0).getPath());

        AppController.removePathFromRecords("/sdcard/DCIM/b.jpg");
        assertEquals(1, AppController.getRecentImages().size());
        AppController.clearRecentImages();
        AppController.clearFavImages();
        assertTrue(AppController.getRecentImages().isEmpty() && AppController.getFavImages().isEmpty());
    }

    @Test
    public void excludedPinnedAndLockedAlbums() {
        assertTrue(AppController.getExcludedList().isEmpty());
        AppController.addExcluded("42");
        AppController.addExcluded("42");
        AppController.addExcluded("7");
        assertEquals(Arrays.asList("42", "7"), AppController.getExcludedList());
        AppController.removeExcluded("42");
        assertEquals(Arrays.asList("7"), AppController.getExcludedList());

        AppController.addPinnedAlbums(new HashSet<>(Arrays.asList("1", "2")));
        AppController.removePinnedAlbums(new HashSet<>(Arrays.asList("1")));
        assertEquals(new HashSet<>(Arrays.asList("2")), AppController.getPinnedAlbums());

        ArrayList<MediaItem> locked = new ArrayList<>();
        locked.add(item(AppController.lockedMediaDir + "/v.mp4"));
        AppController.addToLocked(locked);
        assertEquals(1, AppController.getLockedVideos().size());
        AppController.removeFromLocked(AppController.lockedMediaDir + "/v.mp4");
        assertTrue(AppController.getLockedVideos().isEmpty());
    }
}
