/*
 * Edits the saturation of one image file and writes the result back over that file. The path
 * arrives as the "inputUrl" argument; once the views are bound, setupSeekBar reads it and decodes
 * a scaled preview off the main thread. Each seek change goes to SaturationView, which recolors
 * the preview and stores the value. Saving decodes the full file again, applies the stored value,
 * writes PNG to the same path, hands the path to the SaveListener and closes the screen. While the
 * loading indicator shows, back and save clicks are ignored.
 */
package com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation;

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
import com.mivazo.photography.photogalleryhd.R;
import com.wang.avi.AVLoadingIndicatorView;

public class SaturationFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {

    LinearLayout seekContainer;
    RelativeLayout rootLayout;
    LinearLayout bottomBar;
    TwoLineSeekBar seekBar;
    ImageView backButton;
    TextView labelText;
    ImageView saveButton;
    AVLoadingIndicatorView loadingView;
    TextView valueText;
    Activity activity;
    Context context;
    /**
     * Set on the instance, not kept in the arguments, so a fragment the framework recreates has no
     * callback until setCallback runs again; onSaved checks for null.
     */
    private SaveListener callback;
    private String imagePath;
    SaturationView saturationView;

    /**
     * Cleared by the first seek change, which never shows the value container.
     */
    private boolean firstProgress = true;

    /**
     * Use newInstance, which sets the callback and the "inputUrl" argument. Public so the framework
     * can recreate the fragment.
     */
    public SaturationFragment() {
    }

    /**
     * Closes the screen through the host activity's back handling; does nothing when no activity
     * is attached.
     */
    private void goBack() {
        if (this.activity != null) {
            this.activity.onBackPressed();
        }
    }

    public static SaturationFragment newInstance(String inputUrl, SaveListener saveListener) {
        SaturationFragment saturationFragment = new SaturationFragment();
        saturationFragment.setCallback(saveListener);
        Bundle bundle = new Bundle();
        bundle.putString("inputUrl", inputUrl);
        saturationFragment.setArguments(bundle);
        return saturationFragment;
    }

    private Bitmap decodeBitmap(String imagePath) {
        // A failed decode gives null, and scaleToFit then throws inside the map step, which ends
        // in onError.
        return BitmapUtils.scaleToFit(BitmapUtils.decodeFromPath(imagePath));
    }

    private void hideLoadingIndicator() {
        if (this.loadingView != null) {
            this.loadingView.smoothToHide();
        }
    }

    private void setupSeekBar() {
        this.seekBar.reset();
        this.seekBar.setSeekLength(0, 1000, 0, 1.0f);
        this.seekBar.setOnSeekChangeListener(this);
        // Seek values up to 1000 are expected: onSeekChanged divides by 10 and SaturationView by
        // 100, so this start of 1000 becomes a saturation of 1.0, leaving colors unchanged.
        this.seekBar.setValue(1000.0f);
        if (getArguments() != null) {
            this.imagePath = getArguments().getString("inputUrl");
            loadPreview();
        }
    }

    private String saveSaturatedImage(String str) {
        // Decodes the full file, not the scaled preview, so the saved image keeps its original
        // resolution.
        Bitmap decodeFromPath = BitmapUtils.decodeFromPath(str);
        // Uses the value SaturationView stored on the last seek change, already on the 0 to 1
        // scale. saveToPng recycles the saturated copy itself; the decoded source is recycled just
        // after.
        boolean saved = BitmapUtils.saveToPng(str, BitmapUtils.applySaturation(decodeFromPath, this.saturationView.getSaturation()));
        if (decodeFromPath != null && !decodeFromPath.isRecycled()) {
            decodeFromPath.recycle();
        }
        // A failed write goes to onError instead of reporting the path as saved.
        if (!saved) {
            throw new IllegalStateException("Unable to save " + str);
        }
        return str;
    }

    private void saveImage() {
        // The decode, recolor and write run on the io scheduler; results arrive on the main
        // thread, where the toast and goBack run.
        Observable.just(this.imagePath)
                .map(new Function() {
                    public String toPath(String str) {
                        return saveSaturatedImage(str);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toPath((String) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onSaved(String str) {
                        if (callback != null) {
                            callback.onSaturationSaved(str);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // For a just source onComplete follows onNext, so the listener gets the
                        // path before the screen closes.
                        goBack();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // A shown indicator also makes onClick drop back and save clicks until
                        // this work ends.
                        showLoadingIndicator();
                    }

                    @Override
                    public void onNext(Object obj) {
                        onSaved((String) obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Hides the indicator, as the preview's onComplete does.
                        hideLoadingIndicator();
                        Toast.makeText(getActivity(), "Unable to save the image", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadPreview() {
        // Same threading as saveImage; the scaled bitmap is handed to SaturationView on the main
        // thread.
        Observable.just(this.imagePath)
                .map(new Function() {
                    public Bitmap toBitmap(String str) {
                        return decodeBitmap(str);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toBitmap((String) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onPreview(Bitmap bitmap) {
                        SaturationFragment.this.saturationView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onComplete() {
                        hideLoadingIndicator();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoadingIndicator();
                    }

                    @Override
                    public void onNext(Object obj) {
                        onPreview((Bitmap) obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        hideLoadingIndicator();
                    }
                });
    }

    private void showLoadingIndicator() {
        if (this.loadingView != null) {
            this.loadingView.smoothToShow();
        }
    }

    private void bindViews(View view) {
        // The seek and click handlers use these fields, so binding must run before setupSeekBar;
        // the cast needs effect_filter_view to be a SaturationView.
        this.saturationView = (SaturationView) view.findViewById(R.id.effect_filter_view);
        this.loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        this.valueText = (TextView) view.findViewById(R.id.value_tv);
        this.seekContainer = (LinearLayout) view.findViewById(R.id.seek_container);
        this.seekBar = (TwoLineSeekBar) view.findViewById(R.id.seekBar2);
        this.backButton = (ImageView) view.findViewById(R.id.background_back);
        this.labelText = (TextView) view.findViewById(R.id.label_tv_effect);
        this.saveButton = (ImageView) view.findViewById(R.id.backgroundsave);
        this.bottomBar = (LinearLayout) view.findViewById(R.id.bottomBar);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.rootLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both onAttach and onCreateView set these; the cast needs the host context to be an
        // Activity.
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_saturation, viewGroup, false);
        this.context = getActivity();
        this.activity = (Activity) this.context;
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onSeekStopped(float value, float step) {
        if (this.seekContainer.getVisibility() != View.GONE) {
            this.seekContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSeekChanged(float value, float step) {
        // After the first change, any change that finds the container hidden by a finished drag
        // shows it again, so the readout reappears on the next drag's first move.
        if (this.seekContainer.getVisibility() == View.VISIBLE || this.firstProgress) {
            this.firstProgress = false;
        } else {
            // Shown on any change after the first while the container is hidden.
            this.seekContainer.setVisibility(View.VISIBLE);
        }
        // Example: seek value 550 shows "55.0" and passes 55.0, which SaturationView stores as
        // 0.55.
        this.valueText.setText(Float.toString(value / 10.0f));
        this.saturationView.setSaturation(value / 10.0f);
    }

    public void setCallback(SaveListener saveListener) {
        this.callback = saveListener;
    }

    @Override
    public void onClick(View view) {
        // isShown is true only while the indicator and all its ancestors are visible, so clicks
        // during a load or save are dropped.
        if (!this.loadingView.isShown()) {
            if (view.getId() == R.id.background_back) {
                goBack();
            } else if (view.getId() == R.id.backgroundsave) {
                saveImage();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView has bound the views that setupSeekBar uses.
        setupSeekBar();
    }
}
