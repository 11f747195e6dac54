/*
 * Pages through media items full screen in a ViewPager, one zoomable image per page.
 * instantiateItem builds a PageHolder and records it in holders by position. It then has Glide
 * load the file into a target owned by that holder, at a size chosen from the screen dimensions
 * and the EXIF rotation. destroyItem clears that target and drops the holder and its view. Tapping
 * a page image opens a video in an external player, or calls the fallback listener for other
 * files. setItems must be called before the pager first asks for the count.
 */
package app.adapter;

import app.media.CommonPagerPreview;
import app.model.MediaItem;
import app.util.MediaLoader;
import app.view.ViewInflater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.alexvasilkov.gestures.views.GestureImageView;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    public interface FallbackListener {
        void onFallback();
    }

    private final Context context;
    private FallbackListener fallbackListener;
    /**
     * Live pages keyed by position, so destroyItem can reach the Glide target of the page it
     * removes.
     */
    private final SparseArray holders = new SparseArray();
    private List items;
    private final ViewPager pager;

    public PhotoPagerAdapter(ViewPager pager, Context context) {
        super();
        this.pager = pager;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // A missing holder throws, and the exception is only printed. Removal below still
            // runs. The image is loaded into the holder's own target, so that request is cleared.
            Glide.with(context).clear(((PageHolder) holders.get(position)).target);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when clearing failed, so the holder map and the container stay in step with
        // the pager.
        holders.remove(position);
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount() {
        // Reads the list directly, so the count always reflects whatever list setItems last
        // stored.
        return items.size();
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so a list passed to setItems is shown after that call.
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PageHolder holder = new PageHolder(container);
        MediaItem item = (MediaItem) items.get(position);

        try {
            // The listener sits on the image, so a tap on the page image sends this page's item to
            // playVideo.
            holder.imageView.setOnClickListener((view)-> onVideoClicked(item, view));
        } catch (Exception e) {
        }

        holders.put(position, holder);

        if (!holder.loading) {
            holder.loading = true;
        }

        try {
            // A zero screen size becomes Integer.MIN_VALUE, which is Glide's Target.SIZE_ORIGINAL,
            // so that side loads at the image's own size.
            int screenWidth = CommonPagerPreview.screenWidth == 0 ? Integer.MIN_VALUE : CommonPagerPreview.screenWidth;
            int screenHeight = CommonPagerPreview.screenHeight == 0 ? Integer.MIN_VALUE : CommonPagerPreview.screenHeight;
            int width = screenWidth;
            int height = Integer.MIN_VALUE;


            // A sideways (90° or 270°) EXIF rotation switches dimensions: width takes the screen
            // height and height stays MIN_VALUE. On a 1080×2340 screen that gives
            // (2340, MIN_VALUE), otherwise (1080, 2340).
            if(getExifRotation(item.getPath()) % 180 == 90) {
                width = screenHeight;
            } else {
                height = screenHeight;
            }

            // override bounds the decoded size. ARGB_8888 asks for full colour depth instead of a
            // lower-memory format.
            Glide.with(context)
                .load(item.getPath())

                .override(width, height)

                .format(DecodeFormat.PREFER_ARGB_8888)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false lets Glide go on and deliver the result or the failure
                        // to the target below.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return showResource((Drawable)resource, model, target, dataSource, isFirstResource);
                    }


                    public boolean showResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                }).into(holder.target = new CustomTarget() {
                    // The target is stored in holder.target as it is created, so destroyItem
                    // clears this exact request. This method shows the image and hides the
                    // progress indicator.
                    public void applyDrawable(Drawable drawable, Transition animation) {

                        holder.imageView.setImageDrawable(drawable);
                        holder.progressBar.animate().cancel();
                        holder.progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        // On failure no image is set and the progress indicator stays visible.
                        super.onLoadFailed(placeholder);
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition animation) {
                        applyDrawable((Drawable)resource, animation);
                    }

                });

            // The play icon marks video pages, and image pages hide it.
            if(MediaLoader.isVideoFile(item.getPath())) {
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }

            if (holder.loading) {
                holder.loading = false;
            }

        } catch (Exception e) {
            Log.e("PhotoPagerAdapter", "instantiateItem: imageload");
            e.printStackTrace();
        }

        // The root view is both added to the container and returned as the page key that
        // isViewFromObject compares against.
        container.addView(holder.root, null);
        return holder.root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean flag = false;
        try {
            // Compares by identity with the returned root. A key of another type fails the cast
            // and yields false.
            if(view == (FrameLayout) object) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    private void onVideoClicked(MediaItem item, View view) {
        playVideo(item);
    }


    private void playVideo(MediaItem currentItem) {
        try {
            // Only non-video items reach the fallback listener. An exception while building or
            // sending the intent, other than a missing player, ends the call without playback.
            if(MediaLoader.isVideoFile(currentItem.getPath())) {
                File file = new File(currentItem.getPath());
                // On API 24 and higher, a FileProvider content URI under the authority packageName
                // + ".provider" is used, because from that level file URIs passed to other apps
                // are rejected for apps targeting it. Older versions pass the file URI directly.
                Uri uri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                        // use FileProvider when SDK >= 24
                        FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file) :
                        Uri.fromFile(file);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*");

                intent.putExtra("mimeType", currentItem.getMimeType());

                // The grant flags let the receiving player open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "There are no applications found to play video.", Toast.LENGTH_SHORT).show();
                }
            } else {
                if(fallbackListener != null) fallbackListener.onFallback();
            }
        } catch (Exception e) {
        }



    }

    public int getExifRotation(String path) {
        int orientation = 0;
        try {
            File file = new File(path);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing tag defaults to ORIENTATION_NORMAL.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Maps the four rotation codes to degrees. Mirrored or transposed codes, and any read
            // failure, leave 0. Example: ORIENTATION_ROTATE_270 gives 270, and 270 % 180 is 90, so
            // instantiateItem treats the image as sideways.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;

            }
            Log.i("RotateImage", "Exif orientation: " + exifOrientation);
            Log.i("RotateImage", "Rotate value: " + orientation);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }


    public void setFallbackListener(FallbackListener listener) {
        this.fallbackListener = listener;
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * One page's views plus the Glide target loading into them. A new holder is made in each
     * instantiateItem call and removed from holders in destroyItem.
     */
    public class PageHolder {
        boolean loading;
        View root;
        final GestureImageView imageView;
        final View progressBar;
        ImageView playButton;
        CustomTarget target;

        PageHolder(ViewGroup container) {

            root = ViewInflater.inflate(container, R.layout.page_gesture_image);
            imageView = (GestureImageView)root.findViewById(R.id.page_gesture_image);
            // Exit gestures are turned off, so drags on the zoomable image are not treated as an
            // exit gesture.
            imageView.getController().getSettings().setExitEnabled(false);
            progressBar = root.findViewById(R.id.image_progress);
            playButton = (ImageView) root.findViewById(R.id.icon);
        }
    }
}
