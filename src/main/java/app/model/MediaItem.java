/*
 * Mutable model of one media file or list header, carrying file facts, album identity, a display
 * label, and view and selection state. Two getters derive values: a time that prefers the
 * last-viewed moment over the added date, and a folder that falls back to the file's parent
 * directory.
 */
package app.model;

import java.io.File;
import java.util.Date;

public class MediaItem {

    /**
     * Public, and also reached through getBucketName and setBucketName, so both names read the
     * same value.
     */
    public String title;
    private String name;
    private String path;
    private Date date;
    private long size;
    private String resolution;
    private String mimeType;
    private String duration;
    private String bucketId;
    private String albumName;
    private String folder;
    private String label;
    private long lastViewedTime;
    private boolean header;
    private boolean selected;

    public MediaItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDateAdded() {
        // A missing date counts as 0 ms.
        return date == null ? 0L : date.getTime();
    }

    public long getDateMillis() {
        // A lastViewedTime of 300 returns 300 even when the added date is 500; only 0 or less
        // falls back to the added date.
        return lastViewedTime > 0 ? lastViewedTime : getDateAdded();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return title;
    }

    public void setBucketName(String bucketName) {
        this.title = bucketName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setParentPath(String parentPath) {
        // Alias that writes the same folder field that getFolderPath reads.
        setFolder(parentPath);
    }

    public String getFolderPath() {
        if (folder != null) {
            return folder;
        }
        // An explicitly set folder wins; otherwise /a/b/c.jpg gives /a/b. Null comes back when
        // both are null or the path has no parent part.
        return path == null ? null : new File(path).getParent();
    }

    public String getLabel() {
        return label;
    }

    /**
     * The only setter of the value getLabel returns.
     */
    public void setHeaderLabel(String label) {
        this.label = label;
    }

    public long getLastViewedTime() {
        return lastViewedTime;
    }

    public void setLastViewedTime(long lastViewedTime) {
        this.lastViewedTime = lastViewedTime;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
