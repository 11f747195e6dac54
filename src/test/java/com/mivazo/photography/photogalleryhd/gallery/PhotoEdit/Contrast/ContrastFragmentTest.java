package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import static org.junit.Assert.assertTrue;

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
public class ContrastFragmentTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void raisingContrastWidensThePixelSpread() throws Exception {
        Bitmap source = EditorRule.filled(2, 1, Color.rgb(40, 40, 40));
        source.setPixel(1, 0, Color.rgb(100, 100, 100));
        Bitmap saved = editor.runTool(source, EditTool.Contrast, R.id.normal, 1000, R.id.save_button);
        int spread = Color.red(saved.getPixel(1, 0)) - Color.red(saved.getPixel(0, 0));
        assertTrue("spread " + spread, spread > 80);
    }
}
