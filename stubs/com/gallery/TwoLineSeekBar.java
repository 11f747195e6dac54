// Stand-in for the photo editor's TwoLineSeekBar (com.gallery): a horizontal slider over a min..max range in steps,
// drawn as a base line with a highlighted line from the anchor value to the thumb.
package com.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Values are snapped to min plus a whole number of steps and clamped to min..max. setSeekLength
 * and reset put the value back at the anchor without telling the listener. A touch or drag maps
 * its x position across the padded track to a value, and calls setValue only when the snapped
 * value changes, which reports onSeekChanged. Lifting or cancelling the touch reports
 * onSeekStopped.
 */
public class TwoLineSeekBar extends View {
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnSeekChangeListener listener;
    private int min = 0;
    private int max = 100;
    private int anchor = 0;
    private float step = 1f;
    private float value = 0f;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * density);
        highlightPaint.setColor(0xFF2196F3);
        highlightPaint.setStrokeWidth(3 * density);
    }

    public void setSeekLength(int min, int max, int anchor, float step) {
        this.min = min;
        this.max = max;
        this.anchor = anchor;
        this.step = step;
        value = anchor;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void reset() {
        value = anchor;
        invalidate();
    }

    public void setValue(float newValue) {
        value = snap(newValue);
        invalidate();
        if (listener != null) {
            listener.onSeekChanged(value, step);
        }
    }

    private float snap(float raw) {
        float snapped = min + Math.round((raw - min) / step) * step;
        return Math.max(min, Math.min(max, snapped));
    }

    private float xOf(float v) {
        float start = getPaddingLeft() + thumbRadius;
        float length = getWidth() - getPaddingRight() - thumbRadius - start;
        return max == min ? start : start + length * (v - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(thumbRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(xOf(min), y, xOf(max), y, linePaint);
        canvas.drawLine(xOf(anchor), y, xOf(value), y, highlightPaint);
        canvas.drawCircle(xOf(anchor), y, thumbRadius / 3, highlightPaint);
        canvas.drawCircle(xOf(value), y, thumbRadius, highlightPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float start = xOf(min);
                float end = xOf(max);
                float fraction = end > start ? (event.getX() - start) / (end - start) : 0f;
                float touched = snap(min + fraction * (max - min));
                if (touched != value) {
                    setValue(touched);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekStopped(value, step);
                }
                return true;
            default:
                return true;
        }
    }
}
