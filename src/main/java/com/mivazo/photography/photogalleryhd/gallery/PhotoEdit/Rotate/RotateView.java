/*
 * Image view that keeps the chosen angle in whole degrees and rotates only its display by it,
 * leaving the bitmap's pixels untouched.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A view for the {@link RotateFragment}
 */
class RotateView extends AppCompatImageView {

    private int angle;

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAngle() {
        return angle;
    }

    /**
     * setRotation turns the whole view around its pivot; the stored angle is what the fragment
     * applies to the file on save.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        this.setRotation(angle);
    }

}
