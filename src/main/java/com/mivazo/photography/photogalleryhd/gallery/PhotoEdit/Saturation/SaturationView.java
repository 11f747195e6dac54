/*
 * Image view that draws its bitmap through a saturation color filter and remembers the current
 * saturation. setSaturation rescales the value, stores it and pushes it into a subject. The
 * pipeline drops repeated values, keeps only the newest through switchMap, builds a ColorMatrix
 * filter and sets it on the main thread.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.TimeUnit;

class SaturationView extends AppCompatImageView {
    /**
     * On a 0 to 1 scale, where 1 keeps the colors and 0 gives grayscale; the fragment reads it
     * when saving.
     */
    private float saturation;
    private PublishSubject saturationSubject;

    /**
     * Constructor used by layout inflation; the pipeline is wired here, before setSaturation can
     * reach the subject.
     */
    public SaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPipeline();
    }

    static Observable createFilterSource(SaturationView view, float value) {
        return view.buildFilterSource(value);
    }

    private ColorMatrixColorFilter createFilter(float f) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(f);
        return new ColorMatrixColorFilter(colorMatrix);
    }

    // Builds the color filter off the main thread for each new saturation value and applies it on the main thread.
    private void setupPipeline() {
        this.saturationSubject = PublishSubject.create();
        this.saturationSubject.debounce(0L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Function() {
                    public ObservableSource toSource(Float f) {
                        return SaturationView.createFilterSource(SaturationView.this, f);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toSource((Float) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void applyFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
                        SaturationView.this.setColorFilter(colorMatrixColorFilter);
                    }

                    @Override
                    public void accept(Object obj) {
                        applyFilter((ColorMatrixColorFilter) obj);
                    }
                });
    }

    /**
     * createFilter is evaluated here as the argument, before Observable.just is entered.
     */
    private Observable buildFilterSource(float value) {
        return Observable.just(createFilter(value));
    }

    public float getSaturation() {
        return this.saturation;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void setSaturation(float f) {
        // Input runs 0 to 100, so 55 becomes 0.55; the field is set before emitting, so
        // getSaturation returns the new value even before the filter is applied.
        this.saturation = f / 100.0f;
        this.saturationSubject.onNext(this.saturation);
    }
}
