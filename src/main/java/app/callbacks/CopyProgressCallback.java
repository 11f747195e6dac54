/*
 * Listener for per-file copy progress and for state changes during a copy or move; its methods
 * match FileCopier.CopyListener.
 */
package app.callbacks;

import java.io.File;

public interface CopyProgressCallback {
    void onProgress(File current, File target, int currentItem, int totalItems, int currentPercent, int totalPercent, boolean isLarge);

    void onStateChanged(File current, File target, int totalItems, int processed, long totalSize, long copiedSize, boolean move, boolean completed);
}
