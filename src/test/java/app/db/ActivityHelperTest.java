package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void keepsOneColourRowPerPathUntilRemoved() {
        ActivityHelper db = new ActivityHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.saveColors("1", "/sdcard/DCIM/a.jpg", "#ff0000", "#00ff00");
        db.saveColors("1", "/sdcard/DCIM/a.jpg", "#0000ff", "#00ff00");
        db.saveColors("2", "/sdcard/DCIM/b.jpg", "#ffffff", "#000000");
        db.close();

        ActivityHelper reopened = new ActivityHelper(RuntimeEnvironment.getApplication());
        reopened.open();
        assertEquals(2, reopened.getMediaColorCount());
        assertTrue(reopened.hasColor("/sdcard/DCIM/a.jpg"));
        reopened.removePath("/sdcard/DCIM/a.jpg");
        assertFalse(reopened.hasColor("/sdcard/DCIM/a.jpg"));
        assertEquals(1, reopened.getMediaColorCount());
        reopened.close();
    }
}
