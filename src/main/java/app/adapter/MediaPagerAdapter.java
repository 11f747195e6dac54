/*
 * Supplies the main screen's pager with two fragments and their titles, and builds a custom tab
 * view that holds the same title text.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.GalleryMainActivity;
import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.fragments.DrawerFragment;

import app.gallery.albums.AlbumsFragment;
import app.gallery.albums.ImagesFragment;

/**
 * The main screen's two tabs: all media (page 0) and albums (page 1).
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    private final GalleryMainActivity activity;
    private final DrawerFragment drawerFragment;

    public MediaPagerAdapter(FragmentManager fm, DrawerFragment drawerFragment, GalleryMainActivity activity) {
        // With this behavior only the visible page's fragment is moved to the resumed state; the
        // other stays started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.drawerFragment = drawerFragment;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager holds no fragment for the position
        // yet, so it does not create a new instance on every swipe. Any position other than 0
        // yields the albums page.
        return position == 0 ? new ImagesFragment() : new AlbumsFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.tab_media_all : R.string.tab_albums);
    }

    public View getTabView(int position) {
        // Inflated with no parent, so layout attributes on the layout's root are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_tab_view, null);
        TextView title = view.findViewById(R.id.tab_title);
        title.setText(getPageTitle(position));
        return view;
    }
}
