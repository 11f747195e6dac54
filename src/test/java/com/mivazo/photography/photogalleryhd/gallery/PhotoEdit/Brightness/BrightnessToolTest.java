/*
 * Runs the brightness tool through EditorRule on a 4 by 4 grey image of (100, 100, 100): it moves
 * one_line_seek_bar to 500, presses save, and expects the saved pixel to be (150, 150, 150).
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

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
public class BrightnessToolTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void raisingBrightnessSavesBrighterPixels() throws Exception {
        Bitmap saved = editor.runTool(EditorRule.filled(4, 4, Color.rgb(100, 100, 100)), EditTool.Brightness, R.id.one_line_seek_bar, 500, R.id.save_button);
        // Each channel goes from 100 to 150. The image is uniform, so pixel (1, 1) stands for all
        // of them.
        assertEquals(Color.rgb(150, 150, 150), saved.getPixel(1, 1));
    }
}
