// Stand-in for PinLockView's IndicatorDots (com.andrognito:pinlockview): a row of four dots, filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Size, spacing and colours are fixed here, and attrs reach only LinearLayout, unlike the library,
 * which reads them from its own attributes.
 */
public class IndicatorDots extends LinearLayout {
    private static final int DOT_COLOR = 0xFF808080;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(12 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(new View(context), params);
        }
        updateDot(0);
    }

    void updateDot(int length) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(Math.round(1.5f * density), DOT_COLOR);
            dot.setColor(i < length ? DOT_COLOR : 0);
            getChildAt(i).setBackground(dot);
        }
    }
}
