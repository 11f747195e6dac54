/*
 * Copies each incoming state into its own two ZoomState objects and passes those on. The same prev
 * and current instances are reused for every event, so a listener that keeps them will see them
 * change.
 */
package controller;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;

/**
 * Passes the controller's state changes on to a {@link Listener}, with the state before each change.
 */
public final class ZoomListenerHub implements GestureController.OnStateChangeListener {
  private final Listener listener;
  private final ZoomState prev = new ZoomState();
  private final ZoomState current = new ZoomState();

  ZoomListenerHub(Listener listener, State state) {
    this.listener = listener;
    current.set(state);
  }

  @Override
  public void onStateChanged(State state) {
    // prev must copy current before current is overwritten, or both would hold the new state.
    prev.set(current);
    current.set(state);
    listener.onStateChanged(prev, current);
  }

  @Override
  public void onStateReset(State oldState, State newState) {
    // A reset replaces current but leaves prev alone, so the next change reports the reset state
    // as its prev.
    current.set(newState);
    listener.onStateReset(current);
  }

  public interface Listener {
    void onStateChanged(ZoomState prev, ZoomState state);

    void onStateReset(ZoomState state);
  }
}
