// Stand-in for PinLockView (com.andrognito:pinlockview): a 3x4 keypad (1-9, 0 and delete) collecting a 4-digit PIN.
// Its PinLockListener gets onPinChange(length, pin) on each change, onComplete(pin) once four digits are
// in, onEmpty() when deleting empties the entry.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The PIN length is fixed at four here and the keypad is a GridLayout of plain TextViews, while
 * the library's PinLockView lets the length be set and lays its keys out in a RecyclerView.
 */
public class PinLockView extends GridLayout {
    static final int PIN_LENGTH = 4;
    private static final String KEYS = "123456789 0<";

    private final StringBuilder pin = new StringBuilder();
    private final List<View> cells = new ArrayList<>();
    private final List<TextView> keys = new ArrayList<>();
    private TextView deleteKey;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        TypedValue background = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        for (char key : KEYS.toCharArray()) {
            View cell;
            if (key == ' ') {
                cell = new View(context);
            } else {
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(key == '<' ? "\u232B" : String.valueOf(key));
                button.setBackgroundResource(background.resourceId);
                button.setOnClickListener(view -> onKey(key));
                keys.add(button);
                if (key == '<') {
                    deleteKey = button;
                }
                cell = button;
            }
            cells.add(cell);
            addView(cell);
        }
        setButtonSize(Math.round(64 * context.getResources().getDisplayMetrics().density));
    }

    public void setButtonSize(int size) {
        for (View cell : cells) {
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) cell.getLayoutParams();
            params.width = size;
            params.height = size;
            cell.setLayoutParams(params);
        }
    }

    public void setTextSize(int size) {
        for (TextView key : keys) {
            key.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.updateDot(pin.length());
    }

    public void setShowDeleteButton(boolean show) {
        deleteKey.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }

    private void onKey(char key) {
        if (key == '<') {
            if (pin.length() == 0) {
                return;
            }
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
        } else {
            return;
        }
        updateDots();
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
        } else if (pin.length() == PIN_LENGTH) {
            listener.onComplete(pin.toString());
        } else {
            listener.onPinChange(pin.length(), pin.toString());
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDot(pin.length());
        }
    }
}
