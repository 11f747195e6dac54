package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.TimeUnit;

/**
 * A view for the {@link ContrastFragment}
 */
class ContrastView extends AppCompatImageView {

    private h4.a_2<Float> pipeline;
    private float contrast;

    public ContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPipeline();
    }

    /**
     * Scales red, green and blue by one factor and keeps alpha at 1, with no offset column. A
     * factor of 1 leaves colors unchanged; 0.5 halves each channel.
     */
    private ColorMatrixColorFilter createContrastFilter(float contrast) {

        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                // red
                contrast, 0, 0, 0, 0,
                // green
                0, contrast, 0, 0, 0,
                // blue
                0, 0, contrast, 0, 0,
                // alpha
                0, 0, 0, 1, 0}));


    }

    /**
     * Runs from the constructor, so pipeline is set before any setContrast call reaches it.
     */
    private void setupPipeline() {

        pipeline = h4.a_2.v();
        pipeline
                .e(0L, TimeUnit.MILLISECONDS)
                .h()
                .s(contrast -> {
                    return createFilterTask(contrast);
                })
                .r(g4.a_2.b())
                .m(S3.a_2.a())
                .o(this::applyFilter);

    }

    private void applyFilter(ColorMatrixColorFilter filter) {
        setColorFilter(filter);

    }

    private Q3.b_2<ColorMatrixColorFilter> createFilterTask(float contrast) {

        return Q3.b_2.k(createContrastFilter(contrast));
    }

    public float getContrast() {
        return contrast;
    }

    /**
     * Takes the slider value in -100..100 and stores a multiplier. For example, 50 becomes 50/180
     * + 1 ≈ 1.28 and -100 becomes ≈ 0.44. getContrast returns this multiplier.
     */
    public void setContrast(float contrast) {
        contrast = contrast / 180 + 1;
        this.contrast = contrast;
        pipeline.f(contrast);

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
