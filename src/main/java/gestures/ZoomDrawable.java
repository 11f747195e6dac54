/*
 * Forwards the library's clip-view callback, rect and corner rounding unchanged, to an
 * implementer-supplied setter.
 */
package gestures;

import android.graphics.RectF;

import com.alexvasilkov.gestures.views.interfaces.ClipView;

public interface ZoomDrawable extends ClipView {
  void setClipBounds(RectF rect, float round);

  @Override
  default void clipView(RectF rect, float round) {
    setClipBounds(rect, round);
  }
}
