/*
 * Hosts the rotate editor: it reads an image path from its arguments, loads a preview off the main
 * thread into a RotateView, and turns slider values from 0 to 360 into the view's rotation. Saving
 * decodes the file again into a box of 612 by 816 pixels, rotates it by the view's stored angle
 * onto a white background, overwrites the same path as PNG, reports the path to the callback and
 * then leaves through the host activity's back handling. Views are bound in onCreateView before
 * onActivityCreated configures the slider and starts the load.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallery.TwoLineSeekBar;
import com.mivazo.photography.photogalleryhd.R;
import com.wang.avi.AVLoadingIndicatorView;

public class RotateFragment extends Fragment implements   View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {


    Context hostContext;
    Activity hostActivity;
    LinearLayout seekPanel;
    TextView valueText;
    RotateView rotateView;
    AVLoadingIndicatorView loadingIndicator;
    TwoLineSeekBar seekBar;
    ImageView backButton;
    TextView labelText;
    ImageView saveButton;
    LinearLayout toolPanel;
    RelativeLayout footerLayout;
    private String inputPath;
    private RotateCallback callback;

    /**
     * True until the first seek change, so that change updates the label and view without
     * revealing the angle panel; later changes reveal it while dragging.
     */
    private boolean firstSeek = true;

    /**
     * Only the path is stored in the arguments; the callback is a plain field, so a recreated
     * instance has none until setCallback is called, and onNext checks for null.
     */
    public static RotateFragment newInstance(String inputPath, RotateCallback callback) {
        RotateFragment fragment = new RotateFragment();
        fragment.setCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putString("inputUrl", inputPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Here the footer is the rotate_layout view. It shares the click listener but matches no
     * branch in onClick, so its taps are consumed and ignored.
     */
    private void bindViews(View view) {


        rotateView = view.findViewById(R.id.rotated_view);
        loadingIndicator =  view.findViewById(R.id.loading_indicator);
        valueText =  view.findViewById(R.id.text);

        seekPanel =  view.findViewById(R.id.seek_panel);
        seekBar = view.findViewById(R.id.normal);
        backButton =  view.findViewById(R.id.back_button);
        labelText =  view.findViewById(R.id.label_text);
        saveButton =  view.findViewById(R.id.save_button);
        toolPanel =  view.findViewById(R.id.tool_panel);
        footerLayout =  view.findViewById(R.id.rotate_layout);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        footerLayout.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rotate, container, false);

        // onAttach ran earlier and already set both fields; this repeats the assignment.
        hostActivity = (Activity) (hostContext = getActivity());
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound in onCreateView, so seekBar is available.
        setupSeekBar();
    }

    /**
     * The slider covers 0 to 360 in steps of 1, one whole turn in degrees. Without arguments no
     * preview is loaded and inputPath stays null.
     */
    private void setupSeekBar() {

        seekBar.reset();
        seekBar.setSeekLength(0, 360, 0, 1);
        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(0);

        if (getArguments() != null) {
            inputPath = getArguments().getString("inputUrl");
            loadPreviewImage();
        }
    }

    /**
     * Decoding runs on an io thread and the bitmap is set on the main thread. The indicator is
     * shown from subscription until completion or error, and onClick ignores taps during that
     * time; an unreadable file ends in onError, which logs and hides it.
     */
    private void loadPreviewImage() {

        Observable.just(inputPath)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        return decodeBitmap(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        rotateView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("eror", e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * The preview passes through both fits. A 4000x3000 photo is first reduced to 612x459 and then
     * enlarged by 1000/612 to 1000x750 for display.
     */
    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap = RotateImageUtils.decodeScaled(path);
        return RotateImageUtils.scaleToFit(bitmap);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        hostContext = activity;
        hostActivity = (Activity) activity;
    }

    /**
     * Hides the angle panel on release, so it only shows while dragging.
     */
    @Override
    public void onSeekStopped(float value, float step) {

        if (seekPanel.getVisibility() != View.GONE)
            seekPanel.setVisibility(View.GONE);
    }

    /**
     * The value is truncated to an int for both the label and the view, so the preview turns in
     * whole degrees.
     */
    @Override
    public void onSeekChanged(float value, float step) {
        if (seekPanel.getVisibility() != View.VISIBLE)
            if (!firstSeek)
                seekPanel.setVisibility(View.VISIBLE);
        firstSeek = false;
        valueText.setText(Integer.toString((int) value));

        rotateView.setAngle((int) value);
    }

    public void setCallback(RotateCallback callback) {
        this.callback = callback;
    }

    /**
     * Taps are ignored while the indicator is visible, so a second save cannot start while a load
     * or save is running.
     */
    @Override
    public void onClick(View view) {

        if (loadingIndicator.isShown())
            return;

        if (view.getId() == R.id.back_button)
            navigateBack();
        else if (view.getId() == R.id.save_button)
            saveEditedImage();
    }

    /**
     * onNext reports the path and onComplete then leaves without hiding the indicator. On error
     * the indicator is hidden, so onClick accepts taps again and a retry is possible.
     */
    private void saveEditedImage() {

        Observable.just(inputPath)
                .map(new Function<String, String>() {

                    @Override
                    public String apply(String path) throws Exception {
                        return rotateAndSave(path);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading();
                    }

                    @Override
                    public void onNext(String savedPath) {
                        if (callback != null)
                            callback.onRotationSaved(savedPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Toast.makeText(getActivity(), "Unable to save the image", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        navigateBack();
                    }
                });
    }

    /**
     * Runs on the io thread and decodes through decodeScaled, so the file is saved at the fitted
     * size rather than the original: a 4000x3000 photo at angle 0 is written as 612x459.
     * rotateBitmap recycles loadedBitmap and saveBitmap recycles outputBitmap after writing, so
     * neither may be used after these calls. A failed decode throws and ends in onError.
     */
    private String rotateAndSave(String path) {
        Bitmap loadedBitmap = RotateImageUtils.decodeScaled(path);
        Bitmap outputBitmap = RotateImageUtils.rotateBitmap(loadedBitmap, rotateView.getAngle());
        // A failed write goes to onError instead of reporting the path as saved.
        if (!RotateImageUtils.saveBitmap(path, outputBitmap))
            throw new IllegalStateException("Unable to save " + path);
        return path;
    }

    private void showLoading() {

        if (loadingIndicator != null)
            loadingIndicator.smoothToShow();
    }

    /**
     * Hides the indicator so onClick stops ignoring taps.
     */
    private void hideLoading() {

        if (loadingIndicator != null)
            loadingIndicator.smoothToHide();
    }

    /**
     * Any exception from the activity's back handling is caught and dropped, so navigating back
     * after a save never reaches the Rx error path.
     */
    private void navigateBack() {

        try {
            if (hostActivity != null)
                hostActivity.onBackPressed();
        }catch (Exception e){}
    }
}
