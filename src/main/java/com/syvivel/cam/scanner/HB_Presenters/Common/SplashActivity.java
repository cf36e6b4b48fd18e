/*
 * Shows a full-screen splash screen that settles runtime permissions, downloads an ad
 * configuration, and then opens MainActivity, possibly showing an interstitial on the way.
 * onCreate either opens a permission dialog or calls init, and the permission result also calls
 * init. init fetches the configuration with Volley when online, or opens MainActivity after 3
 * seconds when offline. The fetched ids go into static AdmobApplication fields, and mHandler then
 * checks consent and calls goToMainwithad, which loads a Google or Facebook interstitial. The ad
 * callbacks and several delayed runnables share isWaitingForAd, so once goToAppMain clears it the
 * remaining fallbacks do nothing.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static handle to the running instance. It is set in init, not onCreate, so it stays null
     * while the permission dialog is open; onDestroy and onBackPressed clear it again.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mSplashActivity;
   
    /**
     * Initial per-attempt timeout for the configuration request; the retry policy below grows it
     * for the second attempt.
     */
    private final static int MY_SOCKET_TIMEOUT_MS = 1000;  // 1 second
    /**
     * Application instance cast in init; the Facebook listener uses it to check that the
     * interstitial is ready before showing it.
     */
    public static AdmobApplication s_admobApp;
    /**
     * Holds the loaded Google interstitial until it is shown; onAdShowedFullScreenContent clears
     * it again.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    RequestQueue requestQueue;
    InterstitialAd fbInterstitialAd;
    /**
     * Set when an ad load starts and cleared by goToAppMain or by a successful load. Every delayed
     * fallback and load callback that checks it does nothing once navigation has happened, so only
     * one of them opens MainActivity.
     */
    boolean isWaitingForAd = false;
    ConsentSDK consentSdk;
    /**
     * Bound to the main looper, so the consent check and navigation that follow a Volley result
     * happen on the UI thread. Message 0 re-checks connectivity before contacting the consent
     * service; when offline it opens MainActivity after 3 seconds instead.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// Success
                {
                    if (InternetConnection.isOnline(SplashActivity.this)) {
                        consentSdk = ConsentSDKInit.ConsentSDKinit(SplashActivity.this);
                        // The consent answer is not used: goToMainwithad runs whether or not
                        // consent was given.
                        consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                            @Override
                            public void onResult(boolean isConsentGiven) {
                                goToMainwithad();
                            }
                        });
                    } else {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToAppMain(true);
                            }
                        }, 3000);
                    }
                }
                break;
                case 1:// Error
                    goToAppMain(true);
                    break;
            }
        }
    };
     
    
    /**
     * Fetches the ad configuration from AdmobApplication.App_Ad_Id_Link and reports to mHandler.
     * It sends message 0 after any successful response, even one that could not be parsed, and
     * message 1 on a Volley error. Removing the cache entry first means a cached body is not
     * served in place of a network fetch.
     */
    private void GetAppListVolleyProcess() {
        requestQueue.getCache().remove(AdmobApplication.App_Ad_Id_Link);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AdmobApplication.App_Ad_Id_Link, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(response);
                } catch (Exception e) {
                    Log.e("JSON", e.toString());
                }

                if (jsonObj == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(99));
                }

                // optJSONArray gives null when the key is missing or not an array, which leaves
                // every static id at its earlier value.
                JSONArray adid = jsonObj != null ? jsonObj.optJSONArray("ad_id") : null;

                if (adid == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(99));
                }

                if (adid != null) {
                    // Each element overwrites the same static fields, so with several entries the
                    // last one wins; with two entries, the second entry's ids are the ones used.
                    for (int i = 0; i < adid.length(); i++) {
                        JSONObject jObject = adid.optJSONObject(i);

                        String s_g_ad = jObject.optString("g_ad");
                        String s_fb_ad = jObject.optString("fb_ad");
                        // Only the exact string "1" selects Google ads; any other value, including
                        // a missing key, sends goToMainwithad down the Facebook path.
                        AdmobApplication.Show_G_Ad = s_g_ad.equals("1");
                        String adpub_id = jObject.optString("adpub_id");
                        String adapp_id = jObject.optString("adapp_id");
                        String adappopen_id = jObject.optString("adappopen_id");
                        String adbanner_id = jObject.optString("adbanner_id");
                        String adbanner_rect_id = jObject.optString("adbanner_rect_id");
                        String adinterstial_id = jObject.optString("adinterstial_id");

                        String adnativebanner_id = jObject.optString("adnativebanner_id");

                        String adfbbanner_id = jObject.optString("adfbbanner_id");
                        String adfbinterstial_id = jObject.optString("adfbinterstial_id");
                        String adfbnative_id = jObject.optString("adfbnative_id");
                        String adfbnative_banner_id = jObject.optString("adfbnative_banner_id");

                        String adfbrectangle_banner_id = jObject.optString("adfbrectangle_banner_id");


                        AdmobApplication.adpub_id = adpub_id;
                        AdmobApplication.adapp_id = adapp_id;
                        AdmobApplication.adappopen_id = adappopen_id;
                        AdmobApplication.adbanner_id = adbanner_id;
                        AdmobApplication.adbanner_rect_id = adbanner_rect_id;
                        AdmobApplication.adinterstial_id = adinterstial_id;
                        AdmobApplication.adnativebanner_id = adnativebanner_id;
                        AdmobApplication.adfbbanner_id = adfbbanner_id;
                        AdmobApplication.adfbinterstial_id = adfbinterstial_id;
                        AdmobApplication.adfbnative_id = adfbnative_id;
                        AdmobApplication.adfbnative_banner_id = adfbnative_banner_id;
                        AdmobApplication.adfbrectangle_banner_id = adfbrectangle_banner_id;

                    }
                }
                // Sent even when parsing failed, so navigation continues with whatever ids
                // AdmobApplication already held.
                mHandler.sendMessage(mHandler.obtainMessage(0));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("JSON", "Error: " + error.getMessage());
                // Any network failure or timeout skips consent and ads entirely and opens
                // MainActivity through message 1.
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }
        }
        ) {

        };
        // Allows one retry, so two attempts in all. Volley grows the timeout by timeout ×
        // multiplier (1000 × 1.0), giving 1000 ms then 2000 ms, so an unresponsive server costs
        // about three seconds before message 1 arrives.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
    
    /**
     * Loads the Google interstitial with the id copied from the configuration. On failure it waits
     * 3 seconds and opens MainActivity if nothing else has. On success it starts MainActivity
     * without finishing, then shows the ad, so this activity survives until the dismissal callback
     * calls finish.
     */
    private void LoadAd(ConsentSDK consentSdk) {
        isWaitingForAd = true;
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, AdmobApplication.adinterstial_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isWaitingForAd) {
                            goToAppMain(true);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                if (mInterstitialAd != null) {
                    // If the 15-second fallback already navigated, the flag is false and the late
                    // ad is dropped without being shown.
                    if (isWaitingForAd) {
                        // Clearing the flag before navigating disarms the pending 15-second and
                        // failure runnables.
                        isWaitingForAd = false;
                        goToAppMain(false);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                        mInterstitialAd.show(SplashActivity.this);
                        // Zero resource ids turn off the transition animation for the activity
                        // change just started.
                        overridePendingTransition(0, 0);

                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    }
                }
            }
        });

    }

    /**
     * Facebook counterpart of LoadAd. When MyPurchase.IsPurchase() is true no load is started, and
     * any exception while building or starting the load is swallowed; in both cases only the
     * 15-second fallback in goToMainwithad moves the user on.
     */
    private void LoadFBAd() {
        fbInterstitialAd = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isWaitingForAd) {
                            goToAppMain(true);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Besides the flag, AdmobApplication must also report the ad loaded; if it does
                // not, nothing navigates here and the timeout takes over.
                if (s_admobApp.isFBAdLoaded(fbInterstitialAd)) {
                    if (isWaitingForAd) {
                        isWaitingForAd = false;
                        goToAppMain(false);
                        fbInterstitialAd.show();
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        try {
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            }
        } catch (Exception ignored) {
        }
        // Set even when no load was started, which keeps the 15-second fallback armed.
        isWaitingForAd = true;
    }

    
    /**
     * Common exit to MainActivity. Clearing isWaitingForAd first turns every pending fallback that
     * checks it into a no-op. isFinish is false only on the ad paths, where the ad's dismissal
     * callback finishes this activity instead.
     */
    private void goToAppMain(boolean isFinish) {
        isWaitingForAd = false;
        Intent intentApp = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intentApp);
        if (isFinish) finish();
    }
    
    /**
     * Arms a 15-second fallback before the load starts, so MainActivity still opens if no load
     * callback ever navigates. Show_G_Ad then picks the ad network.
     */
    private void goToMainwithad() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isWaitingForAd) {
                    goToAppMain(true);
                }
            }
        }, 15000);
        if (AdmobApplication.Show_G_Ad) {
            LoadAd(consentSdk);
        } else {
            LoadFBAd();
        }
    }

    /**
     * Runs once permissions are settled. It creates the Volley queue before
     * GetAppListVolleyProcess uses it; when offline it skips the configuration and ads and opens
     * MainActivity after 3 seconds.
     */
    public void init() {
        s_admobApp = (AdmobApplication) getApplication();
        requestQueue = Volley.newRequestQueue(this);
        mSplashActivity = this;
        // Check internet connection
        if (InternetConnection.isOnline(this)) {
            GetAppListVolleyProcess();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToAppMain(true);
                }
            }, 3000);
        }
    }

    /**
     * Back on the splash screen ends the whole process rather than only this activity, so pending
     * handler callbacks and requests die with it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mSplashActivity = null;
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Set title
        TextView tv_title = findViewById(R.id.title);
        // The overload with FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_title.setText(Html.fromHtml("<font color=#000000>Cam</font> <font color=#20d6ff> Scanner</font>", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            tv_title.setText(Html.fromHtml("<font color=#000000>Cam</font> <font color=#20d6ff> Scanner</font>"), TextView.BufferType.SPANNABLE);
        }
        // Check and Request Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any of the three permissions is missing, the dialog asks for all of them and init
            // waits for the result. Below API 23 permissions are granted at install time, so init
            // runs at once.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog();
            } else {
                init();
            }
        } else init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSplashActivity = null;
        // The null check covers the case where init never ran, such as leaving while the
        // permission dialog was still open.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // init runs on code 100 whatever the grant results are, so denying the permissions
            // still continues to the configuration fetch and MainActivity.
            case 100:
                init();
                break;
            default:
                break;
        }
    }

    
    /**
     * The dialog cannot be cancelled, so its OK button is the only way forward; the button
     * requests all three permissions under code 100, which onRequestPermissionsResult handles.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("WrongConstant")
    public void permissionDialog() {
        final Dialog pDialog = new Dialog(this, R.style.CustomAlertDialog);
        pDialog.setContentView(R.layout.permissionsdialog);
        pDialog.setTitle(getResources().getString(R.string.permission));
        pDialog.setCancelable(false);
        View confirmButton = pDialog.findViewById(R.id.ok);
        confirmButton.setOnClickListener(view -> {
            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permission, 100);
            pDialog.dismiss();
        });
        pDialog.show();
    }
}
