// Stand-in for AndroidSlidingUpPanel (com.sothree.slidinguppanel:library) SlidingUpPanelLayout: the first child is the
// main content, the second a panel that slides up from the bottom, hidden, collapsed (a 68dp strip) or expanded; the
// panel can be dragged, the content behind an open panel is dimmed and a tap there goes to the fade click listener.
package com.sothree.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingUpPanelLayout extends ViewGroup {
    private static final int FADE_COLOR = 0x99000000;
    private static final int FADE_ALPHA = FADE_COLOR >>> 24;

    /**
     * Only three states here; the library's enum also has ANCHORED and DRAGGING.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        HIDDEN
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint fadePaint = new Paint();
    private final int collapsedHeight;
    private final int touchSlop;
    private PanelState state = PanelState.COLLAPSED;
    private View.OnClickListener fadeOnClickListener;
    private ValueAnimator animator;
    private int visible = -1;
    private int dragStartVisible;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean fadeTouch;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    /**
     * Layout attributes such as the panel height are not read here; the library takes them from
     * XML, with 68dp as its default height.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = Math.round(68 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setFadeOnClickListener(View.OnClickListener listener) {
        fadeOnClickListener = listener;
    }

    public void setPanelState(PanelState newState) {
        // A null state is quietly ignored here, while the library throws IllegalArgumentException
        // for null or DRAGGING.
        if (newState == null || newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel(), previous, newState);
        }
        if (state != newState) {
            return;
        }
        if (panel() != null && isLaidOut() && visible >= 0) {
            slideTo(target(newState));
        } else {
            requestLayout();
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int target(PanelState panelState) {
        int height = panel().getMeasuredHeight();
        if (panelState == PanelState.EXPANDED) {
            return height;
        }
        return panelState == PanelState.HIDDEN ? 0 : Math.min(collapsedHeight, height);
    }

    private float slideOffset() {
        int collapsed = target(PanelState.COLLAPSED);
        int range = target(PanelState.EXPANDED) - collapsed;
        return range > 0 ? (visible - collapsed) / (float) range : (visible >= collapsed ? 1f : -1f);
    }

    private void slideTo(int to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(visible, to);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    private void moveTo(int newVisible) {
        visible = newVisible;
        View panel = panel();
        panel.offsetTopAndBottom(getHeight() - visible - panel.getTop());
        invalidate();
        float offset = slideOffset();
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel, offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Any number of children is accepted here; the library's measure pass throws unless there
        // are exactly two.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The main child always gets the full height, so the panel overlaps it, unlike the
            // library, which by default shrinks the main content by the panel height unless
            // overlay is turned on.
            int childHeight = i == 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel == null) {
            return;
        }
        if (!dragging && (animator == null || !animator.isRunning())) {
            visible = target(state);
        }
        int top = height - visible;
        panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = panel();
        if (panel != null && visible > target(PanelState.COLLAPSED)) {
            fadePaint.setColor(FADE_COLOR);
            fadePaint.setAlpha(Math.round(FADE_ALPHA * Math.min(1f, slideOffset())));
            canvas.drawRect(0, 0, getWidth(), panel.getTop(), fadePaint);
        }
    }

    private boolean inPanel(float y) {
        View panel = panel();
        return panel != null && y >= panel.getTop() && y < panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                fadeTouch = state == PanelState.EXPANDED && panel() != null && downY < panel().getTop();
                return fadeTouch;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                return dragging;
        }
    }

    private boolean startDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        float dy = Math.abs(event.getY() - downY);
        if (!dragging && state != PanelState.HIDDEN && inPanel(downY) && dy > touchSlop && dy > dx) {
            dragging = true;
            dragStartVisible = visible;
            if (animator != null) {
                animator.cancel();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return fadeTouch || inPanel(downY);
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    int moved = dragStartVisible + Math.round(downY - event.getY());
                    moveTo(Math.max(target(PanelState.COLLAPSED), Math.min(target(PanelState.EXPANDED), moved)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles by position alone, at half the range; the library also weighs the
                    // fling velocity when the drag ends.
                    PanelState settled = slideOffset() >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                    if (settled == state) {
                        slideTo(target(settled));
                    } else {
                        setPanelState(settled);
                    }
                } else if (fadeTouch && event.getActionMasked() == MotionEvent.ACTION_UP && fadeOnClickListener != null) {
                    fadeOnClickListener.onClick(this);
                }
                fadeTouch = false;
                return true;
            default:
                return true;
        }
    }
}
