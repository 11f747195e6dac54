// Stand-in for Google Mobile Ads (AdMob) MobileAds: there is no ad SDK to start in this build.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
