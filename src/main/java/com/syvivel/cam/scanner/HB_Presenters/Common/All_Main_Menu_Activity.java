/*
 * Main menu screen that opens the other scanner tools and runs barcode and QR scans itself. A
 * barcode or QR tile starts the ZXing IntentIntegrator with CodescanActivity as the camera screen,
 * and onActivityResult sends the decoded text to the matching result screen; any other tile starts
 * its target activity directly. onResume chooses which native ad to show based on connectivity and
 * the Show_G_Ad flag, while onPause and onDestroy pause and release the ads held by the shared
 * application object.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.syvivel.cam.scanner.HB_Presenters.BarCode.BarCodeScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.Folders.FolderActivity;
import com.syvivel.cam.scanner.HB_Presenters.IDCard.IDCardScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.OCR.OCRScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.Passport.PassportSaveActivity;
import com.syvivel.cam.scanner.HB_Presenters.QRScan.QRScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.ScanDoc.ScanDocActivity;
import com.syvivel.cam.scanner.HB_Presenters.Signature.Create_Sign;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;

public class All_Main_Menu_Activity extends AppCompatActivity {
    public static boolean isTextDetector = false;
    String scanType;
    /**
     * Set to this in onCreate and used as the Context for every Intent and for the
     * IntentIntegrator, so it must be assigned before any click listener can fire.
     */
    Activity activity;



    /**
     * Closes the menu with no exit animation, because overridePendingTransition(0, 0) replaces the
     * default transition.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void loadFBNative() {

        // Passes the container and the banner view so the application object can place an already
        // loaded Facebook native ad into this layout.
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this, findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));
    }

    private void loadNativeBanner(ConsentSDK consentSDK) {

        try {
            // Inflated with a null parent so the application object can fill the ad view and
            // attach it; any failure is caught so a broken ad never stops the menu from working.
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view), adView, consentSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////// Scan Barcode Start///////////////////////////////
    private void scanCode(String codeType) {

        try {
            // Kept in a field because onActivityResult needs it to choose the result screen, and
            // it only holds the value after a scan has started. onSaveInstanceState keeps it for
            // a recreated menu.
            scanType = codeType;
            IntentIntegrator intentIntegrator = new IntentIntegrator(activity);

            // Uses the CodescanActivity subclass as the camera screen instead of the library's
            // default capture screen.
            intentIntegrator.setCaptureActivity(CodescanActivity.class);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setBeepEnabled(true);

            // The comparison ignores case, so "QR" or "qr" limits decoding to QR_CODE, and any
            // other value, such as "BAR" from the barcode tile, accepts every format the library
            // supports.
            if (codeType.equalsIgnoreCase("QR")) {
                intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
            } else {
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            }
            intentIntegrator.setPrompt("Scanning...");
            // Starts the capture screen for a result, which comes back through onActivityResult
            // under the integrator's own request code.
            intentIntegrator.initiateScan();
        } catch (Exception err) {
            err.toString();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Storage use permission
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // parseActivityResult returns null for request codes that do not belong to the integrator,
        // so the storage-permission results above fall through without opening a result screen.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (intentResult != null) {
            // Contents are null when the user backs out of the camera without a decode, which
            // leads to the "No Results" toast.
            if (intentResult.getContents() != null) {
                String scanResultValue = intentResult.getContents();

                Intent intent;
                // Uses the same case-insensitive check as scanCode, so a QR scan opens
                // QRScanActivity and every other type opens BarCodeScanActivity; both receive the
                // text and the type as extras.
                if (scanType.equalsIgnoreCase("QR")) {
                    intent = new Intent(activity, QRScanActivity.class);
                } else {
                    intent = new Intent(activity, BarCodeScanActivity.class);
                }
                intent.putExtra("ScanValue", scanResultValue);
                intent.putExtra("Code", scanType);
                startActivity(intent);
            } else {
                Toast.makeText(this, "No Results", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the menu leaves without a transition animation.
        BackScreen();
    }
    ///////////////////////////// Scan Barcode End ///////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        activity = this;
        // Restores the type of a scan that was in progress, so a result arriving after the
        // activity is recreated can still be routed.
        if (savedInstanceState != null) {
            scanType = savedInstanceState.getString("scanType");
        }

        getSharedPreferences("MyPrefs", MODE_PRIVATE);

        findViewById(R.id.id_photocard).setOnClickListener(view -> {
            startActivity(new Intent(activity, IDCardScanActivity.class));
        });
        findViewById(R.id.id_Passport).setOnClickListener(view -> {
            Intent intent = new Intent(activity, PassportSaveActivity.class);
            // Marks the launch with from_act set to "ID" for the passport screen.
            intent.putExtra("from_act", "ID");
            startActivity(intent);
        });
        findViewById(R.id.id_OCR).setOnClickListener(view -> {
            startActivity(new Intent(activity, OCRScanActivity.class));
        });
        findViewById(R.id.id_scanDoc).setOnClickListener(view -> {
            startActivity(new Intent(activity, ScanDocActivity.class));
        });
        findViewById(R.id.id_barcode).setOnClickListener(view -> {
            // The barcode and QR tiles stay on this screen and only differ in the code type they
            // pass to scanCode.
            scanCode("BAR");
        });
        findViewById(R.id.id_QRScan).setOnClickListener(view -> {
            scanCode("QR");
        });
        findViewById(R.id.id_sign).setOnClickListener(view -> {
            startActivity(new Intent(activity, Create_Sign.class));
        });
        findViewById(R.id.id_Mydocs).setOnClickListener(view -> {
            startActivity(new Intent(activity, FolderActivity.class));
        });
        getSharedPreferences("MyPrefs", MODE_PRIVATE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each ad type is released in its own try block, so a failure with one does not prevent
        // release of the other.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativeDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the static application reference before any ad call; loadNativeBanner and
            // loadFBNative read it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            // Offline hides both ad views; online with Show_G_Ad waits for the consent check, then
            // hides the Facebook view and loads the Google native banner; otherwise it hides the
            // Google view and loads the Facebook ad.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentGiven) {
                            // Runs whether or not consent was given and passes the consent object
                            // on, so the ad loader receives the user's choice.
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadNativeBanner(consentSDK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no scan has started in this instance.
        outState.putString("scanType", scanType);
    }

    /**
     * Builds a two-button alert from the given labels and listeners; isCancelAble decides whether
     * back or an outside tap can dismiss it.
     */
    public void showDialog(String title, String Description, String positiveLabel, DialogInterface.OnClickListener positiveOnClick,
                           String negativeLabel, DialogInterface.OnClickListener negativeOnClick,
                           boolean isCancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelAble);
        builder.setMessage(Description);
        builder.setPositiveButton(positiveLabel, positiveOnClick);
        builder.setNegativeButton(negativeLabel, negativeOnClick);
        builder.create().show();
    }

}
