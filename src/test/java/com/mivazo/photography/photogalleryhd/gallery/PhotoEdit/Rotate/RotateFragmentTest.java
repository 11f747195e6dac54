/*
 * Turns a 40 by 20 red image by 90 with the normal control, saves it, and expects the result to be
 * 20 by 40.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate;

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
public class RotateFragmentTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void quarterTurnSwapsWidthAndHeight() throws Exception {
        Bitmap saved = editor.runTool(EditorRule.filled(40, 20, Color.RED), EditTool.Rotate, R.id.normal, 90, R.id.save_button);
        // A quarter turn swaps the sides: width 40 becomes height 40, and height 20 becomes width
        // 20.
        assertEquals(20, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }
}
