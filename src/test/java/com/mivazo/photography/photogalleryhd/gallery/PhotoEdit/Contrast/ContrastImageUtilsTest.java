package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContrastImageUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The contrast tool's save path: decode the working file, apply the contrast, write it back. */
    @Test
    public void savedContrastWidensThePixelSpread() throws Exception {
        String path = new File(folder.getRoot(), "work.png").getPath();
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(40, 40, 40));
        source.setPixel(1, 0, Color.rgb(100, 100, 100));
        assertTrue(ContrastImageUtils.saveBitmap(path, source));

        Bitmap loaded = ContrastImageUtils.decodeArgb(path);
        assertTrue(ContrastImageUtils.saveBitmap(path, ContrastImageUtils.applyContrast(loaded, 2f)));

        Bitmap result = ContrastImageUtils.decodeArgb(path);
        int spread = Color.red(result.getPixel(1, 0)) - Color.red(result.getPixel(0, 0));
        assertTrue("spread " + spread, spread > 100);
    }
}
