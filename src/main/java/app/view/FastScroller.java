/*
 * Draws a thumb on the right edge of a RecyclerView and turns drags on it into jumps. A drag maps
 * the touch height to an adapter position, scrolls there, and labels the bubble with that
 * position's section. attachTo must run first, because drawing and touch code read the
 * RecyclerView, density and text size it sets. Touches move state between idle and dragging.
 * Listeners hear each state change and each drag step as a fraction from 0 to 1. While idle with
 * sticky headers, a scroll listener keeps the label matched to the first visible item.
 */
package app.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.SectionAdapter;
import app.adapter.SpanProvider;

/**
 * Draggable thumb on the right edge of a RecyclerView, with a bubble showing the section label of
 * the position it points at.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Values passed to FastScrollListener.onStateChanged and kept in state.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public interface FastScrollListener {
        void onScrolled(float position);

        void onStateChanged(int state);
    }

    private final SectionAdapter sectionAdapter;
    /**
     * Listeners are called in the order they were added.
     */
    private final ArrayList<FastScrollListener> listeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int state = STATE_IDLE;
    /**
     * Stays at 1 until attachTo reads the display density. Every size below is a dp value times
     * this.
     */
    private float density = 1f;
    /**
     * The bubble text. scrollTo sets it while dragging, and the scroll listener sets it while
     * idle.
     */
    private String label = "";

    public FastScroller(SectionAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addListener(FastScrollListener listener) {
        listeners.add(listener);
    }

    /**
     * Registers this object as both an item decoration and a touch listener. The text size is 14dp
     * converted to pixels.
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        density = recyclerView.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only updates while idle. During a drag, scrollTo has already set the label from
                // the dragged position, which can differ from the first visible item.
                if (state == STATE_IDLE && sectionAdapter.isStickyHeaders()) {
                    label = labelAt(firstVisiblePosition());
                }
            }
        });
    }

    /**
     * Redraws the decorations, e.g. after the section data changed. Does nothing before attachTo.
     */
    public void update() {
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    private float thumbWidth() {
        return 8 * density;
    }

    private float thumbHeight() {
        return 48 * density;
    }

    /**
     * Fraction of the scrollable distance already covered: 0 when content fits, capped at 1. For
     * example, range 3000, extent 1000 and offset 500 give 500/2000 = 0.25.
     */
    private float scrollFraction() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, (float) recyclerView.computeVerticalScrollOffset() / range);
    }

    private boolean scrollable() {
        return recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State s) {
        // The thumb hides when the content fits the view, unless a drag is in progress.
        if (!scrollable() && state == STATE_IDLE) {
            return;
        }
        float right = parent.getWidth();
        // The thumb's top moves over the height minus the thumb height, so at fraction 1 its
        // bottom meets the view's bottom. For example, a 1000px view, a 144px thumb (48dp at
        // density 3) and fraction 0.5 give a top of 428.
        float top = scrollFraction() * (parent.getHeight() - thumbHeight());
        c.drawRoundRect(new RectF(right - thumbWidth(), top, right, top + thumbHeight()), thumbWidth() / 2, thumbWidth() / 2, thumbPaint);
        // While dragging, the bubble follows the adapter's floating-headers setting. While idle,
        // it shows only with sticky headers and only while the list is still moving.
        boolean showBubble = state == STATE_DRAGGING ? sectionAdapter.isFloatingHeaders() : sectionAdapter.isStickyHeaders() && parent.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        if (showBubble && label != null && label.length() > 0) {
            // The bubble is the text width plus 12dp on each side and 36dp tall. Its right edge
            // sits 8dp left of the thumb, and its top is level with the thumb's top.
            float width = textPaint.measureText(label) + 24 * density;
            float height = 36 * density;
            float bubbleRight = right - thumbWidth() - 8 * density;
            RectF bubble = new RectF(bubbleRight - width, top, bubbleRight, top + height);
            c.drawRoundRect(bubble, height / 2, height / 2, bubblePaint);
            // Subtracting half of descent plus ascent centers the glyphs vertically on the
            // bubble's middle.
            c.drawText(label, bubble.centerX(), bubble.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // A touch-down within 24dp of the right edge starts a drag, but only when the list can
        // scroll. Returning true sends the rest of the gesture to onTouchEvent.
        if (e.getAction() == MotionEvent.ACTION_DOWN && scrollable() && e.getX() >= rv.getWidth() - 24 * density) {
            setState(STATE_DRAGGING);
            scrollTo(e.getY());
            return true;
        }
        // Keeps intercepting during a drag so the list does not also scroll under the finger.
        return state == STATE_DRAGGING;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(e.getY());
                break;
            // Up or cancel ends the drag. The invalidate redraws the view so the drag-only bubble
            // goes away.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(STATE_IDLE);
                rv.invalidate();
                break;
        }
    }

    /**
     * Requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void setState(int newState) {
        // Listeners hear only real changes; setting the current state again is silent.
        if (state != newState) {
            state = newState;
            for (FastScrollListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    private void scrollTo(float y) {
        // Turns the touch y into a fraction of the view height, clamped to 0..1. Math.max(1, ...)
        // avoids dividing by zero before layout.
        float fraction = Math.max(0f, Math.min(1f, y / Math.max(1, recyclerView.getHeight())));
        int position = positionAt(fraction);
        if (position >= 0) {
            label = labelAt(position);
            // A LinearLayoutManager puts the target item at the very top. Other managers only
            // scroll it into view.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        // Listeners get the fraction even when the adapter is empty and nothing scrolled.
        for (FastScrollListener listener : listeners) {
            listener.onScrolled(fraction);
        }
        recyclerView.invalidate();
    }

    /**
     * Uses the row geometry of the span provider when one is set, so rows of different heights
     * (date headers and thumbnails) are weighed by their height rather than counted alike.
     */
    private int positionAt(float fraction) {
        // A missing or empty adapter gives -1, which scrollTo treats as nothing to scroll to.
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return -1;
        }
        if (sectionAdapter.getSpanProvider() instanceof SpanProvider) {
            // offsets[i] is read as the start of row i and offsets[count] as the total, so the
            // array must hold at least count + 1 entries.
            int[] offsets = ((SpanProvider) sectionAdapter.getSpanProvider()).getRowOffsets();
            // A zero total falls back to the equal-weight mapping below.
            if (offsets[count] > 0) {
                float target = fraction * offsets[count];
                int position = 0;
                // Keeps the last position whose start is at or above the target. For example,
                // offsets {0,40,140,240}, count 3 and fraction 0.5 give a target of 120. Positions
                // 0 and 1 qualify, so the result is 1.
                for (int i = 0; i < count && offsets[i] <= target; i++) {
                    position = i;
                }
                return position;
            }
        }
        // Every item counts the same here. min keeps fraction 1 on the last item, e.g. count 10
        // gives 10, capped to 9.
        return Math.min(count - 1, (int) (fraction * count));
    }

    private int firstVisiblePosition() {
        // GridLayoutManager extends LinearLayoutManager and so qualifies. Other managers give
        // NO_POSITION, which labelAt turns into an empty label.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    private String labelAt(int position) {
        if (position < 0) {
            return "";
        }
        // Any exception from the adapter's label lookup gives an empty label, which keeps the
        // bubble hidden.
        try {
            return sectionAdapter.getSectionLabel(position);
        } catch (Exception e) {
            return "";
        }
    }
}
