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

/**
 * Previews saturation on a copy scaled to fit 1000 px. On save it reapplies the chosen saturation
 * to the full-size file at the input path and overwrites that file.
 */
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
    private SaveListener callback;
    private String imagePath;
    SaturationView saturationView;

    /**
     * The first onSeekChanged leaves seekContainer hidden; later changes show it and onSeekStopped
     * hides it again.
     */
    private boolean firstProgress = true;

    /**
     * The static accessors below let the anonymous classes reach private members.
     */
    static SaveListener getCallback(SaturationFragment saturationFragment) {
        return saturationFragment.callback;
    }

    static void navigateBack(SaturationFragment saturationFragment) {
        saturationFragment.goBack();
    }

    static Bitmap decodeSource(SaturationFragment saturationFragment, String str) {
        return saturationFragment.decodeBitmap(str);
    }

    static void showLoadingFromTask(SaturationFragment saturationFragment) {
        saturationFragment.showLoadingIndicator();
    }

    static String saveFromTask(SaturationFragment saturationFragment, String str) {
        return saturationFragment.saveSaturatedImage(str);
    }

    static void hideLoadingFromTask(SaturationFragment saturationFragment) {
        saturationFragment.hideLoadingIndicator();
    }

    /**
     * Use newInstance, which sets the callback and the "inputUrl" argument. Public so the framework
     * can recreate the fragment.
     */
    public SaturationFragment() {
    }

    private void goBack() {
        Activity activity2 = this.activity;
        if (activity2 != null) {
            activity2.onBackPressed();
        }
    }

    public static SaturationFragment newInstance(String str, SaveListener saveListener) {
        SaturationFragment saturationFragment = new SaturationFragment();
        saturationFragment.setCallback(saveListener);
        Bundle bundle = new Bundle();
        // This key must match the one read in setupSeekBar.
        bundle.putString("inputUrl", str);
        saturationFragment.setArguments(bundle);
        return saturationFragment;
    }

    /**
     * Preview only; saveSaturatedImage decodes the original again at full size.
     */
    private Bitmap decodeBitmap(String imagePath) {
        return BitmapUtils.scaleToFit(BitmapUtils.decodeFromPath(imagePath));
    }

    private void showLoadingIndicator() {
        AVLoadingIndicatorView aVLoadingIndicatorView = this.loadingView;
        if (aVLoadingIndicatorView != null) {
            aVLoadingIndicatorView.smoothToHide();
        }
    }

    private void setupSeekBar() {
        this.seekBar.reset();
        // The range 0–1000 maps to a label of 0–100 and a saturation of 0–1 (see onSeekChanged).
        this.seekBar.setSeekLength(0, 1000, 0, 1.0f);
        this.seekBar.setOnSeekChangeListener(this);
        // Start at the top of the range, saturation 1.0, so the preview shows the original colors.
        this.seekBar.setValue(1000.0f);
        if (getArguments() != null) {
            this.imagePath = getArguments().getString("inputUrl");
            loadPreview();
        }
    }

    private String saveSaturatedImage(String str) {
        Bitmap decodeFromPath = BitmapUtils.decodeFromPath(str);
        // The saturated PNG replaces the file at str, whatever its extension. The saturation used
        // is the one last stored in saturationView.
        boolean saved = BitmapUtils.saveToPng(str, BitmapUtils.applySaturation(decodeFromPath, this.saturationView.getSaturation()));
        // Only the decoded original is recycled here; saveToPng recycles the saturated copy.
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
        Observable.just(this.imagePath)
                .map(new Function() {
                    public String toPath(String str) {
                        return SaturationFragment.saveFromTask(SaturationFragment.this, str);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toPath((String) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void a(String str) {
                        // callback can be null because setCallback is public and stores whatever
                        // it is given.
                        if (SaturationFragment.getCallback(SaturationFragment.this) != null) {
                            SaturationFragment.getCallback(SaturationFragment.this).onSaved2(str);
                        }
                    }

                    @Override
                    public void onComplete() {
                        SaturationFragment.navigateBack(SaturationFragment.this);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        SaturationFragment.hideLoadingFromTask(SaturationFragment.this);
                    }

                    @Override
                    public void onNext(Object obj) {
                        a((String) obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Hides the indicator, as the preview's onComplete does.
                        SaturationFragment.showLoadingFromTask(SaturationFragment.this);
                        Toast.makeText(getActivity(), "Unable to save the image", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadPreview() {
        Observable.just(this.imagePath)
                .map(new Function() {
                    public Bitmap toBitmap(String str) {
                        return SaturationFragment.decodeSource(SaturationFragment.this, str);
                    }

                    @Override
                    public Object apply(Object obj) {
                        return toBitmap((String) obj);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void a(Bitmap bitmap) {
                        SaturationFragment.this.saturationView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onComplete() {
                        SaturationFragment.showLoadingFromTask(SaturationFragment.this);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        SaturationFragment.hideLoadingFromTask(SaturationFragment.this);
                    }

                    @Override
                    public void onNext(Object obj) {
                        a((Bitmap) obj);
                    }

                    @Override
                    public void onError(Throwable th) {
                        SaturationFragment.showLoadingFromTask(SaturationFragment.this);
                    }
                });
    }

    private void hideLoadingIndicator() {
        AVLoadingIndicatorView aVLoadingIndicatorView = this.loadingView;
        if (aVLoadingIndicatorView != null) {
            aVLoadingIndicatorView.smoothToShow();
        }
    }

    private void bindViews(View view) {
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
    public void onAttach(Context context2) {
        super.onAttach(context2);
        this.context = context2;
        // Throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context2;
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
    public void onSeekStopped(float f, float f2) {
        // 8 is View.GONE.
        if (this.seekContainer.getVisibility() != 8) {
            this.seekContainer.setVisibility(8);
        }
    }

    @Override
    public void onSeekChanged(float f, float f2) {
        if (this.seekContainer.getVisibility() == 0 || this.firstProgress) {
            this.firstProgress = false;
        } else {
            // 0 is View.VISIBLE. It is set on any change after the first while the container is
            // hidden.
            this.seekContainer.setVisibility(0);
        }
        // E.g. seek value 750 shows "75.0" and sets saturation 0.75.
        this.valueText.setText(Float.toString(f / 10.0f));
        this.saturationView.setSaturation(f / 10.0f);
    }

    public void setCallback(SaveListener saveListener) {
        this.callback = saveListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while loadingView is on screen, so back and save are blocked then.
        // rootLayout has a listener only to take taps; there is no branch for it here.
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
        // setupSeekBar uses seekBar and saturationView, so bindViews must already have run.
        setupSeekBar();
    }
}
