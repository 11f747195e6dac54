/*
 * Drives saturation to 0 on a 4 by 4 image of (200, 50, 50) through seekBar2, saves with
 * backgroundsave, and expects a pixel whose red, green and blue are all equal.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import editor.EditorRule;
import model.EditTool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaturationFragmentTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void zeroSaturationSavesGrey() throws Exception {
        Bitmap saved = editor.runTool(EditorRule.filled(4, 4, Color.rgb(200, 50, 50)), EditTool.Saturation, R.id.seekBar2, 0, R.id.backgroundsave);
        int pixel = saved.getPixel(1, 1);
        // Red equals green and green equals blue, so all three match. The grey level itself is not
        // checked.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }
}
