/*
 * Static entry point that draws the gesture library's debug overlay for a view onto a canvas.
 */
package debug;

import android.graphics.Canvas;
import android.view.View;

public final class DebugOverlay {
  private DebugOverlay() {}

  public static void drawDebug(View view, Canvas canvas) {
    com.alexvasilkov.gestures.internal.DebugOverlay.drawDebug(view, canvas);
  }
}
