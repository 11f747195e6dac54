/*
 * Gives a two-page pager the current-status and saved-status fragments with their titles. It also
 * keeps public references to both once the pager creates or restores them.
 */
package app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivazo.photography.photogalleryhd.gallery.R;

import app.gallery.albums.StatusFragment;
import app.gallery.albums.StatusImagesFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Null until page 0 has been instantiated.
     */
    public StatusFragment statusFragment;
    public StatusImagesFragment statusImagesFragment;

    public StatusPagerAdapter(FragmentManager fm, Context context) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new StatusFragment() : new StatusImagesFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the manager already holds, such as after
        // recreation, so capturing here rather than in getItem keeps the fields pointing at the
        // live instances.
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) {
            statusFragment = (StatusFragment) fragment;
        } else {
            statusImagesFragment = (StatusImagesFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.status_tab_current : R.string.status_tab_saved);
    }
}
