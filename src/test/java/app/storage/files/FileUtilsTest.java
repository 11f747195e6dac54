/*
 * Checks that a recursive delete removes a folder together with its files, and that a rename into
 * a different folder returns false and leaves the source file where it was.
 */
package app.storage.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void folderDeleteRemovesTheFolderAndRenameStaysInItsFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getCacheDir(), "album");
        folder.mkdirs();
        Files.write(new File(folder, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(folder, "b.jpg").toPath(), new byte[]{2});
        new RecursiveDeleter(null, null, context).deleteRecursive(folder);
        assertFalse(folder.exists());

        folder.mkdirs();
        File source = new File(folder, "a.jpg");
        Files.write(source.toPath(), new byte[]{1});
        File other = new File(context.getCacheDir(), "other");
        other.mkdirs();
        // A target in a sibling folder returns false.
        assertFalse(FileUtils.renameFile(source, new File(other, "c.jpg"), null, context));
        // The source is not moved away.
        assertTrue(source.exists());
        // No c.jpg appears in the source folder either, so no rename in place took its place.
        assertFalse(new File(folder, "c.jpg").exists());
    }
}
