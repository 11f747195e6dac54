/*
 * Extends ScaleGestureDetector to track the finger's vertical position across touch events and,
 * during a quick-scale gesture, to limit the scale factor by the direction of that movement.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class QuickScaleDetector extends ScaleGestureDetector {
    private float previousY;
    private float currentY;

    public QuickScaleDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
        simulateTouch();
    }

    /**
     * Counts the gesture as quick scale when quick scale is enabled and the whole span equals its
     * vertical part.
     */
    private boolean isQuickScale() {
        return isQuickScaleEnabled() && getCurrentSpan() == getCurrentSpanY();
    }

    private void simulateTouch() {
        long time = System.currentTimeMillis();
        // An ACTION_CANCEL at (0,0) is fed through onTouchEvent during construction, which also
        // sets currentY to 0.
        MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        onTouchEvent(event);
        event.recycle();
    }

    @Override
    public float getScaleFactor() {
        float factor = super.getScaleFactor();

        if (isQuickScale()) {
            // Moving down (currentY > previousY) with factor 1.4 gives 1.25; moving down with 0.9
            // gives 1; the result always stays in 0.8–1.25.
            return currentY > previousY && factor > 1f || currentY < previousY && factor < 1f
                    ? Math.max(0.8f, Math.min(factor, 1.25f)) : 1f;
        }

        return factor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        previousY = currentY;
        currentY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Resets previousY on a new touch so the first step does not use the Y of an earlier
            // gesture.
            previousY = event.getY();
        }
        return result;
    }
}
