/*
 * Collapsing toolbar layout that, when inflated from XML, loads one typeface through
 * TypefaceLoader (keyed by the app_name string) and uses it for both the expanded and the
 * collapsed title.
 */
package com.mivazo.photography.photogalleryhd.gallery.Advertize.CustomAds;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mivazo.photography.photogalleryhd.gallery.R;

import font.TypefaceLoader;

public class SansFontCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public SansFontCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        final Typeface typeface = TypefaceLoader.load(context, getResources().getString(R.string.app_name));
        setExpandedTitleTypeface(typeface);
        setCollapsedTitleTypeface(typeface);
    }

    /**
     * Resolves the string resource through the view's context and passes it to the CharSequence
     * setTitle.
     */
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }
}
