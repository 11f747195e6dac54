/*
 * Gesture controller for a view that exposes its Settings through a ZoomViewport and its state
 * controller through a StateHelper. It also accepts listeners that receive each state change along
 * with the state before it.
 */
package controller;

import android.view.View;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.StateController;

public class ZoomController extends GestureController {
  private final ZoomViewport viewport = new ZoomViewport(getSettings());
  private final StateHelper stateHelper = new StateHelper(getStateController());

  public ZoomController(View view) {
    super(view);
  }

  public ZoomViewport getViewport() {
    return viewport;
  }

  public StateHelper getStateHelper() {
    return stateHelper;
  }

  public void addOnStateChangeListener(ZoomListenerHub.Listener listener) {
    // The listener is wrapped in a ZoomListenerHub seeded with the current state, so even the
    // first change has a valid previous state.
    addOnStateChangeListener(new ZoomListenerHub(listener, getState()));
  }

  public static final class StateHelper {
    private final StateController stateController;

    StateHelper(StateController stateController) {
      this.stateController = stateController;
    }

    public void setTempZoomFactor(float factor) {
      stateController.setTempZoomPatch(factor);
    }
  }
}
