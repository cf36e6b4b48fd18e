/*
 * Runs the app-information screen, whose cards open rating, sharing, privacy, a consent update and
 * an ad-removal purchase, while it also loads and tears down ads and handles billing. Most work is
 * handed to the shared AdmobApplication.admobApp, which onResume reassigns from getApplication
 * before use. Show_G_Ad chooses the ad path: the Google path first runs ConsentSDK.checkConsent
 * and then loads a native banner and an interstitial, while the other path loads Facebook ads.
 * Leaving the screen goes through onBackPressed, which may show an interstitial before finish. A
 * successful or already-owned purchase hides the ad-free card.
 */
package com.syvivel.cam.scanner.HB_utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the billing purchase listener and the rating-dialog listener, so purchase
 * results and rating clicks come back to the methods below.
 */
public class AppInformation extends AppCompatActivity implements PurchasesUpdatedListener, RatingDialogListener {

    /**
     * Built in onCreate and later used by InAppDialog and onPurchasesUpdated, so it is only usable
     * after onCreate has run.
     */
    private BillingClient mBillingClient;
    /**
     * Stays null until loadFBInterstitial creates it on the Facebook ad path, and it is replaced
     * on every resume that takes that path.
     */
    InterstitialAd facebookInterstitial;

    /**
     * Passing 0 and 0 to overridePendingTransition removes the exit animation, so the screen
     * closes at once, including right after an interstitial is dismissed.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Only the ad-free card is hidden, because once the app is bought the purchase offer has
     * nothing left to sell.
     */
    private void HideViews() {
        findViewById(R.id.cv_ad_free).setVisibility(View.GONE);
    }

    /**
     * Any positive rating leads to the store rating flow, and the rate and comment values are not
     * read.
     */
    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        AdmobApplication.admobApp.RateApp(this);
    }

    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }

    /**
     * Only runs when the device is online and Google ads are selected. Otherwise tapping the
     * consent card does nothing.
     */
    private void UpdateGDPR() {
        if (InternetConnection.isOnline(AppInformation.this)) {
            if (AdmobApplication.Show_G_Ad) {
                ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                consentSDK.requestConsent(new ConsentSDK.ConsentStatusCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown, int consentStatus) {
                        // Any status other than 1, 0 or -1 leaves msg empty, so an empty string is
                        // logged.
                        String msg = "";
                        switch (consentStatus) {
                            case 1:
                                msg = "Personalized";
                                break;
                            case 0:
                                msg = "Non-Personalize";
                                break;
                            case -1:
                                msg = "Error accrued";
                                break;
                        }

                        Log.v("choice", msg);
                        // A fresh ConsentSDK instance is built here for the consent check. The ads
                        // are then loaded whatever isConsentChecked reports, with that instance
                        // passed on.
                        ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(AppInformation.this);
                        consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                            @Override
                            public void onResult(boolean isConsentChecked) {
                                loadNativeBanner(consentSDK);
                                loadInterstitial(consentSDK);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Inflates the unified native template with no parent and gives it, together with both banner
     * containers, to the application object for display. Any exception is printed and ignored, so
     * a failed ad never stops the screen.
     */
    private void loadNativeBanner(ConsentSDK consentSDK) {
        try {

            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view), adView, consentSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interstitial that onBackPressed later checks with isAdLoaded is created through the
     * application object.
     */
    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(this, consentSDK);
    }

    /**
     * Every path closes the screen through BackScreen, after the interstitial where one is shown.
     */
    @Override
    public void onBackPressed() {
        // Show_G_Ad picks the ad network the same way onResume does, so the back path checks
        // whichever interstitial was loaded there.
        if (AdmobApplication.Show_G_Ad) {

            // The callback must be set before displayLoadedAd, or the dismissal and failure events
            // could not close the screen.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                AdmobApplication.admobApp.mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.

                                BackScreen();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.

                                BackScreen();
                            }
                        });
                AdmobApplication.admobApp.displayLoadedAd(this);
            } else {
                BackScreen();
            }
        } else {
            // On the Facebook path the screen is not closed here. The interstitial listener built
            // in loadFBInterstitial calls BackScreen when the ad is dismissed.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(facebookInterstitial)) {
                facebookInterstitial.show();
            } else {
                BackScreen();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);

        // enablePendingPurchases is set and this activity is the listener, so every result of
        // launchBillingFlow arrives in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Both connection callbacks are empty, so nothing waits for setup or retries after a
        // disconnect.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


        // ConsentSDK decides whether the consent card is shown, and it is shown only for users
        // inside the EEA.
        if (ConsentSDK.isUserLocationWithinEea(this)) {
            findViewById(R.id.cv_consent_free).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cv_consent_free).setVisibility(View.GONE);
        }


        findViewById(R.id.cv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdmobApplication.admobApp.Rate_App_showDialog(AppInformation.this);
            }
        });
        findViewById(R.id.cv_share_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdmobApplication.admobApp.ShareApp(AppInformation.this);
            }
        });
        findViewById(R.id.cv_ad_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InAppDialog(AppInformation.this);
            }
        });
        findViewById(R.id.cv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdmobApplication.admobApp.PrivacyApp(AppInformation.this);
            }
        });
        findViewById(R.id.cv_consent_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateGDPR();
            }
        });


        try {
            // This check also runs in onPurchasesUpdated and, through ProVersion, in onResume. The
            // card is therefore hidden both for an earlier purchase and for one made while the
            // screen is open.
            if (MyPurchase.IsPurchase()) {
                HideViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The shared reference is refreshed before any ad call, and the later ProVersion check
            // also depends on it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(AppInformation.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentChecked) {
                            try {
                                // The Google path hides the Facebook banner view, and the Facebook
                                // path below hides the Google banner view. Only one network's
                                // banner is ever visible.
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadNativeBanner(consentSDK);
                                loadInterstitial(consentSDK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                    loadFBInterstitial();
                }
            } else {
                // With no connection, both banner views are hidden and no ad is requested.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This runs in its own try block, so an exception in the ad code above still lets the
        // ad-free card be hidden for a pro user.
        try {
            if (AdmobApplication.admobApp.ProVersion()) {
                HideViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pauses are wrapped one by one, so a failure in the Google native pause does not skip
        // the Facebook native pause.
        try {
            AdmobApplication.admobApp.NativeBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativePause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The Facebook interstitial is destroyed in the same try block as the Facebook native,
            // so an exception from FBNativeDestroy skips it.
            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(facebookInterstitial);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes through onBackPressed, so it takes the same interstitial
        // path as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Each purchase in the list is handled by MyPurchase, and the card is hidden as soon as
        // IsPurchase reports true. For example, with a list of two purchases, the check runs
        // twice.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                MyPurchase.handlePurchase(mBillingClient, purchase);

                try {
                    if (MyPurchase.IsPurchase()) {
                        HideViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            try {
                MyPurchase.SetPro(true);
                if (MyPurchase.IsPurchase()) {
                    HideViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void InAppDialog(final Context mcontext) {
        // The dialog takes the given context rather than the activity, but the purchase flow it
        // starts is still launched on AppInformation.this.
        final Dialog dialog = new Dialog(mcontext, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inapp_dialog);

        Button btn_yes = dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txtheader = dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txtmessage = dialog.findViewById(R.id.dialog_conform_txt_message);

        txtheader.setText("Confirm Your In-App Purchase");
        txtmessage.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("BUY");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    List<String> skuList = new ArrayList<>();
                    // Only the single product code from AdmobApplication is queried, as a one-time
                    // in-app item.
                    skuList.add(AdmobApplication.Appinapp_product_code);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    // The query is asynchronous, so the dialog is dismissed below before any
                    // product details come back. The billing flow opens on its own once the
                    // response arrives.
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (skuDetailsList == null) {
                                        // A null list means the query gave no details, so no
                                        // billing flow is started.
                                        return;
                                    }

                                    for (SkuDetails skuDetails : skuDetailsList) {

                                        String sku = skuDetails.getSku();
                                        // The SKU is matched again against the product code, and
                                        // only a match is passed to launchBillingFlow. Its outcome
                                        // is delivered to onPurchasesUpdated.
                                        if (AdmobApplication.Appinapp_product_code.equals(sku)) {
                                            BillingFlowParams skudais = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            mBillingClient.launchBillingFlow(AppInformation.this, skudais).getResponseCode();
                                        }
                                    }

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void loadFBNative() {
        // The Facebook native ad is shown through the application object, using the native
        // container and the Facebook banner view that the Google path hides.
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this, findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
    }

    private void loadFBInterstitial() {
        // A new interstitial is created on every resume, so the previous one is destroyed first.
        AdmobApplication.admobApp.FBInterstitialDestroy(facebookInterstitial);
        facebookInterstitial = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            // Dismissing the Facebook interstitial that onBackPressed showed is what closes the
            // screen.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        try {
            // The ad is loaded only for users who have not bought the app, so isFBAdLoaded in
            // onBackPressed leads straight to BackScreen for them.
            if (!MyPurchase.IsPurchase()) {
                facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            }
        } catch (Exception e) {
        }
    }
}
