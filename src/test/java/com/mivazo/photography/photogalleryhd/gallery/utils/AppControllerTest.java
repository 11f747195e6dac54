/*
 * Checks AppController's static settings accessors on a fresh Robolectric app: first the defaults,
 * then values written through setters and read back through getters with other names. This shows
 * which getters share one stored setting, for example a theme value read by both getThemeName and
 * getViewType.
 */
package com.mivazo.photography.photogalleryhd.gallery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void settingsReadUnderEverySharedName() {
        assertTrue(AppController.getInstance() != null);
        // Fresh defaults: the password is an empty string, the tree URI is null and moving is not
        // allowed.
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

        // Before the setters, with no tree URI and the lock off, moving was refused. After them,
        // the PIN, configured-lock and move checks must all hold.
        assertTrue(AppController.isPinLockEnabled() && AppController.isLockConfigured() && AppController.isMoveAllowed());
        assertTrue(AppController.isGalleryAppLockEnabled() && AppController.isFingerLockEnabled());
        assertEquals(4, AppController.getColumnCount());
        assertEquals(5, AppController.getViewMode());
        assertEquals("content://tree/primary", AppController.getTreeUri());
        assertEquals("Dark", AppController.getThemeName());
        // getViewType reads the same stored value that setThemesType wrote, so it also returns
        // "Dark".
        assertEquals("Dark", AppController.getViewType());
        assertEquals("Name", AppController.getFiltersAlbums());
        assertEquals("Ascending", AppController.getSortOrder());
        // setShowLabelPhotos(false) is what isGroupedByDate reads back.
        assertFalse(AppController.isGroupedByDate());
    }
}
