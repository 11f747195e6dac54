/*
 * Narrows the animator view's position animator to the app's own animator type.
 */
package gestures;

import com.alexvasilkov.gestures.views.interfaces.AnimatorView;

import animation.PositionAnimator;

public interface ZoomCallback extends AnimatorView {
  @Override
  PositionAnimator getPositionAnimator();
}
