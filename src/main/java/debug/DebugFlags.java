/*
 * Reports whether the gesture library's debug overlay drawing is switched on.
 */
package debug;

import com.alexvasilkov.gestures.internal.GestureDebug;

public final class DebugFlags {
  private DebugFlags() {}

  public static boolean isDrawEnabled() {
    return GestureDebug.isDrawDebugOverlay();
  }
}
