package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

import V3.d_2;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.TimeUnit;

/**
 * Stored as the ColorMatrix scale (0 grayscale, 1 unchanged), not the 0–100 value passed to
 * setSaturation.
 */
class SaturationView extends AppCompatImageView {
    private float saturation;
    private h4.a_2 saturationSubject;

    public SaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs in the constructor so saturationSubject is set before any setSaturation call.
        setupPipeline();
    }

    static Q3.b_2 createFilterSource(SaturationView view, float value) {
        return view.buildFilterSource(value);
    }

    private ColorMatrixColorFilter createFilter(float f) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(f);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    // Builds the color filter off the main thread for each new saturation value and applies it on the main thread.
    private void setupPipeline() {
        this.saturationSubject = h4.a_2.v();
        this.saturationSubject.e(0L, TimeUnit.MILLISECONDS)
                .h()
                .s(new d_2() {
                    public Q3.c_2 toSource(Float f) {
                        return SaturationView.createFilterSource(SaturationView.this, f);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toSource((Float) obj);
                    }
                })
                .r(g4.a_2.b())
                .m(S3.a_2.a())
                .o(new V3.c_2() {
                    public void applyFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
                        SaturationView.this.setColorFilter(colorMatrixColorFilter);
                    }

                    @Override
                    public void a(Object obj) {
                        applyFilter((ColorMatrixColorFilter) obj);
                    }
                });
    }

    /**
     * createFilter is evaluated here as the argument, before Q3.b_2.k is entered.
     */
    private Q3.b_2 buildFilterSource(float value) {
        return Q3.b_2.k(createFilter(value));
    }

    public float getSaturation() {
        return this.saturation;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Expects 0–100; e.g. 50 is stored as 0.5. getSaturation returns the stored value, and the
     * saved image uses it too.
     */
    public void setSaturation(float f) {
        this.saturation = f / 100.0f;
        this.saturationSubject.f(this.saturation);
    }
}
