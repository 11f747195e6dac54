/*
 * Reports one file's copy or move state, including running totals and completion.
 */
package app.callbacks;

import java.io.File;

public interface DocumentPickerCallback {
    void onPicked(File file, File target, int totalItems, int processed, long totalSize, long copiedSize, boolean moved, boolean completed);
}
