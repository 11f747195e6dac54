/*
 * Reads the device's MediaStore and a few folders to build the gallery's data: album lists grouped
 * by bucket id, per-album media lists, folder scans, and color palettes cached to a database.
 * Album loading runs separate image and video queries and merges them so that a bucket seen in
 * both appears once. It then orders them with sortAlbums, which puts pinned albums first. Media
 * loading turns cursor rows into MediaItem objects, drops excluded buckets when the whole library
 * is shown, and sorts by the user's date or name setting; addDateHeaders and groupByDate then
 * split a sorted list by day labels. Settings come from AppController static getters, and the
 * static counters keep the last totals for every instance.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import androidx.palette.graphics.Palette;

import app.db.ActivityHelper;
import app.model.AlbumItem;
import app.model.MediaItem;
import app.storage.files.FileUtils;
import app.loader.FileListLoader;
import com.obsez.android.lib.filechooser.ChooserDialog;

/**
 * Each instance holds the Context used for every content resolver query and string resource
 * lookup. The helper objects in the fields below are created by the methods that need them, not by
 * the constructor.
 */
public class MediaLoader {

    private final Context context;
    /**
     * These counters are static, so totals written by one instance are read through the getters of
     * any other. albumCount is set by loadAllAlbums. photoCount and videoCount are set only by
     * loadAlbumMedia when isAll is true. Each stays 0 until then.
     */
    private static int albumCount = 0;
    private static int videoCount = 0;
    private static int photoCount = 0;

    /**
     * A new helper is made and opened at the start of every cacheMediaColors call and closed in
     * that method's finally block.
     */
    private ActivityHelper colorDb;
    /**
     * Kept in a field so that the back-press listener built inside showFilePicker can reach the
     * dialog it belongs to.
     */
    private ChooserDialog filePicker;
    /**
     * Holds the bitmap decoded by extractPalette only for the palette step; that method's finally
     * block recycles and clears it.
     */
    private WeakReference<Bitmap> bitmapRef;
    public MediaLoader(Context context) {
        this.context = context;
    }

    /**
     * Builds the album list shown to the user: image albums first, then video-only albums, sorted
     * by the album setting with pinned albums moved to the front. Image album counts already
     * include the videos in the same bucket, so a bucket found by both queries is kept only once,
     * as the image album.
     */
    public ArrayList loadAllAlbums() {
        ArrayList albums = new ArrayList<>();
        //load image folder
        albums.addAll(loadImageAlbums());
        //load video folder
        ArrayList videoalbums = loadVideoAlbums();
        // Removes from videoalbums every album whose id matches an image album, so a mixed bucket
        // keeps its image entry and combined count. This must run before addAll, or duplicate
        // buckets would reach the list.
        excludeListed(albums, videoalbums);
        albums.addAll(videoalbums);
        //sort folder
        albums = sortAlbums(albums, AppController.getAlbumSortOrder().equalsIgnoreCase(context.getString(R.string.sort_desc)));
        // Recorded in the static counter that getAlbumCount returns.
        albumCount = albums.size();
        System.out.println(">>>> album size ::::"+albums.size());
        return albums;
    }

    /**
     * Walks every image row newest first and keeps one AlbumItem per bucket, so an album's date
     * and path come from its most recently modified image. Excluded buckets and rows with no
     * bucket name are skipped. Any exception ends the scan and returns the albums gathered so far.
     */
    public ArrayList loadImageAlbums() {
        Cursor cursor = null;
        HashMap albums = new HashMap();
        //create list of pinned bucket ids
        java.util.Set pinnedAlbumIds = new HashSet<>();
        try {
            pinnedAlbumIds.addAll(AppController.getPinnedAlbums());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList al = new ArrayList<>();
        try {
            String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // Ordering by DATE_MODIFIED descending is what makes the first row seen for each
            // bucket its newest image.
            cursor = context.getContentResolver()
                    .query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

            ArrayList exclusionList = AppController.getExcludedList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        String name = cursor.getString(bucketColumn);
                        String date = cursor.getString(dateColumn);
                        String data = cursor.getString(dataColumn);
                        // The bucket id is read with getInt and widened to long. It is the key of
                        // the albums map and, turned into a string, the value checked against the
                        // exclusion and pinned lists.
                        long bid = cursor.getInt(bucketIdColumn);
                        //filter excluded folder
                        if(!exclusionList.contains("" + bid)) {
                            if (name != null && name.length() > 0) {
                                // The map only prevents repeats: once a bucket's album exists, its
                                // later, older rows are ignored.
                                if (!albums.containsKey(bid)) {
                                    AlbumItem album = new AlbumItem();
                                    album.setId(bid);
                                    album.setName(name);
                                    album.setDate(date);
                                    album.setPath(data);
                                    album.setVideo(false);
                                    // Two extra count queries run for each new bucket. Their sum
                                    // makes a bucket holding 5 images and 2 videos show 7.
                                    album.setCount(countImagesInBucket(String.valueOf(bid))+countVideosInBucket(String.valueOf(bid)));
                                    // isSelected is what sortAlbums reads to put pinned albums
                                    // first.
                                    album.setSelected(pinnedAlbumIds.contains(String.valueOf(bid)));
                                    al.add(album);
                                    albums.put(bid, album);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // The map was only needed for de-duplication during this scan.
                albums.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return al;
    }

    /**
     * Runs the same scan as loadImageAlbums over the video table, but marks albums as video and
     * counts videos only. Exceptions are ignored without logging, and the list built up to that
     * point is returned.
     */
    public ArrayList loadVideoAlbums() {
        Cursor cursor = null;
        HashMap albums = new HashMap();
        //create list of pinned bucket ids
        java.util.Set pinnedAlbumIds = new HashSet<>();
        try {
            pinnedAlbumIds.addAll(AppController.getPinnedAlbums());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList al = new ArrayList<>();
        try {
            String[] projection = {MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            cursor = context.getContentResolver()
                    .query(uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                // An empty result skips the scan entirely; the exclusion list is read only when
                // there are rows.
                if(cursor.getCount()>0) {
                    Log.v("ListingImages", " query count=" + cursor.getCount());
                    //filter hidden bucket ids
                    ArrayList exclusionList = AppController.getExcludedList();
                    if (cursor.moveToFirst()) {
                        do {
                            int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                            int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                            int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                            String name = cursor.getString(bucketColumn);
                            String date = cursor.getString(dateColumn);
                            String data = cursor.getString(dataColumn);
                            long bid = cursor.getInt(bucketIdColumn);
                            //filter excluded folder
                            if(!exclusionList.contains("" + bid)) {
                                if (name != null && name.length() > 0) {
                                    // Only the newest video row of each bucket is kept, so the
                                    // album's path and date come from its latest video.
                                    if (!albums.containsKey(bid)) {
                                        AlbumItem album = new AlbumItem();
                                        album.setId(bid);
                                        album.setName(name);
                                        album.setDate(date);
                                        album.setPath(data);
                                        album.setVideo(true);
                                        album.setCount(countVideosInBucket(String.valueOf(bid)));
                                        album.setSelected(pinnedAlbumIds.contains(String.valueOf(bid)));
                                        al.add(album);
                                        albums.put(bid, album);
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    albums.clear();
                }

            }
        }catch (Exception e){}
        return al;
    }

    /**
     * Type 0 scans a folder on disk recursively. Type 1 queries MediaStore for paths containing
     * AppController.savedStatusDir. Any other type returns an empty list. The returned list is the
     * hiddenItems field itself, so the next call clears what an earlier caller received.
     */
    public ArrayList loadHiddenMedia(int type){

        // Clearing first keeps results from a previous scan out of this one, because scanDirectory
        // appends into the same field.
        hiddenItems.clear();
        if(type==0) {
            long startTime = System.currentTimeMillis();
            Log.d("FileUtils", "Hidden StartTime : " + app.util.FileUtils.formatTime(startTime));
            // The folder comes from one of two AppController fields, chosen by whether the device
            // runs below Android R.
            File whatsAppPath = new File(Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? AppController.whatsAppStatusDir : AppController.whatsAppStatusAltDir);
            Log.d("FileUtils", "whatsApp path : " + whatsAppPath.getAbsolutePath());
            // A missing folder, or a path that is a plain file, leaves the list empty instead of
            // failing.
            if (whatsAppPath.exists() && whatsAppPath.isDirectory()) {
                scanDirectory(whatsAppPath.listFiles(), 0);
            }
            // Sorts ascending by modification date, then reverses, so the newest file comes first.
            sortByDate(hiddenItems, true);
            long endTime = System.currentTimeMillis();
            Log.d("FileUtils", "Hidden EndTime : " + app.util.FileUtils.formatTime(endTime));
            // Seconds are truncated: a run of 2,700 ms logs 2 seconds.
            long parseTimeSeconds = elapsedSeconds(startTime, endTime);
            Log.d("FileUtils", "Hidden Elapsed Time : " + parseTimeSeconds + " seconds");
        }
        if(type==1) {
            //load list of item from path
            hiddenItems.addAll(MediaLoader.this.searchMediaByPath(AppController.savedStatusDir));
        }
        return hiddenItems;
    }

    /**
     * Returns the images and videos of one bucket, or of the whole library when albumId is empty,
     * as MediaItem objects sorted by the user's photo sort setting. isAll marks the whole-library
     * view: only then are excluded buckets skipped and the static photo and video totals updated.
     */
    public ArrayList loadAlbumMedia(String albumId,boolean isAll){
        Cursor cursor = null;
        Cursor videocursor = null;
        ArrayList items = new ArrayList<>();
        System.out.println(">>>> bucket id for album::::"+albumId);

        long startTime = 0;
        try {
            startTime = System.currentTimeMillis();
            Log.d("FileUtils", "StartTime : " + app.util.FileUtils.formatTime(startTime));

            // A null id leaves both cursors null, so the method returns an empty list after
            // sorting and logging.
            if(albumId==null) {
                cursor = null;
                videocursor = null;
            }
            else if(!albumId.equalsIgnoreCase("")){
                // Images are queried when the filter is all or photos, and also whenever isAll is
                // false. An album view therefore shows photos even under the videos filter.
                if(AppController.getFilterPhotos().equals("all")||(AppController.getFilterPhotos().equals("photos")||!isAll)) {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{albumId}, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                }
                // Videos are queried only for the all and videos filters, whatever the value of
                // isAll.
                if(AppController.getFilterPhotos().equals("all")||AppController.getFilterPhotos().equals("videos")) {
                    videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.VideoColumns.BUCKET_ID + " = ?", new String[]{albumId}, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                }
            }
            else{
                // An empty album id drops the selection, so every image in the store is read.
                if(AppController.getFilterPhotos().equals("all")||(AppController.getFilterPhotos().equals("photos")||!isAll)) {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                }
                if(AppController.getFilterPhotos().equals("all")||AppController.getFilterPhotos().equals("videos")) {
                    videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The totals count every row the queries returned, before excluded buckets are dropped
        // below.
        if(isAll&&cursor!=null)
            photoCount = cursor.getCount();
        if(isAll&&videocursor!=null)
            videoCount = videocursor.getCount();

        // Read once and used by both the photo loop and the video loop.
        ArrayList exclusionList = AppController.getExcludedList();
        //load photo
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do {
                    String path = "";
                    String name = "";
                    long size = 0;
                    long date = 0;
                    String resolution = "";
                    String mimeType = "";
                    String bucketId = "";
                    String bucketName = "";
                    // If reading a row throws, the break in the catch ends the whole photo loop,
                    // so later rows are not listed.
                    try {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        // DATE_MODIFIED is stored in seconds. Multiplying by 1000 gives the
                        // milliseconds that Date expects, so 1234 becomes 1234000.
                        date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000L;
                        // Width and height are joined as text, so a 4000 by 3000 image gives 4000
                        // * 3000. A missing value appears as null inside the string.
                        resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)) + " * " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        if (path != null) {
                            //skip if folder is excluded
                            if(!(isAll&&exclusionList.contains(""+bucketId))) {
                                // The display name read above is replaced by the file name taken
                                // from the path.
                                name = new File(path).getName().toString();
                                MediaItem item = new MediaItem();
                                item.setName(name != null ? name : "");
                                item.setPath(path);
                                item.setDate(new Date(date));
                                item.setSize(size);
                                item.setResolution(resolution);
                                item.setMimeType(mimeType);
                                item.setBucketId(bucketId);
                                item.setBucketName(bucketName);
                                items.add(item);
                            }
                        }
                    }catch (Exception e){e.printStackTrace();break;}
                } while (cursor.moveToNext());
            }
            // Closed after the loop, whether the loop ended normally or through the break.
            cursor.close();
        }
        //load video
        if (videocursor != null) {
            if(videocursor.moveToFirst()) {
                do {
                    String vpath = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String vname = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    long vsize = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long vdate = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L;
                    // The resolution is read through the image WIDTH and HEIGHT constants. Both
                    // resolve to the shared MediaColumns names, which the video table also has.
                    String vresolution = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)) + " * " + videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    String vmimeType = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    // The duration is kept as the raw string from the store, in milliseconds;
                    // formatDuration turns it into minutes and seconds for display.
                    String duration = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String vBucketId = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String vBucketName = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    if (vpath != null) {
                        //skip if folder is excluded
                        if(!(isAll&&exclusionList.contains(""+vBucketId))) {
                            try {
                                vname = new File(vpath).getName().toString();
                            }catch (Exception e){}
                            MediaItem item = new MediaItem();
                            item.setName(vname != null ? vname : "");
                            item.setPath(vpath);
                            item.setDate(new Date(vdate));
                            item.setSize(vsize);
                            item.setResolution(vresolution);
                            item.setMimeType(vmimeType);
                            item.setDuration(duration);
                            item.setBucketId(vBucketId);
                            item.setBucketName(vBucketName);
                            items.add(item);
                        }
                    }
                } while (videocursor.moveToNext());
            }
            videocursor.close();
        }

        // Any sort setting other than date falls back to name order. The desc setting reverses the
        // ascending result.
        if(AppController.getSortPhotos().equals("date")){
            items = MediaLoader.this.sortByDate(items, AppController.getSortPhotosAscDesc().equalsIgnoreCase("desc"));
        }
        else{
            items = MediaLoader.this.sortByName(items, AppController.getSortPhotosAscDesc().equalsIgnoreCase("desc"));
        }

        long endTime = System.currentTimeMillis();
        Log.d("FileUtils", "EndTime : " + app.util.FileUtils.formatTime(endTime));
        long parseTimeSeconds = elapsedSeconds(startTime, endTime);
        Log.d("FileUtils", "Elapsed Time : " + parseTimeSeconds + " seconds");
        Log.d("FileUtils", "Photos : " + photoCount+" | Video : "+videoCount);

        return items;
    }


    /**
     * Finds images and videos whose stored file path contains searchPath anywhere, using SQL LIKE
     * with % on both sides, and returns them newest first. No exclusion list is applied. A null
     * searchPath returns an empty list.
     */
    public ArrayList searchMediaByPath(String searchPath) {
        ArrayList items = new ArrayList<>();
        Cursor cursor = null;
        Cursor videocursor = null;
        long startTime = 0;
        try {
            startTime = System.currentTimeMillis();

            if(searchPath==null) {
                cursor = null;
                videocursor = null;
            }
            else{
                // The path is a bound argument, so quotes in it need no escaping. However, % and _
                // inside it still act as LIKE wildcards.
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA+" LIKE ?", new String[]{"%"+searchPath+"%"}, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA+" LIKE ?", new String[]{"%"+searchPath+"%"}, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //load photo
        if (cursor != null) {
            if(cursor.moveToFirst()){
                do {
                    String path = "";
                    String name = "";
                    long size = 0;
                    long date = 0;
                    String resolution = "";
                    String mimeType = "";
                    String bucketId = "";
                    String bucketName = "";
                    // As in loadAlbumMedia, a row that throws while being read stops the photo
                    // loop.
                    try {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000L;
                        resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)) + " * " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                        bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        if (path != null) {
                            name = new File(path).getName();
                            MediaItem item = new MediaItem();
                            item.setName(name != null ? name : "");
                            item.setPath(path);
                            item.setDate(new Date(date));
                            item.setSize(size);
                            item.setResolution(resolution);
                            item.setMimeType(mimeType);
                            item.setBucketId(bucketId);
                            item.setBucketName(bucketName);
                            items.add(item);
                        }
                    }catch (Exception e){e.printStackTrace();break;}
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //load video
        if (videocursor != null) {
            if(videocursor.moveToFirst()) {
                do {
                    String vpath = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String vname = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    long vsize = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long vdate = videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L;
                    String vresolution = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)) + " * " + videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    String vmimeType = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String duration = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String vBucketId = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String vBucketName = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    if (vpath != null) {
                        try {
                            vname = new File(vpath).getName();
                        }catch (Exception e){}
                        MediaItem item = new MediaItem();
                        item.setName(vname != null ? vname : "");
                        item.setPath(vpath);
                        item.setDate(new Date(vdate));
                        item.setSize(vsize);
                        item.setResolution(vresolution);
                        item.setMimeType(vmimeType);
                        item.setDuration(duration);
                        item.setBucketId(vBucketId);
                        item.setBucketName(vBucketName);
                        items.add(item);
                    }
                } while (videocursor.moveToNext());
            }
            videocursor.close();
        }
        // Passing true reverses the ascending date order, giving newest first across photos and
        // videos together.
        items = MediaLoader.this.sortByDate(items, true);

        long endTime = System.currentTimeMillis();
        Log.d("FileUtils", "EndTime : " + app.util.FileUtils.formatTime(endTime));
        long parseTimeSeconds = elapsedSeconds(startTime, endTime);
        Log.d("FileUtils", "Elapsed Time : " + parseTimeSeconds + " seconds");

        return items;
    }


    /**
     * cache images color to db for processing
     */
    public void cacheMediaColors(String albumId,boolean isAll){
        // Palettes are computed only for files that colorDb does not already hold, so repeated
        // calls only do work for new media. A bucket id scans images and videos under the same
        // filter rules as loadAlbumMedia.
        Cursor cursor = null;
        Cursor videocursor = null;
        try {
            // The helper is opened before any query and closed in the finally block, even when the
            // scan throws.
            colorDb = new ActivityHelper(context);
            colorDb.open();
            long startTime = 0;
            try {
                startTime = System.currentTimeMillis();
                Log.d("FileUtils", "StartTime : " + app.util.FileUtils.formatTime(startTime));

                if(albumId==null) {
                    cursor = null;
                    videocursor = null;
                }
                else if(!albumId.equalsIgnoreCase("")){
                    if(AppController.getFilterPhotos().equals("all")||(AppController.getFilterPhotos().equals("photos")||!isAll)) {
                        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[]{albumId}, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                    }
                    if(AppController.getFilterPhotos().equals("all")||AppController.getFilterPhotos().equals("videos")) {
                        videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.VideoColumns.BUCKET_ID + " = ?", new String[]{albumId}, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                    }
                }
                else{
                    // without an album only photos are scanned
                    if(AppController.getFilterPhotos().equals("all")||(AppController.getFilterPhotos().equals("photos")||!isAll)) {
                        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            int photoColorCount = 0;
            ArrayList exclusionList = AppController.getExcludedList();
            //load photo
            if (cursor != null) {
                if(cursor.moveToFirst()){
                    do {
                        String id = "";
                        String path = "";
                        String name = "";
                        String bucketId = "";
                        try {
                            id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            if (path != null) {
                                //skip if folder is excluded
                                if(!(isAll&&exclusionList.contains(""+bucketId))) {
                                    File file = new File(path);
                                    name = file.getName().toString();
                                    try {
                                        // Colors are keyed by absolute path; a file that is
                                        // already stored is skipped without decoding.
                                        if(!colorDb.hasColor(file.getAbsolutePath())) {
                                            // extractPalette returns null when decoding fails, and
                                            // every swatch string then stays empty.
                                            Palette p = extractPalette(file.getAbsolutePath(), "Image");
                                            String dominantSwatch = "";
                                            String vibrantSwatch = "";
                                            String DarkVibrantSwatch = "";
                                            String muteSwatch = "";
                                            String DarkMutedSwatch = "";
                                            String lightVibrantSwatch = "";
                                            String LightMutedSwatch = "";
                                            if (p != null) {
                                                Palette.Swatch dominantSwatch1 = p.getDominantSwatch();
                                                // Masking with 0xFFFFFF drops the alpha byte,
                                                // leaving six hex digits. An rgb of 0xFF3366CC
                                                // becomes #3366CC, and 0xFF000A0B is zero-padded to
                                                // #000A0B.
                                                if (dominantSwatch1 != null)
                                                    dominantSwatch = String.format("#%06X", (0xFFFFFF & dominantSwatch1.getRgb()));
                                                Palette.Swatch vibrantSwatch1 = p.getVibrantSwatch();
                                                if (vibrantSwatch1 != null)
                                                    vibrantSwatch = String.format("#%06X", (0xFFFFFF & vibrantSwatch1.getRgb()));
                                                Palette.Swatch muteSwatch1 = p.getMutedSwatch();
                                                if (muteSwatch1 != null)
                                                    muteSwatch = String.format("#%06X", (0xFFFFFF & muteSwatch1.getRgb()));
                                                Palette.Swatch DarkMutedSwatch1 = p.getDarkMutedSwatch();
                                                if (DarkMutedSwatch1 != null)
                                                    DarkMutedSwatch = String.format("#%06X", (0xFFFFFF & DarkMutedSwatch1.getRgb()));
                                                Palette.Swatch DarkVibrantSwatch1 = p.getDarkVibrantSwatch();
                                                if (DarkVibrantSwatch1 != null)
                                                    DarkVibrantSwatch = String.format("#%06X", (0xFFFFFF & DarkVibrantSwatch1.getRgb()));
                                                Palette.Swatch lightVibrantSwatch1 = p.getLightVibrantSwatch();
                                                if (lightVibrantSwatch1 != null)
                                                    lightVibrantSwatch = String.format("#%06X", (0xFFFFFF & lightVibrantSwatch1.getRgb()));
                                                Palette.Swatch LightMutedSwatch1 = p.getLightMutedSwatch();
                                                if (LightMutedSwatch1 != null)
                                                    LightMutedSwatch = String.format("#%06X", (0xFFFFFF & LightMutedSwatch1.getRgb()));
                                            }
                                            // saveColors receives the media id and path plus the
                                            // dominant and vibrant strings. An empty string marks
                                            // a swatch that the palette did not find.
                                            colorDb.saveColors(id, path, dominantSwatch, vibrantSwatch);

                                            // Counts only newly stored photos, for the summary log
                                            // line at the end.
                                            photoColorCount++;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e){e.printStackTrace();break;}
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            //load video
            int videoColorCount = 0;
            if (videocursor != null) {
                if(videocursor.moveToFirst()) {
                    do {
                        // The id is read with the image _ID constant, which names the same _id
                        // column in the video table.
                        String vid = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        String vpath = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        String vname = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                        String vBucketId = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                        if (vpath != null) {
                            //skip if folder is excluded
                            if(!(isAll&&exclusionList.contains(""+vBucketId))) {
                                File file = null;
                                try {
                                    file = new File(vpath);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                try {
                                    // The video branch applies the same stored-path check before
                                    // extracting a palette from a thumbnail frame.
                                    if(!colorDb.hasColor(file.getAbsolutePath())) {
                                        Palette p = extractPalette(file.getAbsolutePath(), "Video");
                                        String dominantSwatch = "";
                                        String vibrantSwatch = "";
                                        String DarkVibrantSwatch = "";
                                        String muteSwatch = "";
                                        String DarkMutedSwatch = "";
                                        String lightVibrantSwatch = "";
                                        String LightMutedSwatch = "";
                                        if (p != null) {
                                            Palette.Swatch dominantSwatch1 = p.getDominantSwatch();
                                            if (dominantSwatch1 != null)
                                                dominantSwatch = String.format("#%06X", (0xFFFFFF & dominantSwatch1.getRgb()));
                                            Palette.Swatch vibrantSwatch1 = p.getVibrantSwatch();
                                            if (vibrantSwatch1 != null)
                                                vibrantSwatch = String.format("#%06X", (0xFFFFFF & vibrantSwatch1.getRgb()));
                                            Palette.Swatch muteSwatch1 = p.getMutedSwatch();
                                            if (muteSwatch1 != null)
                                                muteSwatch = String.format("#%06X", (0xFFFFFF & muteSwatch1.getRgb()));
                                            Palette.Swatch DarkMutedSwatch1 = p.getDarkMutedSwatch();
                                            if (DarkMutedSwatch1 != null)
                                                DarkMutedSwatch = String.format("#%06X", (0xFFFFFF & DarkMutedSwatch1.getRgb()));
                                            Palette.Swatch DarkVibrantSwatch1 = p.getDarkVibrantSwatch();
                                            if (DarkVibrantSwatch1 != null)
                                                DarkVibrantSwatch = String.format("#%06X", (0xFFFFFF & DarkVibrantSwatch1.getRgb()));
                                            Palette.Swatch lightVibrantSwatch1 = p.getLightVibrantSwatch();
                                            if (lightVibrantSwatch1 != null)
                                                lightVibrantSwatch = String.format("#%06X", (0xFFFFFF & lightVibrantSwatch1.getRgb()));
                                            Palette.Swatch LightMutedSwatch1 = p.getLightMutedSwatch();
                                            if (LightMutedSwatch1 != null)
                                                LightMutedSwatch = String.format("#%06X", (0xFFFFFF & LightMutedSwatch1.getRgb()));
                                        }
                                        Log.d("FileUtils", "getMediColor Video : " + vname + " dominantSwatch : " + dominantSwatch + " vibrantSwatch : " + vibrantSwatch + " DarkVibrantSwatch : " + DarkVibrantSwatch + " muteSwatch : " + muteSwatch + " DarkMutedSwatch : " + DarkMutedSwatch + " lightVibrantSwatch : " + lightVibrantSwatch + " LightMutedSwatch : " + LightMutedSwatch);
                                        colorDb.saveColors(vid, vpath, dominantSwatch, vibrantSwatch);

                                        videoColorCount++;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }

                    } while (videocursor.moveToNext());
                }
                videocursor.close();
            }

            long endTime = System.currentTimeMillis();
            Log.d("FileUtils", "EndTime : " + app.util.FileUtils.formatTime(endTime));
            long parseTimeSeconds = elapsedSeconds(startTime, endTime);
            Log.d("FileUtils", "Elapsed Time : " + parseTimeSeconds + " seconds");
            // These totals count palettes written in this run, not media scanned.
            Log.d("FileUtils", "MediaPhotos : " + photoColorCount+" | Video : "+videoColorCount);

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            colorDb.close();
        }
    }

    /**
     * Returns whole seconds between the two times, truncated: 1000 and 3500 give 2. If endTime is
     * not after startTime, the current clock replaces it, so equal times give the seconds since
     * startTime instead of 0.
     */
    public long elapsedSeconds(long startTime, long endTime) {
        return (endTime > startTime)
                ? (long) ((endTime - startTime) / 1000)
                : (long) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Shared result list for loadHiddenMedia and the recursive scanDirectory. It has package
     * visibility and is cleared only by loadHiddenMedia.
     */
    ArrayList hiddenItems = new ArrayList();
    /**
     * Walks a directory tree depth first and adds each file whose guessed MIME type contains
     * image/ or video/ to hiddenItems. y is the depth, used only for the tab indent printed to
     * standard output before each entry. A null or empty array, as listFiles gives for an
     * unreadable or empty folder, ends that branch.
     */
    void scanDirectory(File[] listFile, int y) {
        if (listFile != null && listFile.length > 0) {
            for (File file : listFile) {
                for (int i = 0; i < y; i++) {
                    System.out.print("\t");
                }

                if (file.isFile()) {
                    String name = file.getName();
                    // The type comes from FileUtils.getMimeType on the path; a null result skips
                    // the file.
                    String mime = FileUtils.getMimeType(file.getAbsolutePath());
                    Log.d("FileUtils", "RecursivePrint: "+mime);
                    if(mime!=null&&(mime.contains("image/")||mime.contains("video/"))) {
                        MediaItem item = new MediaItem();
                        item.setName(name != null ? name : "");
                        item.setPath(file.getAbsolutePath());
                        // Dates come from lastModified in milliseconds. This matches the
                        // store-based lists after their seconds-to-milliseconds step.
                        item.setDate(new Date(file.lastModified()));
                        item.setSize(file.length());
                        item.setMimeType(mime);
                        try {
                            // Only videos get a duration, through getVideoDuration, which returns
                            // 0:00 when the file cannot be opened. The item is added either way.
                            if (mime.contains("video/"))
                                item.setDuration(getVideoDuration(file.getAbsolutePath()));
                        }catch (Exception e){e.printStackTrace();}
                        hiddenItems.add(item);
                    }
                } else if (file.isDirectory()) {
                    // Folders whose names start with a dot are logged but still scanned.
                    if(file.getName().charAt(0)=='.'){
                        Log.d("FileUtils", "RecursivePrint: ["+file.getName()+"]");
                    }
                    scanDirectory(file.listFiles(), y + 1);
                }
            }
        }
        return;
    }


    /**
     * Opens a file chooser starting at external storage and forwards the chosen path and File to
     * listener.onFileSelected. The date pattern only affects how the dialog shows file times.
     */
    public void showFilePicker(FileListLoader.FileLoadListener listener) {
        filePicker = new ChooserDialog(context)
                .withTitle(R.string.txt_choose).displayPath(true)
                .withFilter(true, false)
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .withDateFormat("dd/MM/yyyy HH:mm")
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String bucketId, File file) {
                        listener.onFileSelected(bucketId,file);
                    }
                }).withOnBackPressedListener(new ChooserDialog.OnBackPressedListener() {
                    @Override
                    public void onBackPressed(AlertDialog dialog) {
                        // filePicker is assigned once build().show() returns, which happens before
                        // the user can press back, so the field is already set when this runs.
                        filePicker.goBack();
                    }
                }).build().show();
    }

    /**
     * Sorts in place by name, count or path, depending on which label string
     * AppController.getFiltersAlbums matches; any other value sorts by path. reverse flips that
     * order. A final stable sort moves pinned albums to the front while keeping the order within
     * each group.
     */
    public ArrayList sortAlbums(ArrayList items,boolean reverse){

        String sortItem = AppController.getFiltersAlbums();
        String sortByName = context.getString(R.string.label_name);
        String sortByCount = context.getString(R.string.label_count);
        String sortByPath = context.getString(R.string.label_path);
        if(sortItem.equals(sortByName)){
            try {
                // A null name on either side makes the two albums compare as equal.
                Collections.sort(items, (a1, a2) -> {
                    if ((((AlbumItem) a1).getName() != null) && (((AlbumItem) a2).getName() != null))
                        return ((AlbumItem) a1).getName().compareTo(((AlbumItem) a2).getName());
                    else
                        return 0;
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(sortItem.equals(sortByCount)){
            try {
                // Sorts ascending by item count, so the smallest album comes first unless reverse
                // is set.
                Collections.sort(items, (a1, a2) -> {
                    try {
                        if (((AlbumItem) a1).getCount() > ((AlbumItem) a2).getCount())
                            return 1;
                        else if (((AlbumItem) a1).getCount() < ((AlbumItem) a2).getCount())
                            return -1;
                        else
                            return 0;
                    } catch (Exception e) {
                        return 0;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(sortItem.equals(sortByPath)){
            try {
                // Path order compares the strings character by character, so for ASCII names upper
                // case sorts before lower case.
                Collections.sort(items, (a1, a2) -> {
                    try {
                        if ((((AlbumItem) a1).getPath() != null) && (((AlbumItem) a2).getPath() != null))
                            return ((AlbumItem) a1).getPath().compareTo(((AlbumItem) a2).getPath());
                        else
                            return -1;
                    } catch (Exception e) {
                        return 0;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            try {
                Collections.sort(items, (a1, a2) -> {
                    try {
                        if ((((AlbumItem) a1).getPath() != null) && (((AlbumItem) a2).getPath() != null))
                            return ((AlbumItem) a1).getPath().compareTo(((AlbumItem) a2).getPath());
                        else
                            return -1;
                    } catch (Exception e) {
                        return 0;
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reversal happens before the pin sort, so pinned albums stay first in both directions.
        if(reverse){
            Collections.reverse(items);
        }

        //sort by pin
        try {
            // Collections.sort is stable, so this pass only splits pinned from unpinned albums.
            // With A, B pinned, C and D pinned, the result is B, D, A, C.
            Collections.sort(items, (a1, a2) -> {
                int ret = 0;
                try {
                    boolean b1 = ((AlbumItem) a1).isSelected();
                    boolean b2 = ((AlbumItem) a2).isSelected();
                    if (b1 != b2) {
                        ret = (b1) ? -1 : 1;
                    }
                }catch (Exception e){
                    return ret;
                }
                return ret;
            });
        }catch (Exception e){e.printStackTrace();}
        return items;
    }

    /**
     * Sorts MediaItem objects in place by name using case-sensitive String.compareTo, then
     * reverses for descending. A null name on either side compares as equal. The same list is
     * returned.
     */
    public ArrayList sortByName(ArrayList items,boolean reverse){

        Collections.sort(items, (a1, a2) -> {
            if (((MediaItem)a1).getName() != null && ((MediaItem)a2).getName() != null)
                return ((MediaItem)a1).getName().compareTo(((MediaItem)a2).getName());
            else
                return 0;
        });
        if(reverse){
            Collections.reverse(items);
        }
        return items;
    }

    /**
     * Sorts in place by Date, oldest first, then reverses when asked, so true gives newest first.
     * Items with a null date compare as equal to all others.
     */
    public ArrayList sortByDate(ArrayList items,boolean reverse){
        Collections.sort(items, (a1, a2) -> {
            if (((MediaItem)a1).getDate() != null && ((MediaItem)a2).getDate() != null)
                return ((MediaItem)a1).getDate().compareTo(((MediaItem)a2).getDate());
            else
                return 0;
        });
        if(reverse){
            Collections.reverse(items);
        }
        return items;
    }

    /**
     * Returns the most recently modified image in the store as a MediaItem. It returns null when
     * the filter is videos or the store has no images. Videos are never considered here.
     */
    public MediaItem getLatestMedia(){
        if (AppController.getFilterPhotos().equals("all") || (AppController.getFilterPhotos().equals("photos"))) {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");

            //load photo
            if(cursor.moveToFirst()){
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000L;
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)) + " * " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // The name shown is the file name from the path, not the stored display name.
                name = new File(path).getName().toString();
                MediaItem item = new MediaItem();
                item.setName(name != null ? name : "");
                item.setPath(path);
                item.setDate(new Date(date));
                item.setSize(size);
                item.setResolution(resolution);
                item.setMimeType(mimeType);
                item.setBucketId(bucketId);
                item.setBucketName(bucketName);
                // The cursor is closed on both exits from the filter branch.
                cursor.close();
                return item;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Opens the file with MediaPlayer only to read its length, returned as milliseconds in text,
     * for example 125000. Any failure, including create returning null, returns 0:00, which
     * formatDuration also turns into 0:00.
     */
    public String getVideoDuration(String path){
        String duration = "0";
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
            duration = mediaPlayer.getDuration()+"";
            // Released right after reading, so the player's resources are not held.
            mediaPlayer.release();
            return duration;
        } catch (Exception e) {
            return "0:00";
        }
    }

    /**
     * Left-pads a one-character number with a zero: 5 gives 05, 12 stays 12, and -5 stays -5
     * because it already has two characters.
     */
    public static String padTwoDigits(long val) {
        String inStr = String.valueOf(val);
        if (inStr.toString().length() < 2)
            inStr = "0" + inStr;
        return inStr;
    }
    /**
     * Parses milliseconds and returns minutes:seconds followed by a space; minutes are not wrapped
     * into hours. 125000 gives 2:05 and 3725000 gives 62:05. Text that is not a whole int, such as
     * 0:00 or a value past Integer.MAX_VALUE, returns 0:00.
     */
    public static String formatDuration(Context context, String duration){
        try {
            // The seconds part is total seconds minus whole minutes in seconds: 125 minus 120
            // gives 5, which is padded to 05.
            int milliSeconds = Integer.parseInt(duration);
            return String.format("%s:%s ",
                    TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                    padTwoDigits(TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
                            - TimeUnit.MINUTES.toSeconds((TimeUnit.MILLISECONDS.toMinutes(milliSeconds)))));
        }catch (Exception e){return "0:00";}
    }

    /**
     * Inserts header MediaItems into a date-sorted list wherever the day label changes, and stamps
     * each media item with its current label. Nothing changes when the list is null or empty, or
     * when AppController.isShowLabelPhotos is false. The list is changed in place and returned.
     */
    public ArrayList addDateHeaders(ArrayList items){

        if(!(items==null||items.size()==0||!AppController.isShowLabelPhotos())) {
            String lastHeader = formatDateLabel(((MediaItem) items.get(0)).getDate());
            //add header to the top
            MediaItem item = new MediaItem();
            item.setHeader(true);
            item.setHeaderLabel(lastHeader);
            // The first label always gets a header at the top; the loop below begins by skipping
            // that header.
            items.add(0, item);
            //add extra for changed date label
            for (int i = 0; i < items.size(); i++) {
                // items.size() is re-read on each pass, so inserted headers extend the loop. Take
                // A and B from today and C from an older day. The top header reads Today, and A
                // and B get that label. At C, a new header is inserted at C's index; the next pass
                // reaches C again, now matching, and labels it.
                if(!((MediaItem)(items.get(i))).isHeader()) {
                    // Items with no date get neither a label nor a header.
                    if(((MediaItem)(items.get(i))).getDate()!=null) {
                        String newDate = formatDateLabel(((MediaItem) (items.get(i))).getDate());
                        if (!lastHeader.equalsIgnoreCase(newDate)) {
                            MediaItem newItem = new MediaItem();
                            newItem.setHeader(true);
                            newItem.setHeaderLabel(newDate);
                            lastHeader = newDate;
                            items.add(i, newItem);
                        } else {
                            ((MediaItem) (items.get(i))).setHeaderLabel(lastHeader);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Maps each day label to the items carrying it, keeping labels in first-seen order. The first
     * item with a label opens its list; later items with the same label are inserted at index 0,
     * so A, B and C from one day come out as C, B, A. If a label returns after a different one,
     * its fresh list replaces the earlier list under the same key, which keeps its first position.
     */
    public LinkedHashMap groupByDate(ArrayList items){

        LinkedHashMap headerGroup = new LinkedHashMap();
        if(!(items==null||items.size()==0)) {
            // Uses getDateMillis, unlike addDateHeaders, which reads getDate.
            String lastHeader = formatDateLabel(new Date(((MediaItem) items.get(0)).getDateMillis()));

            ArrayList itemSetList = new ArrayList();
            headerGroup.put(lastHeader,itemSetList);
            //add extra for changed date label
            for (int i = 0; i < items.size(); i++) {
                    String newDate = formatDateLabel(new Date(((MediaItem)(items.get(i))).getDateMillis()));
                    if (!lastHeader.equalsIgnoreCase(newDate)) {
                        itemSetList = new ArrayList();
                        lastHeader = newDate;
                        itemSetList.add((MediaItem)items.get(i));
                        headerGroup.put(newDate,itemSetList);
                    } else {
                        ((ArrayList)headerGroup.get(lastHeader)).add(0,(MediaItem)items.get(i));
                    }
            }
        }

        return headerGroup;
    }

    /**
     * Removes from inputList every album whose id also appears in excludeList. Walking inputList
     * from the end means a removal leaves the indices of unvisited items unchanged. The break
     * stops the inner search at the first match.
     */
    private void excludeListed(ArrayList excludeList, ArrayList inputList) {
        for(int i=inputList.size()-1;i>=0;i--){
            for(int m=0;m<excludeList.size();m++){
                if(((AlbumItem)excludeList.get(m)).getId()==((AlbumItem)inputList.get(i)).getId()){
                    inputList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Counts a bucket's image rows by running a full query and reading getCount. The id is joined
     * into the selection text, so it has to be a plain number. A failed query, including a null
     * cursor, yields 0.
     */
    private int countImagesInBucket(String bucketId) {
        try {
            Cursor imageCursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.Media.BUCKET_ID + "" + " = " + bucketId,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (imageCursor.getCount() > 0) {
                int i = imageCursor.getCount();
                imageCursor.close();
                return i;
            }

            imageCursor.close();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The same count for the video table. loadImageAlbums and loadVideoAlbums both use it for
     * their totals.
     */
    private int countVideosInBucket(String bucketId) {
        try {
            Cursor videoCursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Media.BUCKET_ID + "" + " = " + bucketId,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (videoCursor.getCount() > 0) {
                int i = videoCursor.getCount();
                videoCursor.close();
                return i;
            }

            videoCursor.close();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks up a bucket's name, id and folder from its newest image, or from its newest video when
     * it has no images. The map holds path, name and bid keys. It is empty when bucketId is null
     * or the bucket has no media. path is the parent folder of that newest file.
     */
    public static HashMap getAlbumInfo(Context context, String bucketId){

        HashMap infoMap = new HashMap<>();
        String albumPath = "";
        String bid = "";
        String albumName = "";
        if(bucketId==null) {
            System.out.println(">>>>getAlbumNameAndPathFromBucketId null bucket id::: ");
            return infoMap;
        }
        System.out.println(">>>>getAlbumNameAndPathFromBucketId ::: "+bucketId);

        String sortBy = MediaStore.Images.Media.DATE_MODIFIED;

        String where = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = new String[] { bucketId };

        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, where, selectionArgs, "LOWER("+sortBy + ") DESC");

        if (c != null && c.moveToFirst()) {
            int dataColumn = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            String absPath = c.getString(dataColumn);
            int bIdColumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bNameColumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            bid = c.getString(bIdColumn);
            albumName = c.getString(bNameColumn);
            File file = new File(absPath);
            albumPath = file.getParent();
            infoMap.put("path",albumPath);
            infoMap.put("name",albumName);
            infoMap.put("bid",bid);
            c.close();
        }

        // The video query runs only when the image lookup put nothing in the map.
        if(infoMap.size()==0) {
            String[] vselectionArgs = new String[] {bucketId };

            String vwhere = MediaStore.Video.VideoColumns.BUCKET_ID + " = ?";

            Cursor videocs = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, vwhere, vselectionArgs, "LOWER("+sortBy + ") DESC");

            if (videocs != null && videocs.moveToFirst()) {

                int dataColumn = videocs.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                String absPath = videocs.getString(dataColumn);
                int bIdColumn = videocs.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bNameColumn = videocs.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                bid = videocs.getString(bIdColumn);
                albumName = videocs.getString(bNameColumn);
                File file = new File(absPath);
                albumPath = file.getParent();
                infoMap.put("path",albumPath);
                infoMap.put("name",albumName);

                infoMap.put("bid",bid);
                videocs.close();
            }
        }
        return infoMap;
    }

    /**
     * Turns a date into the Today or Yesterday string resource, each followed by a space. Any
     * other date uses a pattern of weekday, month, two-digit day and year in the default locale.
     * Yesterday is detected by moving the date forward one day and checking it against now.
     * Comparing the shifted date's own year means the last day of a year still counts as yesterday
     * on the first day of the next.
     */
    private String formatDateLabel(java.util.Date messageDate) {
        Calendar messageTime = Calendar.getInstance();
        messageTime.setTimeInMillis(messageDate.getTime());
        Calendar now = Calendar.getInstance();
        Calendar nextDay = (Calendar) messageTime.clone();
        nextDay.add(Calendar.DATE, 1);
        String todayString = context.getString(R.string.label_today); // Today
        String yesterdayString = context.getString(R.string.label_yesterday); // Yesterday


        if (now.get(Calendar.DAY_OF_YEAR) == messageTime.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {

            return todayString+" ";

        } else if (now.get(Calendar.DAY_OF_YEAR) == nextDay.get(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.YEAR) == nextDay.get(Calendar.YEAR)) {

            return yesterdayString+" ";

        } else {

            // SimpleDateFormat is created on each call, so no formatter is shared between threads.
            String dateFormat = "EE, MMM dd yyyy";
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            return formatter.format(messageDate);
        }
    }

    /**
     * Guesses from the file name's extension only, without reading the file, and returns true when
     * the guessed type starts with video. An unknown extension gives null, and so false.
     */
    public static boolean isVideoFile(String path) {
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("video");
        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    /**
     * digitGroups is the base-1024 power of the size. For 1536 the ratio is 1.06, which truncates
     * to 1, and 1536 / 1024 gives 1.5 KB. For 1000 it truncates to 0, giving 1,000 B. The pattern
     * adds thousands separators and at most two decimals.
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes are handled first because their log10 is not finite.
        if(size <= 0) return "0 B";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Images are decoded with a requested size of 200 by 200 before the palette step, videos give
     * their thumbnail frame. Any failure is logged and null is returned.
     */
    public Palette extractPalette(String filePath,String mediaType) {
        // The palette holds color swatches, not the bitmap, so the returned palette stays usable
        // after finally recycles the bitmap.
        Palette createdPalette = null;
        try {
            Bitmap bm = null;
            // mediaType is matched exactly against Image and Video.
            if(mediaType.equals("Image")) {
                bm = BitmapUtils.decodeSampledBitmap(filePath, 200, 200);
                bitmapRef = new WeakReference<>(bm);
            }
            else if(mediaType.equals("Video")) {
                // A video gives its thumbnail frame.
                bm = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                bitmapRef = new WeakReference<>(bm);
            }
            // The bitmap is read back through the weak reference. A null decode skips the palette
            // step, and null is returned.
            if (bitmapRef.get() != null) {
                createdPalette = Palette.from(bitmapRef.get()).generate();
            }
        } catch (Exception e) {
            Log.e("FileUtils", "createPaletteSyncError: " + e.getMessage(), e);
        } finally {
            // Recycling frees the decoded pixels at once instead of waiting for garbage
            // collection.
            if (bitmapRef.get() != null && !bitmapRef.get().isRecycled()) {
                bitmapRef.get().recycle();
                bitmapRef.clear();
            }
        }
        return createdPalette;
    }

    /**
     * These getters read the static counters, so they return the values from the last load made by
     * any instance.
     */
    public int getAlbumCount() {
        return albumCount;
    }
    public int getPhotoCount() {
        return photoCount;
    }
    public int getVideoCount() {
        return videoCount;
    }

}
