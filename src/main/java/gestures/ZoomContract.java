/*
 * Narrows the gesture view's controller to the app's zoom controller type.
 */
package gestures;

import com.alexvasilkov.gestures.views.interfaces.GestureView;

import controller.ZoomController;

public interface ZoomContract extends GestureView {
  @Override
  ZoomController getController();
}
