/*
 * Runs EditPhotoActivity on real bitmaps through EditorRule, with native graphics so pixels are
 * actually computed. One test confirms that pressing confirm returns the working file with its
 * size. One crops by driving uCrop's activity and feeding its result back to the editor. One
 * applies a filter preset and checks a pixel of the written file.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import model.EditTool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditFragmentTest {
    @Rule
    public final EditorRule editor = new EditorRule();

    @Test
    public void confirmReturnsTheWorkingFileAndItsSize() throws Exception {
        // A 40×30 image must come back with RESULT_OK and its path, width and height as extras.
        EditPhotoActivity activity = editor.open(EditorRule.filled(40, 30, Color.RED));
        activity.findViewById(R.id.confirmButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(editor.path, result.getStringExtra("path"));
        assertEquals(40, result.getIntExtra("width", 0));
        assertEquals(30, result.getIntExtra("height", 0));
    }

    @Test
    public void cropWritesTheFramedPartAndTheEditorReloadsIt() throws Exception {
        EditPhotoActivity activity = editor.open(EditorRule.filled(40, 20, Color.RED));
        EditorRule.tapTool(activity, EditTool.Crop);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The crop tool starts uCrop for a result with uCrop's REQUEST_CROP code, 69.
        assertEquals(69, request.requestCode);

        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        // Takes the first view under the content frame, then its child at index 1, which receives
        // the drag.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        View frame = root.getChildAt(1);
        // The image is fitted inside the frame and centred. For a 400×300 frame, scale is min(10,
        // 15) = 10, so the image spans 400×200. Then right = (400 + 400) / 2 = 400 and bottom =
        // (300 + 200) / 2 = 250, the image's bottom-right corner.
        float scale = Math.min(frame.getWidth() / 40f, frame.getHeight() / 20f);
        float right = (frame.getWidth() + 40 * scale) / 2;
        float bottom = (frame.getHeight() + 20 * scale) / 2;
        // Dragging that corner left to the frame's centre halves the crop width, so 40 pixels
        // become 20.
        touch(frame, MotionEvent.ACTION_DOWN, right, bottom);
        touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth() / 2f, bottom);
        touch(frame, MotionEvent.ACTION_UP, frame.getWidth() / 2f, bottom);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();

        // Hands uCrop's result code and intent back to the editor activity, as if uCrop had
        // returned on its own.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        EditorRule.idle();
        // Both the rewritten working file and the reloaded editor must now be 20 pixels wide.
        assertEquals(20, BitmapFactory.decodeFile(editor.path).getWidth());
        assertEquals(20, ((ImageEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).imageWidth);
    }

    @Test
    public void filterWritesThePresetAndReturnsToTheEditor() throws Exception {
        // A 4×4 image of one color lets a single pixel stand for the whole result.
        EditPhotoActivity activity = editor.open(EditorRule.filled(4, 4, Color.rgb(200, 50, 50)));
        Fragment filter = EditorRule.tapTool(activity, EditTool.Filter);
        ViewGroup column = (ViewGroup) ((ViewGroup) filter.requireView()).getChildAt(0);
        // Waits until the filter screen's second child is no longer shown, then clicks preset
        // child 6 and the save control.
        EditorRule.await(() -> !((ViewGroup) filter.requireView()).getChildAt(1).isShown());
        ((ViewGroup) ((ViewGroup) column.getChildAt(2)).getChildAt(0)).getChildAt(6).performClick();
        ((ViewGroup) column.getChildAt(0)).getChildAt(2).performClick();
        // The filter screen is done once the fragment back stack is empty again.
        EditorRule.await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // Each channel becomes 255 minus the source: 255 − 200 = 55 and 255 − 50 = 205.
        assertEquals(Color.rgb(55, 205, 205), BitmapFactory.decodeFile(editor.path).getPixel(1, 1));
    }

    /**
     * Sends one single-pointer event at view coordinates, with the down and event time both set to
     * now.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
