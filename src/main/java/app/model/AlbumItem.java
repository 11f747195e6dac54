/*
 * Mutable model of one album: id, name, cover path, item count and a flag. Several of its getters
 * are aliases of one another.
 */
package app.model;

public class AlbumItem {

    private long id;
    private String name;
    private String date;
    private String path;
    private boolean video;
    private int count;
    /**
     * Backs both isSelected and isPinned, so pinning an album also marks it selected, and the
     * reverse.
     */
    private boolean selected;

    public AlbumItem() {
    }

    public long getId() {
        return id;
    }

    /**
     * Same value as getId; likewise getCoverPath returns path and getMediaCount returns count.
     */
    public long getBucketId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getCount() {
        return count;
    }

    public int getMediaCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPinned() {
        return selected;
    }

    public void setPinned(boolean pinned) {
        this.selected = pinned;
    }
}
