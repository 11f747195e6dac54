/*
 * Application subclass that keeps app settings in one private SharedPreferences file behind static
 * getters and setters. onCreate must run before any accessor, because every one of them reaches
 * the preferences through the instance it stores; it also fills the storage directory paths.
 * Favourites, recents and locked items are each stored under one key as a JSON array of MediaItem
 * fields. Excluded albums are a JSON array of strings, and pinned albums a string set. Several
 * methods are aliases that read the same key as another accessor.
 */
package com.mivazo.photography.photogalleryhd.gallery.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.mivazo.photography.photogalleryhd.gallery.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.model.MediaItem;

public class AppController extends Application {

    /**
     * Name of the single preferences file that holds every setting and list below.
     */
    private static final String PREFS_NAME = "photo_gallery_prefs";
    private static final String KEY_FAVOURITES = "fav_images";
    private static final String KEY_RECENTS = "recent_images";
    private static final String KEY_LOCKED = "locked_media";
    private static final String KEY_EXCLUDED = "excluded_albums";
    private static final String KEY_PINNED = "pinned_albums";

    /**
     * Set in onCreate. Every static accessor goes through it.
     */
    private static AppController instance;

    /**
     * Both stay 0 until assigned, and scaleWidth and scaleHeight return 0 until then.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static boolean isActive = false;
    public static boolean layoutChanged = false;
    public static boolean languageChanged = false;
    public static String lockedMediaDir;
    public static String savedStatusDir;
    public static String whatsAppStatusDir;
    public static String whatsAppStatusAltDir;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only path strings are built here; no directory is created.
        File root = Environment.getExternalStorageDirectory();
        lockedMediaDir = new File(root, ".PhotoGalleryVault").getPath();
        savedStatusDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saved Status").getPath();
        whatsAppStatusDir = new File(root, "WhatsApp/Media/.Statuses").getPath();
        whatsAppStatusAltDir = new File(root, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses").getPath();
    }

    public static AppController getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // Fetched on each call. Writes use apply, so they reach disk asynchronously but later
        // reads in this process see them at once.
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int scaleWidth(int value) {
        // Scales a size designed for a 1080px-wide screen with integer math. Multiplying before
        // dividing keeps small values from truncating to 0, e.g. 540 on a 720px screen gives 360.
        return value * screenWidth / 1080;
    }

    public static float scaleHeight(int value) {
        // Float division against a 1920px design height, e.g. 100 on a 2400px screen gives 125.0.
        return value * screenHeight / 1920f;
    }

    public static boolean isPrivacyPolicyAccepted() {
        return getBoolean("privacy_policy_accepted", false);
    }

    public static void setPrivacyPolicyAccepted(Boolean accepted) {
        putBoolean("privacy_policy_accepted", accepted);
    }

    public static String getLanguageName() {
        return getString("language", "System Language");
    }

    public static void setLanguage(String language) {
        putString("language", language);
    }

    public static String getThemesType() {
        // Defaults to the app's system-theme string resource.
        return getString("themes_type", instance.getString(R.string.accessiblity_system));
    }

    /**
     * getThemeName and getViewType both read the same themes_type key.
     */
    public static String getThemeName() {
        return getThemesType();
    }

    public static String getViewType() {
        return getThemesType();
    }

    public static void setThemesType(String theme) {
        putString("themes_type", theme);
    }

    public static boolean isInAppPurchased() {
        return getBoolean("in_app_purchased", false);
    }

    public static void setInAppPurchased(Boolean purchased) {
        putBoolean("in_app_purchased", purchased);
    }

    /**
     * The menu layout counts as hidden exactly when the purchase flag is set.
     */
    public static boolean isMenuLayoutHidden() {
        return isInAppPurchased();
    }

    public static boolean isLastRateUsDialogOpened() {
        return getBoolean("rate_us_opened", false);
    }

    /**
     * Stores a boolean under rate_us_opened, not a date.
     */
    public static void setLastRateUsDialogOpenDate(boolean opened) {
        putBoolean("rate_us_opened", opened);
    }

    public static int getStartPageTab() {
        return getInt("start_page_tab", 0);
    }

    public static void setStartPageTab(int tab) {
        putInt("start_page_tab", tab);
    }

    public static int getMediaGrid() {
        // Defaults to 3 columns; getColumnCount reads the same key.
        return getInt("media_grid", 3);
    }

    public static int getColumnCount() {
        return getMediaGrid();
    }

    public static void setMediaGrid(int columns) {
        putInt("media_grid", columns);
    }

    public static int getAlbumGrid() {
        // Defaults to 2 columns.
        return getInt("album_grid", 2);
    }

    public static void setAlbumGrid(int columns) {
        putInt("album_grid", columns);
    }

    public static int getMediaGridType() {
        // Defaults to 1; getViewMode reads the same key.
        return getInt("media_grid_type", 1);
    }

    public static int getViewMode() {
        return getMediaGridType();
    }

    public static void setMediaGridType(int type) {
        putInt("media_grid_type", type);
    }

    public static String getFilterPhotos() {
        return getString("filter_photos", "all");
    }

    public static void setFilterPhotos(String filter) {
        putString("filter_photos", filter);
    }

    public static String getSortPhotos() {
        return getString("sort_photos", "date");
    }

    public static void setSortPhotos(String sort) {
        putString("sort_photos", sort);
    }

    public static String getSortPhotosAscDesc() {
        return getString("sort_photos_order", "desc");
    }

    public static void setSortPhotosAscDesc(String order) {
        putString("sort_photos_order", order);
    }

    public static boolean isShowLabelPhotos() {
        // Defaults to true; isGroupedByDate reads the same key.
        return getBoolean("show_label_photos", true);
    }

    public static boolean isGroupedByDate() {
        return isShowLabelPhotos();
    }

    public static void setShowLabelPhotos(boolean show) {
        putBoolean("show_label_photos", show);
    }

    public static boolean isDisplayMediaName() {
        return getBoolean("display_media_name", false);
    }

    public static void setDisplayMediaName(boolean display) {
        putBoolean("display_media_name", display);
    }

    public static String getAlbumSortType() {
        // Defaults to an empty string; getFiltersAlbums reads the same key.
        return getString("album_sort_type", "");
    }

    public static String getFiltersAlbums() {
        return getAlbumSortType();
    }

    public static void setAlbumSortType(String type) {
        putString("album_sort_type", type);
    }

    public static String getAlbumSortOrder() {
        // Defaults to an empty string; getSortOrder reads the same key.
        return getString("album_sort_order", "");
    }

    public static String getSortOrder() {
        return getAlbumSortOrder();
    }

    public static void setAlbumSortOrder(String order) {
        putString("album_sort_order", order);
    }

    public static int getSlideShowTime() {
        // Milliseconds, default 3000.
        return getInt("slide_show_time", 3000);
    }

    public static void setSlideShowTime(int millis) {
        putInt("slide_show_time", millis);
    }

    public static boolean isFastScrollerEnabled() {
        return getBoolean("fast_scroller", false);
    }

    public static void setFastScrollerEnabled(boolean enabled) {
        putBoolean("fast_scroller", enabled);
    }

    public static boolean isExitDialogEnabled() {
        return getBoolean("exit_dialog", false);
    }

    public static void setExitDialogEnabled(boolean enabled) {
        putBoolean("exit_dialog", enabled);
    }

    public static String getDocumentUri() {
        // Null when no URI has been saved; getTreeUri reads the same key.
        return getString("document_uri", null);
    }

    public static String getTreeUri() {
        return getDocumentUri();
    }

    public static void setDocumentUri(String uri) {
        putString("document_uri", uri);
    }

    public static String getTxtPassword() {
        return getString("txt_password", "");
    }

    public static void setTxtPassword(String password) {
        putString("txt_password", password);
    }

    public static String getRecoveryQuestion() {
        return getString("recovery_question", "");
    }

    public static String getRecoveryAnswer() {
        return getString("recovery_answer", "");
    }

    public static void setRecovery(String question, String answer) {
        // The question and the answer are written by two separate apply calls.
        putString("recovery_question", question);
        putString("recovery_answer", answer);
    }

    public static boolean isPasswordLockEnabled() {
        // isPinLockEnabled, isLockConfigured and isMoveAllowed all return this same password_lock
        // value.
        return getBoolean("password_lock", false);
    }

    public static boolean isPinLockEnabled() {
        return isPasswordLockEnabled();
    }

    public static boolean isLockConfigured() {
        return isPasswordLockEnabled();
    }

    public static boolean isMoveAllowed() {
        return isPasswordLockEnabled();
    }

    public static void setPasswordLockEnabled(boolean enabled) {
        putBoolean("password_lock", enabled);
    }

    public static boolean isAppLockEnabled() {
        // isGalleryAppLockEnabled reads the same key.
        return getBoolean("app_lock", false);
    }

    public static boolean isGalleryAppLockEnabled() {
        return isAppLockEnabled();
    }

    public static void setAppLockEnabled(boolean enabled) {
        putBoolean("app_lock", enabled);
    }

    public static boolean isFingerprintLockEnabled() {
        // isFingerLockEnabled reads the same key.
        return getBoolean("fingerprint_lock", false);
    }

    public static boolean isFingerLockEnabled() {
        return isFingerprintLockEnabled();
    }

    public static void setFingerprintLockEnabled(boolean enabled) {
        putBoolean("fingerprint_lock", enabled);
    }

    public static boolean isAutoLockEnabled() {
        return getBoolean("auto_lock", false);
    }

    public static void setAutoLockEnabled(boolean enabled) {
        putBoolean("auto_lock", enabled);
    }

    public static boolean isWhatsAppStatusOpened() {
        return getBoolean("whatsapp_status_opened", false);
    }

    public static void setWhatsAppStatusOpened(boolean opened) {
        putBoolean("whatsapp_status_opened", opened);
    }

    public static boolean isMediaColorOpened() {
        return getBoolean("media_color_opened", false);
    }

    public static void setMediaColorOpened(boolean opened) {
        putBoolean("media_color_opened", opened);
    }

    public static boolean isMediaVaultOpened() {
        return getBoolean("media_vault_opened", false);
    }

    public static void setMediaVaultOpened(boolean opened) {
        putBoolean("media_vault_opened", opened);
    }

    public static boolean isHiddenFolderOpened() {
        return getBoolean("hidden_folder_opened", false);
    }

    public static void setHiddenFolderOpened(boolean opened) {
        putBoolean("hidden_folder_opened", opened);
    }

    public static String getAdsData1() {
        return getString("ads_data_1", "");
    }

    public static String getAdsData2() {
        return getString("ads_data_2", "");
    }

    public static void refreshPrivateMedia() {
    }

    public static void onMoveToPrivate() {
        refreshPrivateMedia();
    }

    private static JSONObject toJson(MediaItem item) throws JSONException {
        // Null string fields are left out, because Android's JSONObject.put drops a key when its
        // value is null; fromJson's null defaults restore them. A null date is stored as 0.
        JSONObject json = new JSONObject();
        json.put("name", item.getName());
        json.put("path", item.getPath());
        json.put("date", item.getDate() == null ? 0L : item.getDate().getTime());
        json.put("size", item.getSize());
        json.put("resolution", item.getResolution());
        json.put("mimeType", item.getMimeType());
        json.put("duration", item.getDuration());
        json.put("bucketId", item.getBucketId());
        json.put("bucketName", item.getBucketName());
        json.put("albumName", item.getAlbumName());
        json.put("folder", item.getFolder());
        json.put("lastViewedTime", item.getLastViewedTime());
        return json;
    }

    /**
     * Missing keys come back as null or 0, and a date of 0 becomes null.
     */
    private static MediaItem fromJson(JSONObject json) {
        MediaItem item = new MediaItem();
        item.setName(json.optString("name", null));
        item.setPath(json.optString("path", null));
        long date = json.optLong("date", 0L);
        item.setDate(date == 0L ? null : new Date(date));
        item.setSize(json.optLong("size", 0L));
        item.setResolution(json.optString("resolution", null));
        item.setMimeType(json.optString("mimeType", null));
        item.setDuration(json.optString("duration", null));
        item.setBucketId(json.optString("bucketId", null));
        item.setBucketName(json.optString("bucketName", null));
        item.setAlbumName(json.optString("albumName", null));
        item.setFolder(json.optString("folder", null));
        item.setLastViewedTime(json.optLong("lastViewedTime", 0L));
        return item;
    }

    /**
     * An absent key reads as an empty array. Malformed JSON throws to the caller.
     */
    private static ArrayList<MediaItem> parseItems(String key) throws JSONException {
        ArrayList<MediaItem> items = new ArrayList<>();
        JSONArray array = new JSONArray(getString(key, "[]"));
        for (int i = 0; i < array.length(); i++) {
            items.add(fromJson(array.getJSONObject(i)));
        }
        return items;
    }

    /**
     * A parse failure returns an empty list, so the next write under that key replaces the bad
     * value.
     */
    private static ArrayList<MediaItem> readItems(String key) {
        try {
            return parseItems(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static void writeItems(String key, ArrayList<MediaItem> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (MediaItem item : items) {
            array.put(toJson(item));
        }
        putString(key, array.toString());
    }

    /**
     * Walks backwards so removals don't shift indexes not yet checked. Every entry whose path
     * matches, ignoring case, is removed, and the list is written back even when nothing matched.
     */
    private static void removeItem(String key, String path) throws JSONException {
        ArrayList<MediaItem> items = readItems(key);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (path.equalsIgnoreCase(items.get(i).getPath())) {
                items.remove(i);
            }
        }
        writeItems(key, items);
    }

    public static ArrayList<MediaItem> getFavImages() {
        return readItems(KEY_FAVOURITES);
    }

    public static ArrayList<MediaItem> getFavorites() {
        return getFavImages();
    }

    /**
     * Replaces the whole stored list with the given one; a JSON failure is only logged.
     */
    public static void setFavImages(ArrayList<MediaItem> favourites) {
        try {
            writeItems(KEY_FAVOURITES, favourites);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an empty array, not a missing key, so readers get an empty list.
     */
    public static void clearFavImages() {
        putString(KEY_FAVOURITES, "[]");
    }

    public static void removeFavImage(String path) throws JSONException {
        removeItem(KEY_FAVOURITES, path);
    }

    public static void removePathFromList(String path) throws JSONException {
        removeFavImage(path);
    }

    /**
     * Unlike the other list readers, this one lets JSONException reach the caller.
     */
    public static ArrayList<MediaItem> getRecentImages() throws JSONException {
        return parseItems(KEY_RECENTS);
    }

    /**
     * Moves the item to the front: any entry with the same path, ignoring case, is removed first.
     * The list keeps each path once, newest first.
     */
    public static void addRecentImage(MediaItem item) {
        try {
            ArrayList<MediaItem> recents = readItems(KEY_RECENTS);
            for (int i = recents.size() - 1; i >= 0; i--) {
                if (item.getPath().equalsIgnoreCase(recents.get(i).getPath())) {
                    recents.remove(i);
                }
            }
            recents.add(0, item);
            writeItems(KEY_RECENTS, recents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearRecentImages() {
        putString(KEY_RECENTS, "[]");
    }

    public static void removeRecentImage(String path) throws JSONException {
        removeItem(KEY_RECENTS, path);
    }

    public static void removePathFromRecords(String path) throws JSONException {
        removeRecentImage(path);
    }

    public static ArrayList<MediaItem> getLockedVideos() {
        return readItems(KEY_LOCKED);
    }

    /**
     * Appends without checking for duplicates, so adding a path twice stores it twice.
     */
    public static void addToLocked(ArrayList<MediaItem> items) {
        try {
            ArrayList<MediaItem> locked = readItems(KEY_LOCKED);
            locked.addAll(items);
            writeItems(KEY_LOCKED, locked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeFromLocked(String path) {
        try {
            removeItem(KEY_LOCKED, path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A malformed value gives an empty or partial list instead of throwing.
     */
    public static ArrayList<String> getExcludedList() {
        ArrayList<String> excluded = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getString(KEY_EXCLUDED, "[]"));
            for (int i = 0; i < array.length(); i++) {
                excluded.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return excluded;
    }

    private static void putExcludedList(ArrayList<String> excluded) {
        putString(KEY_EXCLUDED, new JSONArray(excluded).toString());
    }

    /**
     * Adds only when absent, so ids stay unique, and an unchanged list is not written again.
     */
    public static void addExcluded(String bucketId) {
        ArrayList<String> excluded = getExcludedList();
        if (!excluded.contains(bucketId)) {
            excluded.add(bucketId);
            putExcludedList(excluded);
        }
    }

    /**
     * Removes the first equal entry and writes only when something was removed.
     */
    public static void removeExcluded(String bucketId) {
        ArrayList<String> excluded = getExcludedList();
        if (excluded.remove(bucketId)) {
            putExcludedList(excluded);
        }
    }

    public static Set<String> getPinnedAlbums() {
        // Returns a copy, because the set from getStringSet must not be changed in place. Callers
        // can modify the result freely.
        return new HashSet<>(prefs().getStringSet(KEY_PINNED, new HashSet<String>()));
    }

    public static void addPinnedAlbums(Set<String> albumIds) {
        Set<String> pinned = getPinnedAlbums();
        pinned.addAll(albumIds);
        // The changed copy is written back as a new set object; duplicates are absorbed by the
        // set.
        prefs().edit().putStringSet(KEY_PINNED, pinned).apply();
    }

    public static void removePinnedAlbums(Set<String> albumIds) {
        Set<String> pinned = getPinnedAlbums();
        pinned.removeAll(albumIds);
        prefs().edit().putStringSet(KEY_PINNED, pinned).apply();
    }
}
