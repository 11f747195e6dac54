/*
 * Maps the library's clip-bounds callback onto a setter that implementers must supply.
 */
package gestures;

import android.graphics.RectF;

import com.alexvasilkov.gestures.views.interfaces.ClipBounds;

public interface ZoomBounds extends ClipBounds {
  void setClipBoundsDefault(RectF rect);

  @Override
  default void clipBounds(RectF rect) {
    setClipBoundsDefault(rect);
  }
}
