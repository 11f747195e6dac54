/*
 * Shows an image from a file path, offers a horizontal list of edit tools, and reloads the preview
 * each time a tool reports a new output path. Every tool callback goes through loadImage, which
 * decodes on an io thread and then updates the preview and the stored size on the main thread. The
 * shared imageUrl is the current working path: each tool is opened with it, and the confirm button
 * returns it, with the size, as the activity result. The host must be EditPhotoActivity, because
 * both onAttach and onCreateView cast to it.
 */
package editor;

import listener.SourceListener;

import model.EditTool;

import app.adapter.ToolAdapter;

import app.util.BitmapUtils;
import app.util.ToolSnapHelper;

import ads.AdManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.EditPhotoActivity;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate.RotateCallback;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Rotate.RotateFragment;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation.SaveListener;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Saturation.SaturationFragment;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness.BrightnessCallback;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Brightness.BrightnessTool;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast.ContrastCallback;
import com.mivazo.photography.photogalleryhd.gallery.PhotoEdit.Contrast.ContrastFragment;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImageEditFragment extends Fragment implements ToolAdapter.ToolListener , com.hoanganhtuan95ptit.fillter.OnFilterListener, RotateCallback,
        SaveListener,
        BrightnessCallback,
        ContrastCallback, SourceListener {

    // UI Components
    ImageView previewImage, closeButton, confirmButton;
    AVLoadingIndicatorView loadingIndicator;
    RecyclerView toolsRecycler;

    /**
     * Set in onAttach and again in onCreateView; the close button only shows the interstitial when
     * it is non-null.
     */
    EditPhotoActivity editActivity;
    /**
     * Changed at the start of loadImage, before decoding ends, so a tool opened during a load
     * already gets the new path.
     */
    private String imageUrl;
    /**
     * Size of the last decoded bitmap, stored after any processing; both are 0 until a load has
     * delivered a bitmap.
     */
    int imageWidth, imageHeight;

    /**
     * The path is stored under the "inputUrl" key, which bindViews reads back to run the first
     * load.
     */
    public static ImageEditFragment newInstance(String inputUrl) {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", inputUrl);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Decodes the file, then passes the bitmap through BitmapUtils.process; loadImage runs this
     * off the main thread.
     */
    private Bitmap decodeBitmap(String path) {
        return BitmapUtils.process(BitmapUtils.decode(path));

    }

    private Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    private void loadImage(String path) {
        imageUrl = path;
        // subscribeOn moves the map (the decoding) onto the io scheduler, and observeOn sends the
        // callbacks to the main thread so view updates run on the UI thread. A single just item
        // gives onSubscribe, then onNext, then onComplete, so the indicator is shown and then
        // hidden around one image.
        Observable.just(path)
                .map(this::loadBitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onBitmapLoaded(Bitmap bitmap) {
                        previewImage.setImageBitmap(bitmap);
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        System.out.println(">>> show loading.....");
                        showLoadingIndicator();
                    }

                    @Override
                    public void onComplete() {
                        System.out.println(">>> hide loading.....");
                        hideLoadingIndicator();
                    }

                    @Override
                    public void onNext(Object result) {
                        // The Observer is raw, so the item arrives as Object; the map above always
                        // produces a Bitmap.
                        onBitmapLoaded((Bitmap) result);
                    }

                    @Override
                    public void onError(Throwable e) {}
                });
    }

    private void showLoadingIndicator() {
        // Guards against findViewById having returned null when the layout has no such view.
        if (loadingIndicator != null) {
            loadingIndicator.smoothToShow();
        }
    }

    private void hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.smoothToHide();
        }
    }


    private void bindViews(View view) {
        previewImage = view.findViewById(R.id.previewImage);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        toolsRecycler = view.findViewById(R.id.toolsRecycler);
        closeButton = view.findViewById(R.id.closeButton);
        confirmButton = view.findViewById(R.id.confirmButton);
        // RecyclerView Setup
        ToolAdapter toolAdapter = new ToolAdapter(getActivity());
        // The fragment listens for clicks itself; they arrive in onItemClick with the chosen
        // EditTool.
        toolAdapter.setListener(this);

        // Horizontal and not reversed, so the first tool added sits at the start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(layoutManager);
        toolsRecycler.setAdapter(toolAdapter);

        // Setup SnapHelper for the tools list
        ToolSnapHelper snapHelper = new ToolSnapHelper();
        snapHelper.attach(toolsRecycler);

        // Add tools
        toolAdapter.addItem(EditTool.Crop);
        toolAdapter.addItem(EditTool.Filter);
        toolAdapter.addItem(EditTool.Rotate);
        toolAdapter.addItem(EditTool.Saturation);
        toolAdapter.addItem(EditTool.Brightness);
        toolAdapter.addItem(EditTool.Contrast);

        // Hide loading indicator by default
        hideLoadingIndicator();

        // Load image if arguments provided
        if (getArguments() != null) {
            // loadImage assigns imageUrl again, so this assignment and that one agree.
            imageUrl = getArguments().getString("inputUrl");
            loadImage(imageUrl);
        }

        // The host activity is finished first; the interstitial is then shown on editActivity when
        // that reference is set.
        closeButton.setOnClickListener(v -> {
            getActivity().finish();

            if (editActivity != null) {
                AdManager.getInstance().showInterstitial(editActivity);
            }
        });

        // زر التأكيد
        confirmButton.setOnClickListener(v -> {
            // Results go back under "path", "height" and "width"; width and height are still 0 if
            // no image has loaded.
            Intent intent = new Intent();
            intent.putExtra("path",imageUrl);
            intent.putExtra("height",imageHeight);
            intent.putExtra("width",imageWidth);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_edit, container, false);
        // Throws ClassCastException if the host is not an EditPhotoActivity.
        editActivity = (EditPhotoActivity) getActivity();

        bindViews(view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same host requirement as the cast in onCreateView. This fragment also registers itself through
        // EditPhotoActivity's static setCallback.
        editActivity = (EditPhotoActivity) context;
        EditPhotoActivity.setCallback(this);
    }

    /**
     * Each tool callback below hands back an output path; reloading it makes that path the new
     * imageUrl, so the next tool starts from the edited result.
     */
    @Override
    public void onFilterPhotoCompleted(String outputUrl) {
        loadImage(outputUrl);
    }

    @Override
    public void onSaved(String outputUrl) {
        loadImage(outputUrl);
    }

    @Override
    public void onSaturationSaved(String outputUrl) {
        loadImage(outputUrl);
    }

    @Override
    public void onImageReplaced(String newPath) {
        loadImage(newPath);
    }

    @Override
    public void onRotationSaved(String outputUrl) {
        loadImage(outputUrl);
    }

    @Override
    public void onImageSaved(String newPath) {
        loadImage(newPath);
    }


    @Override
    public void onItemClick(EditTool toolType) {
        // Every tool except Crop gets the current imageUrl and this fragment as its listener, and
        // is shown through the activity's replaceFragment; its result comes back through the
        // matching callback above.
        switch (toolType) {
            case Crop:
                UCrop.Options cropOptions = new UCrop.Options();
                cropOptions.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.main_color));
                cropOptions.setToolbarColor(ContextCompat.getColor(requireContext(), R.color.main_color));
                cropOptions.setToolbarTitle(requireContext().getString(R.string.str_crop));
                cropOptions.setToolbarWidgetColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
                cropOptions.setActiveWidgetColor(ContextCompat.getColor(requireContext(), R.color.main_color));

                // The crop starts at the source image's aspect ratio, and freestyle cropping lets
                // the user change it.
                cropOptions.useSourceImageAspectRatio();
                cropOptions.setFreeStyleCropEnabled(true);
                // Source and destination are the same file, so the crop writes over the current
                // image; start(editActivity) makes UCrop deliver its result to the activity, not
                // to this fragment.
                UCrop.of(Uri.fromFile(new File(imageUrl)), Uri.fromFile(new File(imageUrl))).withOptions(cropOptions).start(editActivity);

                break;
            case Filter:
                var filterFragment = com.hoanganhtuan95ptit.fillter.FilterFragment.create(imageUrl, this);
                ((EditPhotoActivity) getActivity()).replaceFragment(filterFragment);

                break;
            case Rotate:
                RotateFragment rotateFragment = RotateFragment.newInstance(imageUrl, this);
                ((EditPhotoActivity) getActivity()).replaceFragment(rotateFragment);
                break;
            case Saturation:
                SaturationFragment saturationFragment = SaturationFragment.newInstance(imageUrl, this);
                ((EditPhotoActivity) getActivity()).replaceFragment(saturationFragment);
                break;
            case Brightness:
                var fragment = BrightnessTool.newInstance(this.imageUrl, this);
                ((EditPhotoActivity) getActivity()).replaceFragment(fragment);
                break;
            case Contrast:
                ContrastFragment contrastFragment = ContrastFragment.newInstance(this.imageUrl, this);
                ((EditPhotoActivity) getActivity()).replaceFragment(contrastFragment);
                break;
        }

    }


}
