/*
 * Feeds hand-built multi-touch MotionEvents straight into QuickScaleDetector and
 * RotateGestureDetector, then checks the value the listener saw on the last move. This shows that
 * both report the change since the previous event, not since the gesture began.
 */
package gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ScaleGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {
    /**
     * A pointer-down action carrying pointer index 1 in its index bits, meaning a second finger
     * lands.
     */
    private static final int SECOND_DOWN =
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Each x,y pair becomes one finger pointer whose id is its index. An odd trailing value is
     * dropped by the integer division.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        PointerProperties[] props = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void quickScaleDetectorReportsPinchScale() {
        float[] scale = {0f};
        QuickScaleDetector detector = new QuickScaleDetector(RuntimeEnvironment.getApplication(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        scale[0] = d.getScaleFactor();
                        return true;
                    }
                });
        // The span between the fingers goes 200, then 300, then 400. The last move reports 400/300
        // ≈ 1.333, the ratio to the previous span.
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        detector.onTouchEvent(event(SECOND_DOWN, 300, 300, 500, 300));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 300, 550, 300));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 300, 600, 300));
        assertEquals(400f / 300f, scale[0], 0.001f);
    }

    @Test
    public void rotateDetectorReportsRotation() {
        float[] delta = {0f};
        RotateGestureDetector detector = new RotateGestureDetector(RuntimeEnvironment.getApplication(),
                new RotateGestureDetector.RotateListener() {
                    public boolean onRotateBegin(RotateGestureDetector d) { return true; }
                    public boolean onRotate(RotateGestureDetector d) { delta[0] = d.getDeltaAngle(); return true; }
                    public void onRotateEnd(RotateGestureDetector d) {}
                });
        // The second finger starts level with the first (angle 0). It then moves to atan2(50,
        // 86.6) = 30° and to atan2(100, 100) = 45°. The last move's delta is 45 − 30 = 15°.
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        detector.onTouchEvent(event(SECOND_DOWN, 100, 100, 200, 100));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 100 + 100 * (float) Math.cos(Math.PI / 6), 150));
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 200, 200));
        assertEquals(15f, delta[0], 0.01f);
    }
}
