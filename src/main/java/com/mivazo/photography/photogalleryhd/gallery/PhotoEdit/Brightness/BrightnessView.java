/*
 * Image view that previews brightness by tinting its drawable with a color-matrix filter rather
 * than changing the bitmap. setBrightness stores the value, which BrightnessTool later reads when
 * saving, and pushes it into a PublishSubject. That subject's pipeline drops repeated values,
 * builds a filter for each new value and sets it on the main thread.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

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

class BrightnessView extends AppCompatImageView {
    private PublishSubject brightnessSubject;
    private float brightness;

    /**
     * The pipeline is built in the constructor, so setBrightness can be called as soon as the view
     * is inflated.
     */
    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);


        setupPipeline();
    }

    private ColorMatrixColorFilter createColorFilter(float brightness) {

        // A 4x5 matrix that leaves each channel unchanged and adds brightness as an offset to red,
        // green and blue, not alpha. Results are clamped to 0–255, so with an offset of 25 a red
        // of 100 becomes 125, and with -100 a red of 80 becomes 0.
        float colorMatrix[] = new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0};
        ColorMatrix cm = new ColorMatrix();
        cm.set(colorMatrix);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

        return filter;
    }

    static Observable brightnessFlowableOf(BrightnessView brightnessView, float brightness) {
        return brightnessView.createBrightnessFlowable(brightness);
    }

    // Debounces brightness changes and applies the resulting color filter on the main thread
    private void setupPipeline() {
        brightnessSubject = PublishSubject.create();
        // distinctUntilChanged skips a repeated value such as two 2.5s in a row, and switchMap
        // drops the filter source for an older value once a newer one arrives.
        brightnessSubject.debounce(0L, TimeUnit.MILLISECONDS).distinctUntilChanged().switchMap(new Function() {
            public ObservableSource createFilterSource(Float brightness) {
                return brightnessFlowableOf(BrightnessView.this, brightness);
            }

            @Override
            public Object apply(Object o) {
                return createFilterSource((Float) o);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                applyFilter((ColorMatrixColorFilter) o);
            }

            public void applyFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
                BrightnessView.this.setColorFilter(colorMatrixColorFilter);
            }
        });
    }


    private Observable createBrightnessFlowable(float brightness) {
        return Observable.just(createColorFilter(brightness));
    }

    public float getBrightness() {
        return brightness;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The field is updated synchronously before the asynchronous pipeline runs, so getBrightness
     * returns the latest slider value even if the filter has not been applied yet.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        brightnessSubject.onNext(brightness);
    }
}
