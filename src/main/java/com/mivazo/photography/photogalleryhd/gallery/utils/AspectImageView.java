/*
 * An image view that always measures itself square, with the height taken from the width that the
 * normal measure pass produced.
 */
package com.mivazo.photography.photogalleryhd.gallery.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectImageView extends AppCompatImageView {

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width from super.onMeasure is reused as the height, so a cell 300 px wide becomes
        // 300 x 300 whatever the height spec or the image's ratio asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
