/*
 * Lets a ViewPositionAnimator be built directly from a ZoomContract view.
 */
package animation;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;

import gestures.ZoomContract;

public class PositionAnimator extends ViewPositionAnimator {
  public PositionAnimator(ZoomContract view) {
    super(view);
  }
}
