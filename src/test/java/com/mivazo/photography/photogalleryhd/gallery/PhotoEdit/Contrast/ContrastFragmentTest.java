/*
 * Covers two cases. First, contrast raised to 1000 must widen the red gap between a dark and a
 * lighter pixel from 60 to more than 80. Second, the contrast, brightness and saturation fragments
 * must be creatable by FragmentFactory, and with its working file replaced by a folder, the
 * contrast tool's save must only show "Unable to save the image".
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness.BrightnessTool;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation.SaturationFragment;
import com.mivazo.photography.photogalleryhd.gallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import editor.EditorRule;
import model.EditTool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContrastFragmentTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void raisingContrastWidensThePixelSpread() throws Exception {
        // Two pixels, red 40 and red 100, so the gap starts at 60.
        Bitmap source = EditorRule.filled(2, 1, Color.rgb(40, 40, 40));
        source.setPixel(1, 0, Color.rgb(100, 100, 100));
        Bitmap saved = editor.runTool(source, EditTool.Contrast, R.id.normal, 1000, R.id.save_button);
        int spread = Color.red(saved.getPixel(1, 0)) - Color.red(saved.getPixel(0, 0));
        // The failure message includes the measured spread.
        assertTrue("spread " + spread, spread > 80);
    }

    @Test
    public void toolsRecreateAndAnUnreadableImageLeavesTheToolUsable() throws Exception {
        for (Class<?> tool : new Class<?>[]{ContrastFragment.class, BrightnessTool.class, SaturationFragment.class}) {
            // FragmentFactory.instantiate creates each fragment by reflection through its public
            // no-argument constructor, as when fragments are recreated, and throws if that
            // constructor is missing.
            new FragmentFactory().instantiate(getClass().getClassLoader(), tool.getName());
        }
        EditPhotoActivity activity = editor.open(EditorRule.filled(4, 4, Color.RED));
        File work = new File(editor.path);
        // The working file at editor.path is deleted and a folder is made with the same name, so
        // the tool cannot read the image back.
        work.delete();
        work.mkdir();
        Fragment contrast = EditorRule.tapTool(activity, EditTool.Contrast);
        contrast.requireView().findViewById(R.id.save_button).performClick();
        // Idling runs the posted save work before the toast is checked.
        EditorRule.idle();
        assertEquals("Unable to save the image", ShadowToast.getTextOfLatestToast());
    }
}
