/*
 * Shows a list of ads, each bound from a CustomAd entry. The name goes into a text view, Glide
 * loads the icon string into an image view, and a tap fires an ACTION_VIEW intent for the ad's
 * url. The caller's list is kept by reference, so changes to it appear once the adapter is
 * notified.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivazo.photography.photogalleryhd.gallery.R;

import java.util.ArrayList;

/**
 * Grid of stored ads: icon and name; a tap opens the ad's link.
 */
public class CustomAdsAdapter extends RecyclerView.Adapter<CustomAdsAdapter.AdHolder> {

    /**
     * Plain holder of one ad's display name, icon location and link; every field is public and may
     * be null.
     */
    public static class CustomAd {
        public String name;
        public String icon;
        public String url;
    }

    private final Context context;
    private final ArrayList ads;

    public CustomAdsAdapter(Context context, ArrayList ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public AdHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdHolder(LayoutInflater.from(context).inflate(R.layout.item_custom_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(AdHolder holder, int position) {
        // The list is raw, so each element must be a CustomAd or this cast throws.
        CustomAd ad = (CustomAd) ads.get(position);
        holder.name.setText(ad.name);
        Glide.with(context).load(ad.icon).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from parsing or launching, such as no app handling the url, is
                // printed and the tap then does nothing.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AdHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ad_icon);
            name = itemView.findViewById(R.id.ad_name);
        }
    }
}
