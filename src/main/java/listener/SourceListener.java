/*
 * A single-method callback that is handed a path string when an image is replaced.
 */
package listener;

public interface SourceListener {
    void onImageReplaced(String path);
}
