/*
 * Lists the entries of the app's main document directory as a three-column grid and drives the ad
 * lifecycle around that screen. Each onResume rebuilds the list through getData and then, if
 * online, loads ads. If Show_G_Ad is set, it checks consent first and then loads a native banner
 * and an interstitial. Otherwise it loads the Facebook native ad and interstitial. Back presses
 * show a loaded interstitial first and leave through BackScreen once it closes or fails. The
 * static AdmobApplication.admobApp, assigned in onResume, is the shared state that the back press,
 * pause and destroy handlers all go through.
 */
package com.syvivel.cam.scanner.HB_Presenters.Folders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.cam.scanner.HB_Adapter.MyListAdapter;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderActivity extends AppCompatActivity {
    private Dialog localDialog;
    ImageView backButton;

    /**
     * Rebuilt on every getData call. It holds the names of every entry directly under currentDir,
     * files as well as directories, minus the temp docs directory's name.
     */
    ArrayList<String> folderNames;
    boolean sdCardMounted;
    File currentDir;
    String[] fileNames;
    RecyclerView folderRecycler;
    LinearLayout noFavLayout;
    /**
     * Replaced on each onResume that takes the Facebook path. It is read by onBackPressed and
     * released in onDestroy.
     */
    InterstitialAd fbInterstitialAd;



    /**
     * Every exit from this screen ends here, and overridePendingTransition(0, 0) drops the closing
     * animation.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Makes the empty placeholder visible; getData hides it again when a reload finds folders.
     */
    public void SetTEXTNOFAV() {
        noFavLayout.setVisibility(View.VISIBLE);
    }

    private void getData() {
        sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage this falls back to an app-private directory named like
        // the external one.
        currentDir = sdCardMounted ? Constants.BaseDir.Main_DIR : getDir(Constants.BaseDir.Main_DIR.getName(), Context.MODE_PRIVATE);
        folderNames = new ArrayList<>();
        // When currentDir is missing or is not a directory, folderNames stays empty and the
        // placeholder is shown.
        if (currentDir.isDirectory()) {
            fileNames = currentDir.list();
            List<String> folder_names = null;
            // File.list() returns null on an I/O error, which leaves folderNames empty as well.
            if (fileNames != null) {
                folder_names = Arrays.asList(fileNames);
            }

            if (folder_names != null) {
                for (int fCount = 0; fCount < folder_names.size(); fCount++) {
                    // Any entry whose name contains "TempDOCS" triggers deletion of the temp
                    // directory; its name is taken out of the list below, since the array was read
                    // before the delete.
                    if (folder_names.get(fCount).contains("TempDOCS")) {
                        UTIL_FILE.deleteDirectory(Constants.BaseDir.TEMPDOCSFile);
                    }
                }
                // Arrays.asList gives a fixed-size view, so the names are copied into the
                // ArrayList before the remove call below takes one out.
                folderNames.addAll(folder_names);
                // remove(Object) drops the first string equal to the temp directory's name. Entry
                // names within one directory are unique, so at most one entry goes.
                folderNames.remove(Constants.BaseDir.TEMPDOCSFile.getName());
            }
        }
        if (folderNames.size() == 0) {
            SetTEXTNOFAV();
        } else {
            noFavLayout.setVisibility(View.GONE);
        }

        // The adapter and layout manager are rebuilt on every call, because getData runs in each
        // onResume. This lets the grid reflect entries changed while the screen was away. For
        // example, seven entries in three columns make rows of 3, 3 and 1.
        folderRecycler = findViewById(R.id.recyclerView);
        MyListAdapter folderAdapter = new MyListAdapter(FolderActivity.this, folderNames);
        folderRecycler.setHasFixedSize(true);
        folderRecycler.setLayoutManager(new GridLayoutManager(FolderActivity.this, 3));
        folderRecycler.setAdapter(folderAdapter);
    }

    private void loadFBInterstitial() {
        // Releases the instance left by the previous onResume before the field is replaced with a
        // fresh one.
        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        fbInterstitialAd = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);

// Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        try {
            // No ad is requested for purchasers. The object still exists, so onBackPressed checks
            // it through isFBAdLoaded rather than testing for null.
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(
                        fbInterstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
            }
        } catch (Exception ignored) {


        }

    }
    private void loadFBNative(){

            // Both views are looked up in the folderactivity layout and passed straight through. A
            // missing id would pass null.
            AdmobApplication.admobApp.displayFBNativeLoadedAd(FolderActivity.this, findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));


    }

    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(FolderActivity.this,consentSDK);

    }

    private void loadNativeBanner(ConsentSDK consentSDK) {
        try {
            // The root of native_ad_unified has to be a NativeAdView. Otherwise the cast throws
            // and the catch below only prints the trace.
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(FolderActivity.this, findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view), adView, consentSDK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Quality 100 is the maximum JPEG setting; the compressed bytes are never used, and
     * insertImage stores the bitmap itself. A failed insert gives null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }
    @Override
    public void onBackPressed() {
        // Every path leaves through BackScreen, after the ad where one is shown.
        if(AdmobApplication.Show_G_Ad) {

            // admobApp is assigned in onResume, so this null check covers a back press that comes
            // before it has been set.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {

                // The callback is attached before displayLoadedAd so that both a dismissal and a
                // failure to show end in BackScreen.
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        BackScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the shared interstitial on the application object, which every
                        // screen reaches through the static admobApp.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        BackScreen();
                    }
                });

                AdmobApplication.admobApp.displayLoadedAd(this);
            } else {

                BackScreen();

            }
        }else {

            // On this path, leaving after the ad happens in onInterstitialDismissed of the
            // listener set in loadFBInterstitial.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {

                // Check if ad is loaded and ready to be displayed
                fbInterstitialAd.show();

            }else {

                BackScreen();

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.folderactivity);

            noFavLayout = findViewById(R.id.ll_nofav);
            backButton = findViewById(R.id.imgBackPage);
            // The on-screen back button goes through onBackPressed, so it gets the same
            // ad-then-leave flow.
            backButton.setOnClickListener(v -> onBackPressed());
        } catch (Exception localException) {
            localException.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step sits in its own try, so a failure in the native banner teardown does
        // not skip the Facebook teardown.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception mException) {
            mException.printStackTrace();
        }

        try {

            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);

        } catch (Exception mException) {
            mException.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AdmobApplication.admobApp.NativeBannerPause();
        } catch (Exception mException) {
            mException.printStackTrace();
        }

        try {

            AdmobApplication.admobApp.FBNativePause();

        } catch (Exception mException) {
            mException.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {


            getData();

            // Assigned before any ad call here. onBackPressed, onPause and onDestroy reach the ad
            // helpers only through this static field.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(FolderActivity.this)) {

                if(AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(FolderActivity.this);
                    // onResult does the same work whichever consent answer arrives. The consentSDK
                    // instance is handed on to both loaders.
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentGiven) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadNativeBanner(consentSDK);
                                loadInterstitial(consentSDK);




                            } catch (Exception mException) {
                                mException.printStackTrace();
                            }
                        }
                    });

                }

                else {

                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));

                    loadFBNative();
                    loadFBInterstitial();

                }


            } else {
                // When offline, both banner views are hidden and no interstitial load is started.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));

            }

        } catch (Exception mException) {
            mException.printStackTrace();
        }
    }


}
