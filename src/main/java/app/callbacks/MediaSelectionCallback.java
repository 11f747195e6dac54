/*
 * Receives the path of a chosen media item.
 */
package app.callbacks;

public interface MediaSelectionCallback {
    void onMediaSelected(String path);
}
