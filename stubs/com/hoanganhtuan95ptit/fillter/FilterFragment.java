// Stand-in for the photo-filter library's FilterFragment (com.hoanganhtuan95ptit.fillter): shows the photo with a strip
// of colour presets (ColorMatrix filters), previews the one tapped, and on the check mark applies it to the full photo,
// writes it back to the same path, tells the OnFilterListener and closes.
package com.hoanganhtuan95ptit.fillter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo path travels in the arguments, while the listener is held in a field set by create.
 * Slow work goes through run, which shows the loading indicator, starts a new thread, logs any
 * IOException, and on the main thread hands over a non-null result only while the fragment is
 * still added. When the view is created, the photo is decoded at a reduced size, halving while one
 * more halving would still leave the longer side at 1000 px or more, so 4000 px loads at 1000.
 * That bitmap fills the preview and every thumbnail. Saving decodes the full size, draws it
 * through the chosen preset's ColorMatrix and overwrites the file: PNG if the path ends in .png,
 * else JPEG at quality 95. The bar's buttons do nothing while the indicator is shown.
 */
public class FilterFragment extends Fragment {
    private static final String INPUT_URL = "inputUrl";
    private static final String[] NAMES = {"Original", "Mono", "Sepia", "Vivid", "Warm", "Cool", "Invert"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ImageView> thumbnails = new ArrayList<>();
    private OnFilterListener onFilterListener;
    private ImageView preview;
    private AVLoadingIndicatorView loading;
    private int selected;

    public static FilterFragment create(String inputUrl, OnFilterListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.onFilterListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString(INPUT_URL, inputUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    static ColorMatrix matrix(int preset) {
        ColorMatrix matrix = new ColorMatrix();
        switch (preset) {
            case 1:
                matrix.setSaturation(0f);
                break;
            case 2:
                matrix.setSaturation(0f);
                ColorMatrix tone = new ColorMatrix();
                tone.setScale(1.07f, 0.95f, 0.8f, 1f);
                matrix.postConcat(tone);
                break;
            case 3:
                matrix.setSaturation(1.6f);
                break;
            case 4:
                matrix.setScale(1.1f, 1f, 0.85f, 1f);
                break;
            case 5:
                matrix.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 6:
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        return matrix;
    }

    private String inputUrl() {
        return requireArguments().getString(INPUT_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(0xFF000000);
        root.setClickable(true);
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(barText("\u2715", v -> back()));
        TextView title = barText("Filter", null);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        title.setGravity(Gravity.CENTER);
        bar.addView(barText("\u2713", v -> save()));
        column.addView(bar);

        preview = new ImageView(requireContext());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout strip = new LinearLayout(requireContext());
        int size = Math.round(72 * density);
        for (int i = 0; i < NAMES.length; i++) {
            final int preset = i;
            LinearLayout item = new LinearLayout(requireContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(Math.round(4 * density), Math.round(8 * density), Math.round(4 * density), Math.round(8 * density));
            ImageView thumbnail = new ImageView(requireContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setColorFilter(new ColorMatrixColorFilter(matrix(preset)));
            thumbnails.add(thumbnail);
            item.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            TextView label = barText(NAMES[i], null);
            label.setTextSize(12);
            item.addView(label);
            item.setOnClickListener(v -> choose(preset));
            strip.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(requireContext());
        scroll.addView(strip);
        column.addView(scroll);

        loading = new AVLoadingIndicatorView(requireContext(), null);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private TextView barText(String text, View.OnClickListener listener) {
        TextView view = new TextView(requireContext());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(18);
        view.setText(text);
        if (listener != null) {
            view.setOnClickListener(v -> {
                if (!loading.isShown()) {
                    listener.onClick(v);
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String path = inputUrl();
        run(() -> decode(path, 1000), bitmap -> {
            preview.setImageBitmap(bitmap);
            for (ImageView thumbnail : thumbnails) {
                thumbnail.setImageBitmap(bitmap);
            }
            choose(selected);
        });
    }

    private void choose(int preset) {
        selected = preset;
        preview.setColorFilter(new ColorMatrixColorFilter(matrix(preset)));
    }

    private void save() {
        String path = inputUrl();
        int preset = selected;
        run(() -> {
            Bitmap source = decode(path, 0);
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix(preset)));
            new Canvas(output).drawBitmap(source, 0, 0, paint);
            source.recycle();
            try (OutputStream out = new FileOutputStream(path)) {
                boolean png = path.toLowerCase().endsWith(".png");
                output.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
            }
            output.recycle();
            return path;
        }, savedPath -> {
            if (onFilterListener != null) {
                onFilterListener.onFilterPhotoCompleted(savedPath);
            }
            back();
        });
    }

    private void back() {
        requireActivity().onBackPressed();
    }

    private static Bitmap decode(String path, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        return bitmap;
    }

    private interface Work<T> {
        T call() throws IOException;
    }

    private interface Done<T> {
        void accept(T value);
    }

    private <T> void run(Work<T> work, Done<T> done) {
        loading.smoothToShow();
        new Thread(() -> {
            T value = null;
            try {
                value = work.call();
            } catch (IOException e) {
                Log.e("FilterFragment", "filter failed", e);
            }
            T result = value;
            mainHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                loading.smoothToHide();
                if (result != null) {
                    done.accept(result);
                }
            });
        }).start();
    }
}
