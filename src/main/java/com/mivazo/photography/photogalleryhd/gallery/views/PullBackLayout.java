/*
 * A frame layout that lets the user drag its child straight down and reports the pull to a
 * callback. A ViewDragHelper receives the events from both touch methods. Its DragCallback pins
 * the child horizontally, keeps it from rising above its start, and reports progress as a fraction
 * of the layout height. On release it either completes the pull or animates the child back to the
 * top, and computeScroll drives that return animation frame by frame.
 */
package com.mivazo.photography.photogalleryhd.gallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

public class PullBackLayout extends FrameLayout {

    /**
     * Within one drag, onPullStart comes on capture and onPullProgress on each move. On release
     * exactly one of onPullCancel or onPullComplete follows.
     */
    public interface Callback {
        void onPullStart();

        void onPullProgress(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private final ViewDragHelper dragHelper;
    private Callback callback;
    /**
     * Downward fling speed in px per second above which a release counts as complete regardless of
     * distance; 500 dp/s gives 1500 px/s at density 3.
     */
    private final int minimumFlingVelocity;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A sensitivity of 1/8 makes the helper's touch slop eight times the default, so a drag
        // must travel further before it is captured.
        dragHelper = ViewDragHelper.create(this, 1f / 8f, new DragCallback());
        minimumFlingVelocity = (int) (500 * context.getResources().getDisplayMetrics().density);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Any IllegalArgumentException from the helper is swallowed, and the gesture is
            // treated as not intercepted, which leaves it to the child.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture coming here, so the helper sees the
            // move and up events.
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void computeScroll() {
        // While the helper is still settling the child back, another frame is requested; once it
        // returns false the animation has ended.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Every child can be captured, by any pointer.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Always 0, so the child can never move sideways.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // The top can't go below 0, so only downward drags move the child; dragging up from
            // the start leaves it at 0.
            return Math.max(0, top);
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat vertical motion as a drag.
            return getHeight();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (callback != null && getHeight() > 0) {
                // Progress is top divided by height, capped at 1: a 2000 px layout with the child
                // at 500 gives 0.25. The height check avoids dividing by zero.
                callback.onPullProgress(Math.min(1f, (float) top / getHeight()));
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // With height 1200 the threshold is 1200 / 6 = 200, so a top of 201 completes. A top
            // of 150 completes only if yvel exceeds minimumFlingVelocity.
            boolean complete = releasedChild.getTop() > getHeight() / 6 || yvel > minimumFlingVelocity;
            if (complete) {
                if (callback != null) {
                    callback.onPullComplete();
                }
                // Snaps the child back to top 0 at once, with no animation, after the callback has
                // run.
                releasedChild.offsetTopAndBottom(-releasedChild.getTop());
            } else {
                if (callback != null) {
                    callback.onPullCancel();
                }
                // This only starts the slide back to (0, 0); computeScroll keeps it moving on
                // later frames.
                if (dragHelper.settleCapturedViewAt(0, 0)) {
                    postInvalidateOnAnimation();
                }
            }
        }
    }
}
