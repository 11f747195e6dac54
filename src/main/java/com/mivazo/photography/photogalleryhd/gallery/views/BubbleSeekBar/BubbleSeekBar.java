/*
 * A seek bar that forwards every progress change, from the user or set in code, to one optional
 * listener; start and stop of touch tracking are ignored.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.BubbleSeekBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that reports its progress to an OnProgressChangedListenerAdapter.
 */
public class BubbleSeekBar extends SeekBar {
    private OnProgressChangedListenerAdapter listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The integer progress is passed for both arguments, so progressFloat never
                    // carries a fraction: progress 37 arrives as 37 and 37.0.
                    listener.onProgressChanged(progress, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding, since the change callback then
     * skips the call.
     */
    public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Abstract with an empty default body, so callers subclass it and override only what they
     * need.
     */
    public abstract static class OnProgressChangedListenerAdapter {
        public void onProgressChanged(int progress, float progressFloat) {
        }
    }
}
