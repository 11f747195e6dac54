/*
 * Fragment that lets the user shift an image's brightness with a seek bar and writes the result
 * back over the source file. newInstance stores the path in the arguments; after the views are
 * bound, initSeekBar reads it and loadImage decodes a preview on an io thread into BrightnessView.
 * Each seek change divides the slider value by ten and sends it to the view as a live color
 * filter. Saving reloads the file on an io thread, applies the view's current brightness through
 * BrightnessUtils, overwrites the same path, notifies the listener and goes back. The loading
 * indicator stays up during both jobs, and onClick ignores clicks while it is shown.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallery.TwoLineSeekBar;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BrightnessTool extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {
    BrightnessView brightnessView;
    AVLoadingIndicatorView loadingIndicator;
    TextView valueText;
    LinearLayout valueContainer;
    TwoLineSeekBar seekBar;
    ImageView closeButton;
    TextView titleText;
    ImageView saveButton;
    LinearLayout toolsContainer;
    RelativeLayout bottomBar;
    private boolean firstProgress;
    /**
     * Held only in this field and not in the arguments, so a fragment the framework recreates has
     * no listener, and notifyListener then skips the callback.
     */
    private BrightnessCallback listener;
    private String imagePath;
    Context context;
    /**
     * Set in onAttach and again in onCreateView; goBack checks it for null because it may be used
     * before attach.
     */
    Activity activity;

    /**
     * Callers create instances through newInstance; the framework needs this public to recreate
     * the fragment. firstProgress keeps the value box hidden for the first seek change.
     */
    public BrightnessTool() {
        firstProgress = true;
    }

    private void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * The path travels in the arguments under the key "inputUrl", which initSeekBar reads back.
     */
    public static BrightnessTool newInstance(String imagePath, BrightnessCallback listener) {
        BrightnessTool brightnessTool = new BrightnessTool();
        brightnessTool.setListener(listener);

        Bundle bundle = new Bundle();
        bundle.putString("inputUrl", imagePath);
        brightnessTool.setArguments(bundle);

        return brightnessTool;
    }

    /**
     * The preview goes through BrightnessUtils.scaleBitmap, whereas saveEditedImage applies
     * brightness to the bitmap from loadBitmap without that step.
     */
    private Bitmap decodeBitmap(String imagePath) {
        Bitmap image = BrightnessUtils.loadBitmap(imagePath);

        Bitmap scaledImage = BrightnessUtils.scaleBitmap(image);

        return scaledImage;
    }

    private void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.smoothToHide();
        }
    }

    private void initSeekBar() {
        seekBar.reset();
        // Slider runs from -1000 to 1000 in steps of 1, starting at 0; onSeekChanged divides by
        // ten, so a position of 250 becomes a brightness of 25.0 and the full range is -100 to
        // 100.
        seekBar.setSeekLength(-1000,1000,0,1); // 1000 max
        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(0);

        Bundle bundle = getArguments();
        // Without arguments no image is loaded and imagePath stays null.
        if (bundle != null) {
            String imagePath = bundle.getString("inputUrl");
            this.imagePath = imagePath;
            loadImage();
        }
    }

    private void bindViews(View container) {
        brightnessView = (BrightnessView) container.findViewById(R.id.brightness_layout);
        loadingIndicator = (AVLoadingIndicatorView) container.findViewById(R.id.loadingIndicator);
        valueText = (TextView) container.findViewById(R.id.text_value);
        valueContainer = (LinearLayout) container.findViewById(R.id.value_container);
        seekBar = (TwoLineSeekBar) container.findViewById(R.id.one_line_seek_bar);
        closeButton = (ImageView) container.findViewById(R.id.close_button);
        titleText = (TextView) container.findViewById(R.id.title_text);
        saveButton = (ImageView) container.findViewById(R.id.save_button);
        toolsContainer = (LinearLayout) container.findViewById(R.id.tools_container);
        bottomBar = (RelativeLayout) container.findViewById(R.id.bottom_bar);

        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // prevent click on bottom bar
        bottomBar.setOnClickListener(this);
    }

    /**
     * Runs on an io thread and reads the brightness from the view at that moment, then writes to
     * the same path it read from, replacing the source file.
     */
    private String saveEditedImage(String imagePath) {
        Bitmap image = BrightnessUtils.loadBitmap(imagePath);

        Bitmap outputImage = BrightnessUtils.applyBrightness(image, brightnessView.getBrightness());

        boolean saved = BrightnessUtils.saveBitmap(imagePath, outputImage);
        // Recycle Bitmap
        if ((image != null) && (!image.isRecycled())) {
            // Frees the source pixels once the output has been produced and written.
            image.recycle();
        }
        // A failed write goes to onError instead of reporting the path as saved.
        if (!saved) {
            throw new IllegalStateException("Unable to save " + imagePath);
        }

        return imagePath;
    }

    private void saveImage() {
        // Observable.just in RxJava 2 rejects null, so saving requires imagePath to have been set
        // from the arguments.
        Observable.just(imagePath).map(new Function() {
            public String save(String inputUrl) {
                String resultUrl = saveEditedImage(inputUrl);
                return resultUrl;
            }

            @Override
            public Object apply(Object o) {
                return save((String) o);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void notifyListener(String imageSaved) {
                if (listener != null) {
                    listener.onImageSaved(imageSaved);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Hiding the indicator re-enables onClick, so the user can retry or close after a
                // failed save.
                hideLoading();
                Toast.makeText(getActivity(), "Unable to save the image", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Showing the indicator here blocks further clicks until the save ends.
                showLoading();
            }

            @Override
            public void onComplete() {
                // Reached only after onNext has delivered the path; after an error the fragment
                // stays open.
                goBack();
            }

            @Override
            public void onNext(Object o) {
                notifyListener((String) o);
            }
        });
    }

    private void loadImage() {

        // Same pattern as saveImage, but the result is the scaled preview bitmap shown in
        // brightnessView.
        Observable.just(imagePath).map(new Function() {
            public Bitmap decode(String inputUrl) {
                Bitmap image = decodeBitmap(inputUrl);
                return image;
            }

            @Override
            public Object apply(Object o) {
                return decode((String) o);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void showImage(Bitmap imageResult) {
                brightnessView.setImageBitmap(imageResult);
            }

            @Override
            public void onError(Throwable throwable) {
                // On a decode failure the image view is left empty and only the indicator is
                // hidden.
                hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                showLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }

            @Override
            public void onNext(Object o) {
                showImage((Bitmap) o);
            }
        });


    }

    private void showLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.smoothToShow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.layout_brightness, container, false);

        context = getActivity();
        activity = (Activity) context;

        bindViews(view);

        return view;
    }

    @Override
    public void onSeekStopped(float value, float maxValue) {
        // The value box is shown only while the thumb is being dragged.
        if (valueContainer.getVisibility() != View.GONE) {
            valueContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeekChanged(float value, float maxValue) {
        // The first change after construction leaves the box hidden and only clears firstProgress;
        // later changes reveal it.
        if ((valueContainer.getVisibility() != View.VISIBLE)&&!firstProgress) {
            valueContainer.setVisibility(View.VISIBLE);
        }

        firstProgress = false;

        float brightness = value / 10.0F;
        valueText.setText(Float.toString(brightness));
        // The same divided value is shown as text, used for the preview and later read back by
        // saveEditedImage.
        brightnessView.setBrightness(brightness);
    }

    // set callbacks
    public void setListener(BrightnessCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ignoring clicks while loading prevents a second save, or leaving, while a job is still
        // running.
        if (loadingIndicator.isShown()) {
            return;
        }
        // Clicks on the bottom bar match neither id, so they are consumed without effect.
        if (v.getId() == R.id.close_button) {
            goBack();
        } else if (v.getId() == R.id.save_button) {
            saveImage();
        }
    }

    /**
     * Runs after onCreateView, so seekBar and brightnessView are already bound when initSeekBar
     * uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Init seek bar for get value in change
        initSeekBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        activity = (Activity) context;
    }
}
