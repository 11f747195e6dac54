/*
 * Builds each theme preview page in code as a centered TextView that names the theme and uses that
 * theme's text and background colors. The page view itself is the key object, so isViewFromObject
 * is an identity check and destroyItem removes that same view.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.mivazo.photography.photogalleryhd.gallery.R;

/**
 * Previews of the four themes, in the order GallerySettings maps pages to theme names.
 */
public class ThemePagerAdapter extends PagerAdapter {

    /**
     * Index i in all three arrays describes page i, so they must keep the same length and order;
     * the page count comes from NAMES.
     */
    private static final int[] NAMES = {R.string.accessiblity_system, R.string.accessiblity_gallery_theme_light,
            R.string.accessiblity_gallery_theme_dark, R.string.accessiblity_gallery_theme_alt_dark};
    private static final int[] BACKGROUNDS = {R.color.theme_preview_system, R.color.theme_preview_light,
            R.color.theme_preview_dark, R.color.theme_preview_black};
    /**
     * The system and light previews share one text color, and the dark and black previews share
     * the other.
     */
    private static final int[] TEXTS = {R.color.theme_preview_text_light, R.color.theme_preview_text_light,
            R.color.theme_preview_text_dark, R.color.theme_preview_text_dark};

    private final Context context;

    public ThemePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(NAMES[position]);
        page.setTextColor(ContextCompat.getColor(context, TEXTS[position]));
        page.setBackgroundColor(ContextCompat.getColor(context, BACKGROUNDS[position]));
        // The page must be added to the container here, because the pager does not add it itself.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
