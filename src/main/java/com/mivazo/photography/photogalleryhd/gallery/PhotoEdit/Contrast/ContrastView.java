/*
 * Image view that previews contrast by setting a colour filter rather than changing pixels.
 * setContrast stores the mapped factor and pushes it into a PublishSubject. Equal consecutive
 * factors are dropped, switchMap lets a newer factor replace an older one, and the resulting
 * filter is applied on the main thread. The stored factor is what the fragment reads back when it
 * saves.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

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

    private PublishSubject<Float> pipeline;
    /**
     * Holds the mapped multiplier, from about 0.44 to 1.56, not the raw slider value.
     */
    private float contrast;

    public ContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPipeline();
    }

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
     * Built once in the constructor, so the subject exists before any setContrast call.
     */
    private void setupPipeline() {

        pipeline = PublishSubject.create();
        pipeline
                .debounce(0L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(contrast -> {
                    return createFilterTask(contrast);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyFilter);

    }

    private void applyFilter(ColorMatrixColorFilter filter) {
        setColorFilter(filter);

    }

    private Observable<ColorMatrixColorFilter> createFilterTask(float contrast) {

        return Observable.just(createContrastFilter(contrast));
    }

    public float getContrast() {
        return contrast;
    }

    /**
     * Maps the fragment's -100..100 value to a multiplier with value / 180 + 1: 90 gives 1.5, 0
     * gives 1 and leaves colours unchanged, and -100 gives about 0.44.
     */
    public void setContrast(float contrast) {
        contrast = contrast / 180 + 1;
        this.contrast = contrast;
        pipeline.onNext(contrast);

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
