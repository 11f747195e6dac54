/*
 * Hosts the contrast editor: it reads an image path from its arguments, decodes a downscaled
 * preview off the main thread and shows it in a ContrastView. Slider values from -1000 to 1000 are
 * divided by 10, shown as text and passed to the view, which keeps the resulting factor and tints
 * the preview live. Saving decodes the file again at full size on an io thread, applies the view's
 * current factor, overwrites the same path as PNG, tells the callback and then leaves through the
 * host activity's back handling. Views are bound in onCreateView before onActivityCreated
 * configures the slider and starts the preview load.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast;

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

public class ContrastFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {


    Context hostContext;
    Activity hostActivity;
    LinearLayout seekPanel;
    TextView valueText;
    ContrastView contrastView;
    AVLoadingIndicatorView loadingIndicator;
    TwoLineSeekBar seekBar;
    ImageView backButton;
    TextView labelText;
    ImageView saveButton;
    LinearLayout toolPanel;
    RelativeLayout footerLayout;
    private String inputPath;
    private ContrastCallback callback;
    /**
     * Stays true until the first seek change arrives, so that change updates the label and preview
     * without revealing the seek panel; every later change reveals it while dragging.
     */
    private boolean firstSeek = true;

    /**
     * Public so the framework can recreate the fragment; callers build instances through
     * newInstance, which also sets the callback.
     */
    public ContrastFragment() {
    }

    /**
     * Only the path goes into the arguments; the callback is a plain field, so an instance
     * recreated through the empty constructor has no callback until setCallback is called, which
     * is why onNext checks for null.
     */
    public static ContrastFragment newInstance(String inputPath, ContrastCallback callback) {
        ContrastFragment fragment = new ContrastFragment();
        fragment.setCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putString("inputUrl", inputPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The casts rely on the layout's ids matching these widget types. The back button, save button
     * and footer all use this fragment as click listener, but the footer's id matches no branch in
     * onClick, so its taps are consumed and do nothing.
     */
    private void bindViews(View view) {


        contrastView = (ContrastView) view.findViewById(R.id.contrast_view);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loading_indicator);
        valueText = (TextView) view.findViewById(R.id.text);

        seekPanel = view.findViewById(R.id.seek_panel);
        seekBar = (TwoLineSeekBar) view.findViewById(R.id.normal);
        backButton = view.findViewById(R.id.back_button);
        labelText = view.findViewById(R.id.label_text);
        saveButton = view.findViewById(R.id.save_button);
        toolPanel = view.findViewById(R.id.tool_panel);
        footerLayout = view.findViewById(R.id.multiple_images_footer);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        footerLayout.setOnClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contrast, container, false);

        // onAttach has already run and set both fields, so getActivity is non-null here and this
        // repeats the same assignment.
        hostActivity = (Activity) (hostContext = getActivity());
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so seekBar and the other views are already bound when the
        // slider is configured.
        setupSeekBar();
    }

    /**
     * reset clears earlier slider state before the range is set, and the listener is attached
     * before the initial value. Without arguments no preview is loaded and inputPath stays null.
     */
    private void setupSeekBar() {

        seekBar.reset();
        seekBar.setSeekLength(-1000, 1000, 0, 1);
        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(0);

        if (getArguments() != null) {
            inputPath = getArguments().getString("inputUrl");
            loadPreviewImage();
        }
    }

    /**
     * Decoding and scaling run on an io thread and the bitmap is set on the main thread. The
     * indicator is shown from subscription until completion or error, and onClick ignores taps
     * during that time. An unreadable file makes decodeArgb return null, scaleToFit then throws,
     * so the chain ends in onError and the preview stays empty.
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
                        contrastView.setImageBitmap(bitmap);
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
     * The preview is fitted so its longer side is 1000 pixels; a 4000x3000 photo becomes 1000x750.
     * Only the preview is scaled, since saving decodes the file again.
     */
    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap = ContrastImageUtils.decodeArgb(path);
        return ContrastImageUtils.scaleToFit(bitmap);
    }

    /**
     * Called before onCreateView; the cast assumes the hosting context is an Activity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        hostContext = activity;
        hostActivity = (Activity) activity;
    }

    /**
     * Hides the value panel when the user lets go, so the panel only shows while dragging.
     */
    @Override
    public void onSeekStopped(float value, float step) {

        if (seekPanel.getVisibility() != View.GONE)
            seekPanel.setVisibility(View.GONE);
    }

    /**
     * Both the label and the view get value / 10, so the slider's -1000..1000 becomes
     * -100.0..100.0; a value of 255 shows as "25.5". ContrastView maps that further into a channel
     * multiplier.
     */
    @Override
    public void onSeekChanged(float value, float step) {
        if (seekPanel.getVisibility() != View.VISIBLE)
            if (!firstSeek)
                seekPanel.setVisibility(View.VISIBLE);
        firstSeek = false;
        valueText.setText(Float.toString(value / 10));

        contrastView.setContrast(value / 10);
    }

    public void setCallback(ContrastCallback callback) {
        this.callback = callback;
    }

    /**
     * While the indicator is visible, whether the preview is loading or a save is running, every
     * tap is ignored, so a second save cannot start on top of the first.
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
     * On success onNext reports the path first and onComplete then navigates back without hiding
     * the indicator, because the editor is leaving. On error the indicator is hidden again, so
     * onClick accepts taps and the user can retry.
     */
    private void saveEditedImage() {

        Observable.just(inputPath)
                .map(new Function<String, String>() {

                    @Override
                    public String apply(String path) throws Exception {
                        return applyContrastAndSave(path);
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
                            callback.onSaved(savedPath);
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
     * Runs on the io thread and decodes the original at full size rather than the 1000-pixel
     * preview, so the saved file keeps its dimensions; it is written as PNG over the same path
     * whatever its extension. If the file cannot be decoded, applyContrast receives null and
     * throws, and the chain ends in onError like a failed write.
     */
    private String applyContrastAndSave(String path) {
        Bitmap loadedBitmap = ContrastImageUtils.decodeArgb(path);
        Bitmap outputBitmap = ContrastImageUtils.applyContrast(loadedBitmap, contrastView.getContrast());
        boolean saved = ContrastImageUtils.saveBitmap(path, outputBitmap);

        // saveBitmap already recycles the bitmap after a successful write; the isRecycled check
        // avoids a second recycle and still frees the bitmap when the write failed.
        if (outputBitmap != null && !outputBitmap.isRecycled())
            outputBitmap.recycle();
        // A failed write goes to onError instead of reporting the path as saved.
        if (!saved)
            throw new IllegalStateException("Unable to save " + path);

        return path;
    }

    /**
     * The null check makes this a no-op if the indicator has not been bound.
     */
    private void showLoading() {

        if (loadingIndicator != null)
            loadingIndicator.smoothToShow();
    }

    private void hideLoading() {

        if (loadingIndicator != null)
            loadingIndicator.smoothToHide();
    }

    /**
     * Leaves the editor through the host activity's normal back handling; nothing happens when no
     * activity is held.
     */
    private void navigateBack() {

        if (hostActivity != null)
            hostActivity.onBackPressed();
    }
}
