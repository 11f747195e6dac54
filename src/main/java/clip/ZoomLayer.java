/*
 * Makes the gesture library's ClipHelper clipping available through a public clip method that
 * passes the rectangle and the float straight to clipView.
 */
package clip;

import android.graphics.RectF;
import android.view.View;

import com.alexvasilkov.gestures.utils.ClipHelper;

public class ZoomLayer extends ClipHelper {
  public ZoomLayer(View view) {
    super(view);
  }

  public void clip(RectF rect, float round) {
    clipView(rect, round);
  }
}
