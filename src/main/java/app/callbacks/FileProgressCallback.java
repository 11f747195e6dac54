/*
 * Reports progress over a set of files by index and total.
 */
package app.callbacks;

import java.io.File;

public interface FileProgressCallback {
    void onFileProgress(File file, int total, int index, boolean finished);
}
