package com.syvivel.cam.scanner.ToolClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.syvivel.cam.scanner.R;

/**
 * The application class. It holds the ad IDs fetched by SplashActivity and the ad objects of the
 * current screen, and offers the ad, rating, sharing and privacy actions the screens call. Ads load
 * only while the ad-free product is not purchased; a container whose ad does not load is hidden.
 */
public class AdmobApplication extends Application {

    private static final String TAG = "AdmobApplication";

    public static AdmobApplication admobApp;
    // True when the ad-ID config selects Google ads; otherwise Facebook ads are used.
    public static boolean Show_G_Ad = false;
    // Where SplashActivity fetches the ad IDs (the ad_id_link setting).
    public static String App_Ad_Id_Link;
    // SKU of the ad-free in-app product.
    public static String Appinapp_product_code = "ad_free";

    // Ad IDs, written by SplashActivity from the ad-ID config.
    public static String adpub_id;
    public static String adapp_id;
    public static String adappopen_id;
    public static String adbanner_id;
    public static String adbanner_rect_id;
    public static String adinterstial_id;
    public static String adnativebanner_id;
    public static String adfbbanner_id;
    public static String adfbinterstial_id;
    public static String adfbnative_id;
    public static String adfbnative_banner_id;
    public static String adfbrectangle_banner_id;

    // Google interstitial loaded by createWallAd; null until one has loaded.
    public com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

    // Ads of the current screen, kept for the Pause/Destroy calls.
    private NativeAd nativeAd;
    private NativeAd nativeAdExit;
    private AdView fbBannerAd;
    private NativeBannerAd fbNativeBannerAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so screens reach the application through this field.
        admobApp = this;
        // Read here because it needs a Context, and the application is created first.
        App_Ad_Id_Link = getString(R.string.ad_id_link);
    }

    /** Hides an ad container. A null container is ignored. */
    public void HideAd(RelativeLayout adContainer) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /** Loads a Google banner into adContainer; the container is hidden if none loads. */
    public void displayBannerLoadedAd(Activity activity, final RelativeLayout adContainer) {
        // Checked on every call, so a purchase made during the session stops the next ad load.
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            return;
        }
        // An earlier banner is taken out, so a screen that resumes again holds one banner.
        for (int i = adContainer.getChildCount() - 1; i >= 0; i--) {
            // Walked from the end, so a removal does not shift the children still to be checked.
            if (adContainer.getChildAt(i) instanceof com.google.android.gms.ads.AdView) {
                adContainer.removeViewAt(i);
            }
        }
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdUnitId(adbanner_id);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Banner: " + loadAdError.getMessage());
                // Only a failure hides the container; a loaded banner simply shows in it.
                HideAd(adContainer);
            }
        });
        adContainer.addView(adView);
        adView.loadAd(ConsentSDK.getAdRequest(activity));
    }

    /** Loads a Facebook banner into bannerLayout; adContainer is hidden if none loads. */
    public void displayFBBannerLoadedAd(Activity activity, RelativeLayout adContainer, LinearLayout bannerLayout) {
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            return;
        }
        // The earlier banner is destroyed first, because fbBannerAd holds one and is about to be
        // replaced.
        FBBannerDestroy();
        fbBannerAd = new AdView(activity, adfbbanner_id);
        // Cleared so the layout holds only the new banner.
        bannerLayout.removeAllViews();
        bannerLayout.addView(fbBannerAd);
        fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(fbAdListener(adContainer, bannerLayout)).build());
    }

    /** Loads a Facebook native banner for nativeAdLayout; adContainer is hidden if none loads. */
    public void displayFBNativeLoadedAd(Activity activity, NativeAdLayout nativeAdLayout, RelativeLayout adContainer) {
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            return;
        }
        // The earlier native banner is destroyed before fbNativeBannerAd is replaced.
        FBNativeDestroy();
        fbNativeBannerAd = new NativeBannerAd(activity, adfbnative_banner_id);
        fbNativeBannerAd.loadAd(fbNativeBannerAd.buildLoadAdConfig().withAdListener(fbAdListener(adContainer, nativeAdLayout)).build());
    }

    /** Shows adView once its Audience Network ad loads; hides adContainer when none loads. */
    private AdListener fbAdListener(final RelativeLayout adContainer, final View adView) {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "FB ad: " + adError.getErrorMessage());
                HideAd(adContainer);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad view is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }

            // Required by AdListener; nothing is done on clicks or impressions.
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    /** Loads a Google native ad into adFrame through adView; adContainer is hidden if none loads. */
    public void displayNativeBannerLoadedAd(Activity activity, FrameLayout adFrame, RelativeLayout adContainer,
                                            NativeAdView adView, ConsentSDK consentSDK) {
        loadNativeAd(activity, adFrame, adContainer, adView, false);
    }

    /** As displayNativeBannerLoadedAd, for the exit dialog. */
    public void displayNativeBannerLoadedAd_Exit(Activity activity, FrameLayout adFrame, RelativeLayout adContainer,
                                                 NativeAdView adView, ConsentSDK consentSDK) {
        loadNativeAd(activity, adFrame, adContainer, adView, true);
    }

    /**
     * forExit picks the field that keeps the ad, so the exit dialog's ad does not replace the
     * screen's. NativeBannerDestroy frees both.
     */
    private void loadNativeAd(Activity activity, final FrameLayout adFrame, final RelativeLayout adContainer,
                              final NativeAdView adView, final boolean forExit) {
        if (MyPurchase.IsPurchase()) {
            HideAd(adContainer);
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, adnativebanner_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd loadedAd) {
                        if (forExit) {
                            nativeAdExit = loadedAd;
                        } else {
                            nativeAd = loadedAd;
                        }
                        // The ad is bound before its view is added, and the frame is cleared so it
                        // holds one ad view.
                        adView.setNativeAd(loadedAd);
                        adFrame.removeAllViews();
                        adFrame.addView(adView);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Native: " + loadAdError.getMessage());
                        HideAd(adContainer);
                    }
                })
                .build();
        adLoader.loadAd(ConsentSDK.getAdRequest(activity));
    }

    /** Loads a Google interstitial into mInterstitialAd (Google ads only, not once purchased). */
    public void createWallAd(Activity activity, ConsentSDK consentSDK) {
        // Facebook interstitials are kept by the screens, which pass them to isFBAdLoaded and
        // FBInterstitialDestroy. Only Google ones load here.
        if (!Show_G_Ad || MyPurchase.IsPurchase()) {
            return;
        }
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adinterstial_id,
                ConsentSDK.getAdRequest(activity), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        // Kept for displayLoadedAd until a later load replaces or clears it.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Interstitial: " + loadAdError.getMessage());
                        // Cleared so isAdLoaded reports false after a failed load.
                        mInterstitialAd = null;
                    }
                });
    }

    public boolean isAdLoaded() {
        // True once a Google interstitial has loaded, until a later load fails.
        return mInterstitialAd != null;
    }

    /** Shows the loaded Google interstitial, if there is one. */
    public void displayLoadedAd(Activity activity) {
        // Does nothing before an interstitial has loaded, so callers need not check isAdLoaded
        // first.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        }
    }

    public boolean isFBAdLoaded(InterstitialAd interstitialAd) {
        // A screen that never created its interstitial gets false.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    public void FBInterstitialDestroy(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            // A null interstitial is ignored.
            interstitialAd.destroy();
        }
    }

    public void FBBannerDestroy() {
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
            // Cleared so a second destroy call does nothing.
            fbBannerAd = null;
        }
    }

    /** Audience Network banners have nothing to pause. */
    public void FBBannerPause() {
    }

    public void FBNativeDestroy() {
        if (fbNativeBannerAd != null) {
            fbNativeBannerAd.destroy();
            fbNativeBannerAd = null;
        }
    }

    /** Audience Network native ads have nothing to pause. */
    public void FBNativePause() {
    }

    /**
     * Frees both the screen's and the exit dialog's native ad. Each field is cleared, so a repeat
     * call does nothing more.
     */
    public void NativeBannerDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdExit != null) {
            nativeAdExit.destroy();
            nativeAdExit = null;
        }
    }

    /** Google native ads have nothing to pause. */
    public void NativeBannerPause() {
    }

    /** Opens the app's store page: the store app if there is one, else the store's web page. */
    public void RateApp(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(packageName))));
        }
    }

    /**
     * Asks for a star rating and reports the answer to the activity, which implements
     * RatingDialogListener.
     */
    public void Rate_App_showDialog(Activity activity) {
        // The cast throws ClassCastException when the activity does not implement
        // RatingDialogListener.
        final RatingDialogListener listener = (RatingDialogListener) activity;
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // Whole stars only, starting at 5, so the int cast in the Rate button loses nothing.
        ratingBar.setStepSize(1f);
        ratingBar.setRating(5f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please rate it.")
                .setView(layout)
                .setPositiveButton("Rate", (dialog, which) ->
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(), ""))
                .setNegativeButton("No, thanks", (dialog, which) -> listener.onNegativeButtonClicked())
                .setNeutralButton("Later", (dialog, which) -> listener.onNeutralButtonClicked())
                .show();
    }

    /** Shares the app's store link through a chooser. */
    public void ShareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, storeLink(activity.getPackageName()));
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    /** Opens the privacy policy (the privacy_policy_link setting). */
    public void PrivacyApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_link))));
    }

    /** True once the ad-free product is purchased. */
    public boolean ProVersion() {
        // The same check the ad loaders make, so a pro user also gets no ads.
        return MyPurchase.IsPurchase();
    }

    /**
     * RateApp and ShareApp both use this, so they share one store address.
     */
    private static String storeLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
