/*
 * A view pager whose swipe paging can be switched off and on at runtime.
 */
package com.mivazo.photography.photogalleryhd.gallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setEnableSwipe(false) is called.
     */
    private boolean enableSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, super is not called at all while disabled, so the pager
        // neither steals touches from children nor tracks a drag from these events.
        return enableSwipe && super.onInterceptTouchEvent(ev);
    }
}
