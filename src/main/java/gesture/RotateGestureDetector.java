/*
 * Detects a two-finger rotation from raw touch events and reports it to a RotateListener. When the
 * second finger lands, the angle of the line between pointers 0 and 1 is taken as the baseline.
 * Each move recomputes that angle and the midpoint focus. Rotation begins only once the angle has
 * moved at least 5 degrees from the baseline, and the listener's onRotateBegin decides whether
 * onRotate updates follow. The gesture ends on down, up, cancel, or when a finger lifts while two
 * are down.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
    private final RotateListener listener;

    private boolean started;
    private boolean inProgress;

    private float angle;
    private float previousAngle;
    private float startAngle;
    private float focusX;
    private float focusY;

    public RotateGestureDetector(Context context, RotateListener listener) {
        this.listener = listener;
    }

    private void endRotation() {
        // Does nothing when no rotation is in progress; onRotateEnd is only sent when
        // onRotateBegin returned true.
        if (!inProgress) return;
        inProgress = false;
        if (started) {
            listener.onRotateEnd(this);
            started = false;
        }
    }

    private float calculateAngle(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 0 to pointer 1; pointer 1
        // straight below pointer 0 gives 90.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private boolean updateRotation() {
        return inProgress && started && listener.onRotate(this);
    }

    private void beginRotation() {
        if (inProgress) return;

        // reject very small changes
        if (Math.abs(startAngle - angle) < 5) return;

        inProgress = true;

        // If the listener returns false, inProgress stays true but started is false, so later
        // moves are dropped until the gesture ends.
        started = listener.onRotateBegin(this);
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Change since the last move the listener consumed, or since the last move before rotation
     * began.
     */
    public float getDeltaAngle() {
        return angle - previousAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endRotation();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() < 2) break;

                // Records inProgress before beginRotation can set it, so the move that starts a
                // rotation does not also call onRotate.
                boolean fingersDown = inProgress;
                if (fingersDown && !started) break;

                angle = calculateAngle(event);

                focusX = (event.getX(1) + event.getX(0)) * 0.5f;
                focusY = (event.getY(1) + event.getY(0)) * 0.5f;

                beginRotation();

                // When onRotate returns false, previousAngle is kept, so the delta keeps growing
                // across moves until the listener consumes it.
                if (fingersDown && !updateRotation()) break;

                previousAngle = angle;

                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the arrival of the second finger sets the baseline; a third finger does not
                // reset it.
                if (event.getPointerCount() != 2) break;
                float angle = calculateAngle(event);
                previousAngle = angle;
                this.angle = angle;
                startAngle = angle;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The pointer count still includes the lifting finger, so 2 means the gesture
                // drops to one finger.
                if (event.getPointerCount() != 2) break;
                endRotation();
                break;
            }
        }

        // Always returns true, whatever the event.
        return true;
    }

    public interface RotateListener {
        /**
         * Called when touch actions concluded intent to rotate
         *
         * @return true to receive rotation updates
         */
        boolean onRotateBegin(RotateGestureDetector detector);

        /**
         * Called when rotating gestures occurs (after onRotateBegin returned true)
         *
         * @return true if the current delta angle was consumed
         */
        boolean onRotate(RotateGestureDetector detector);

        /**
         * Called when user stopped rotating area of interest.
         * May not generate if onRotateBegin hasn't return true.
         */
        void onRotateEnd(RotateGestureDetector detector);
    }
}
