/*
 * Checks that ZoomableImageView fits its drawable when laid out and then follows its
 * ZoomController. A 100×50 drawable in a 200×200 view is expected at scale 2, and after zoomTo(4)
 * plus updateState, with the maximum raised to 8, the image matrix is expected at scale 4.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;

import controller.ZoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {
  private static float scaleOf(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  @Test
  public void zoomsItsDrawable() {
    ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication(), null, 0) {};
    ShapeDrawable drawable = new ShapeDrawable();
    drawable.setIntrinsicWidth(100);
    drawable.setIntrinsicHeight(50);
    view.setImageDrawable(drawable);
    view.layout(0, 0, 200, 200);
    // The fit is limited by width: 200 / 100 = 2, while the height would allow 4.
    assertEquals(2f, scaleOf(view.getImageMatrix()), 0.001f);

    ZoomController controller = view.getController();
    controller.getSettings().setMaxZoom(8f);
    controller.getState().zoomTo(4f, 0f, 0f);
    controller.updateState();
    assertEquals(4f, scaleOf(view.getImageMatrix()), 0.001f);
  }
}
