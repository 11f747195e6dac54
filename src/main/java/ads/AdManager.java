/*
 * Coordinates banner and interstitial ads from the Google Mobile Ads and IronSource SDKs through
 * one lazily created shared instance, and skips all ad work once AppController reports an in-app
 * purchase. Banners start from showBannerContainer, which resets bannerIndex and walks
 * bannerSequence: when a load fails, its container and shimmer placeholder are hidden and the next
 * type is tried, if there is one. Interstitials start from showInterstitial, which walks
 * interstitialSequence the same way using interstitialIndex. Either SDK stamps the static
 * lastShownTime when its interstitial closes, and every show path compares it with intervalMillis
 * to throttle ads. init initializes the Mobile Ads SDK and requests a first interstitial.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.mivazo.photography.photogalleryhd.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

public class AdManager {
    /**
     * Null until getInstance creates the shared object, then holds that object.
     */
    public static AdManager instance;

    /**
     * The loaded AdMob interstitial waiting to be shown, or null when none is ready; the load and
     * full-screen callbacks set and clear it, and isInterstitialLoaded tests it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Minimum gap between interstitials: 3 * 60000 = 180000 ms, three minutes. A show is allowed
     * only once lastShownTime + intervalMillis is earlier than the current time, so with
     * lastShownTime at 0 the first check passes at once.
     */
    public static long intervalMillis = 3 * 60000L;
    public static long lastShownTime = 0;
    /**
     * Type codes that showBanner and showInterstitialOfType compare against: banners use 0 and 2,
     * interstitials use 101 and 103.
     */
    private int admobBannerType = 0;
    public int ironSourceBannerType = 2;
    private int admobInterstitialType = 101;
    public int ironSourceInterstitialType = 103;
    int interstitialIndex = 0;
    /**
     * Initializers run in declaration order, so this array is built after admobInterstitialType is
     * set and holds {101}. interstitialIndex points at the entry being tried; with this single
     * entry the fallback test interstitialIndex + 1 < length is 0 + 1 < 1, which is false, so no
     * second type is tried.
     */
    int[] interstitialSequence = {admobInterstitialType};
    int bannerIndex = 0;
    /**
     * Likewise holds {0}, AdMob only; bannerIndex tracks how far the banner fallback chain has
     * advanced.
     */
    int[] bannerSequence = {admobBannerType};
    /**
     * The IronSource banner most recently created by loadIronSourceBanner; each call replaces it.
     */
    public IronSourceBannerLayout bannerLayout;


    private AdManager() {
        interstitialAd = null;
    }

    /**
     * Computes an anchored adaptive size for the full screen width in dp: widthPixels divided by
     * density, truncated by the cast. For example, 1080 px at density 2.75 gives 392.7, which
     * becomes 392.
     */
    private AdSize getAdaptiveBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Requests an AdMob interstitial only when no purchase was made and no ad is held. The result
     * arrives asynchronously, so interstitialAd stays null until onAdLoaded runs.
     */
    private void loadInterstitialAd(Context context) {
        if (!AppController.isInAppPurchased()) {
            if (interstitialAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, context.getString(R.string.Gogoole_Interstitital_key), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // Stores the ad and attaches the full-screen callback that clears it again
                        // once it is used.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                // Dismissal is the moment the throttle counts from, so
                                // lastShownTime is stamped here, and the next ad is requested at
                                // once so one can be ready for the next show.
                                interstitialAd = null;
                                lastShownTime = System.currentTimeMillis();
                                loadInterstitialAd(context);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.1");
                                // No reload is requested here; the next AdMob attempt in
                                // showInterstitialOfType that finds no ad starts one.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        Log.i("Ads", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("TAG", "The ad failed to show.2");
                        Log.i("Ads", loadAdError.getMessage());
                        // Nothing is retried after a load failure; a later show attempt that finds
                        // no ad requests the next load.
                        interstitialAd = null;
                    }
                });
            }
        }
    }

    /**
     * Shows the shimmer placeholder and starts loading one banner of the given type. When isBottom
     * is true every view is looked up inside adView, otherwise inside the activity, and the
     * placeholder and containers found are passed on so the load callbacks can hide or reveal
     * them.
     */
    public void showBanner(Activity activity, int bannerType, boolean isBottom, View adView) {
        final ShimmerFrameLayout containerShimmer;
        if (isBottom) {
            containerShimmer = adView.findViewById(R.id.shimmer_view_container);
        } else if (activity != null) {
            containerShimmer = activity.findViewById(R.id.shimmer_view_container);
        } else {
            containerShimmer = null;
        }
        if (containerShimmer != null) {
            containerShimmer.setVisibility(View.VISIBLE);
            containerShimmer.startShimmer();
        }
        // A type matching neither code, or a missing container, loads nothing and leaves the
        // shimmer running.
        if (bannerType == admobBannerType) {
            LinearLayout adMobContainer;
            if (isBottom) {
                adMobContainer = adView.findViewById(R.id.admobBannerContainer);
            } else {
                adMobContainer = activity.findViewById(R.id.admobBannerContainer);
            }
            if (adMobContainer != null) {
                loadAdmobBanner(activity, adMobContainer, containerShimmer, isBottom, adView);
            }
        }
        if (bannerType == ironSourceBannerType) {
            LinearLayout ironSourceBannerContainer = null;
            // The IronSource container lookup is wrapped so that an exception is logged and the
            // banner is skipped instead of the exception propagating.
            try {
                if (isBottom) {
                    ironSourceBannerContainer = adView.findViewById(R.id.ironSourceContainer);
                } else {
                    ironSourceBannerContainer = activity.findViewById(R.id.ironSourceContainer);
                }
            } catch (Exception ex) {
                Log.d("TAG", "BannerLoad: " + ex.getMessage());
                ex.printStackTrace();
            }
            if (ironSourceBannerContainer != null) {
                loadIronSourceBanner(activity, ironSourceBannerContainer, containerShimmer, isBottom, adView);
            }
        }
    }

    /**
     * Entry point for banners: shows or hides bottomAdContainer depending on purchase state and,
     * when ads apply, starts the fallback chain with the first banner type. A missing container is
     * tolerated, and the banner is still requested.
     */
    public void showBannerContainer(Activity activity, boolean isBottom, View adView) {
        RelativeLayout adContainer = null;
        if (isBottom) {
            adContainer = adView.findViewById(R.id.bottomAdContainer);
        } else if (activity != null) {
            adContainer = activity.findViewById(R.id.bottomAdContainer);
        }
        if (!AppController.isInAppPurchased()) {
            if (adContainer != null) adContainer.setVisibility(View.VISIBLE);
            // Resetting here lets each call start from the first type even after an earlier chain
            // advanced the index.
            bannerIndex = 0;
            showBanner(activity, bannerSequence[0], isBottom, adView);
        } else {
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only while a loaded AdMob interstitial is held; it turns false as soon as that ad is
     * shown.
     */
    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    /**
     * Preloads an AdMob interstitial right after SDK initialization so one may be ready by the
     * first show call.
     */
    public void init(Context context) {
        MobileAds.initialize(context);
        loadInterstitialAd(context);
        IronSource.setConsent(true);
    }


    /**
     * Builds an AdView inside the given container at the adaptive size, setting the unit id and
     * size before loadAd as the Mobile Ads SDK requires. Any exception while building is printed,
     * and the shimmer is left as it was.
     */
    public void loadAdmobBanner(Activity activity, LinearLayout adMobContainer, ShimmerFrameLayout containerShimmer, boolean isBottom, View adView) {
        try {
            AdView bannerAdView = new AdView(activity);
            bannerAdView.setAdUnitId(activity.getString(R.string.Goog_Banner_key));
            adMobContainer.addView(bannerAdView);
            AdSize adaptiveSize = getAdaptiveBannerSize(activity);
            bannerAdView.setAdSize(adaptiveSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adMobContainer.setVisibility(View.GONE);
                    if (containerShimmer != null) {
                        containerShimmer.stopShimmer();
                        containerShimmer.setVisibility(View.GONE);
                    }
                    // Falls back to the next type in bannerSequence if there is one; with the
                    // sequence as initialized, 0 + 1 < 1 is false, so the chain ends here with the
                    // banner hidden.
                    if (bannerIndex + 1 < bannerSequence.length) {
                        bannerIndex++;
                        showBanner(activity, bannerSequence[bannerIndex], isBottom, adView);
                    }
                    Log.d("TAG", "onAdFailedToLoad: Admob " + bannerSequence.length + " == " + bannerIndex);

                }

                @Override
                public void onAdLoaded() {
                    if (containerShimmer != null) {
                        containerShimmer.stopShimmer();
                        containerShimmer.setVisibility(View.GONE);
                    }
                    adMobContainer.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the single global IronSource interstitial listener and requests an interstitial
     * unless a purchase was made. Exceptions are swallowed without logging.
     */
    public void loadIronSourceInterstitial(Activity activity) {
        try {
            if (!AppController.isInAppPurchased()) {
                IronSource.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onInterstitialAdReady() {
                    }

                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                        Log.d("TAG", "onInterstitialAdLoadFailed: " + ironSourceError.getErrorCode() + " - " + ironSourceError.getErrorMessage());
                    }

                    @Override
                    public void onInterstitialAdOpened() {
                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        // Closing an IronSource interstitial stamps the shared throttle time just
                        // as an AdMob dismissal does, then requests the next ad.
                        lastShownTime = System.currentTimeMillis();
                        IronSource.loadInterstitial();
                    }

                    @Override
                    public void onInterstitialAdShowSucceeded() {
                    }

                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    }

                    @Override
                    public void onInterstitialAdClicked() {
                    }
                });
                IronSource.loadInterstitial();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a standard-size IronSource banner, inserts it at the top of the container at full
     * width and starts loading it. The listener wraps its view changes in runOnUiThread, so they
     * run on the main thread whichever thread delivers the callback.
     */
    public void loadIronSourceBanner(Activity activity, LinearLayout ironSourceContainer, ShimmerFrameLayout containerShimmer, boolean isBottom, View adView) {
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ironSourceContainer.addView(bannerLayout, 0, layoutParams);
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (containerShimmer != null) {
                            containerShimmer.stopShimmer();
                            containerShimmer.setVisibility(View.GONE);
                        }
                        ironSourceContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ironSourceContainer.setVisibility(View.GONE);
                        if (containerShimmer != null) {
                            containerShimmer.stopShimmer();
                            containerShimmer.setVisibility(View.GONE);
                        }
                        // Same fallback as the AdMob path: advance bannerIndex and try the next
                        // type if the sequence has one.
                        if (bannerIndex + 1 < bannerSequence.length) {
                            bannerIndex++;
                            showBanner(activity, bannerSequence[bannerIndex], isBottom, adView);
                        }
                        Log.d("TAG", "onAdFailedToLoad: IronSource " + bannerSequence.length + " == " + bannerIndex);
                    }
                });
            }

            @Override
            public void onBannerAdClicked() {
            }

            @Override
            public void onBannerAdScreenPresented() {
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d("TAG", "onBannerAd: ScreenDismissed: ");
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d("TAG", "onBannerAd: LeftApplication: ");
            }
        });
        IronSource.loadBanner(bannerLayout);
    }

    /**
     * Public entry point for interstitials: when ads apply and the interval has passed, restarts
     * the chain at the first entry of interstitialSequence. Example: with lastShownTime at
     * 1,000,000 and now at 1,150,000, the test 1,180,000 < 1,150,000 is false, so nothing is
     * shown.
     */
    public void showInterstitial(Activity activity) {
        if (!AppController.isInAppPurchased() && lastShownTime + intervalMillis < System.currentTimeMillis()) {
            interstitialIndex = 0;
            showInterstitialOfType(activity, interstitialSequence[0]);
        }
    }

    /**
     * Shows the IronSource interstitial if one is ready; otherwise requests one and moves on to
     * the next type in the sequence. The listener registered by loadIronSourceInterstitial stamps
     * lastShownTime when the ad closes.
     */
    public void showIronSourceInterstitial(Activity activity) {
        try {
            if (!AppController.isInAppPurchased() && lastShownTime + intervalMillis < System.currentTimeMillis()) {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    loadIronSourceInterstitial(activity);
                    if (interstitialIndex + 1 < interstitialSequence.length) {
                        interstitialIndex++;
                        showInterstitialOfType(activity, interstitialSequence[interstitialIndex]);
                    }
                    Log.d("TAG", "onAdFailedToLoadIntestitial: IronSource " + interstitialSequence.length + " == " + interstitialIndex);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows one interstitial of the given type. It repeats the purchase and interval checks
     * because, being public, it can be called directly. Each type code is tested separately, and
     * an unknown code does nothing.
     */
    public void showInterstitialOfType(Activity activity, int type) {
        if (!AppController.isInAppPurchased() && lastShownTime + intervalMillis < System.currentTimeMillis()) {
            if (type == admobInterstitialType) {
                if (isInterstitialLoaded()) {
                    interstitialAd.show(activity);
                } else {
                    // With no ad loaded, a load is requested for a later call and this call moves
                    // to the next type by recursing with the advanced index; nothing is shown now.
                    loadInterstitialAd(activity);
                    if (interstitialIndex + 1 < interstitialSequence.length) {
                        interstitialIndex++;
                        showInterstitialOfType(activity, interstitialSequence[interstitialIndex]);
                    }
                    Log.d("TAG", "onAdFailedToLoad: AdmobInterstitial " + interstitialSequence.length + " == " + interstitialIndex);
                }
            }
            if (type == ironSourceInterstitialType) {
                showIronSourceInterstitial(activity);
            }
        }
    }
}
