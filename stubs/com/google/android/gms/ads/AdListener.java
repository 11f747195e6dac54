// Stand-in for Google Mobile Ads (AdMob) AdListener: banner load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
