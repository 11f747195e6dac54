/*
 * Holds only a listener type that reports a chosen file and its path.
 */
package app.loader;

import java.io.File;

public class FileListLoader {

    public interface FileLoadListener {
        void onFileSelected(String path, File file);
    }
}
