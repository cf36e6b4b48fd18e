/*
 * Shows a scanned code's text, received in the "ScanValue" extra with its kind in the "Code"
 * extra, and offers delete, share and a save dialog that either copies the text or renders the
 * text view into a JPEG. onCreate wires the four image buttons to onClick and tags the three
 * action buttons "Scan" only when that extra is present; it also resolves the two static output
 * folders that SaveImage needs later. onResume picks Google or Facebook banner and interstitial by
 * AdmobApplication.Show_G_Ad and connectivity. onBackPressed shows whichever interstitial is ready
 * and finishes through BackScreen once it closes.
 */
package com.syvivel.cam.scanner.HB_Presenters.QRScan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Registered as the click listener for its own buttons, so every tap is routed through onClick by
 * view id.
 */
public class QRScanActivity extends AppCompatActivity implements View.OnClickListener {
    TextView valueText;
    ImageView deleteButton, saveButton, shareButton, finalImage, backButton;
    Intent receivedIntent;
    String scanValue, codeType;
    private Dialog localDialog;
    File savedFile;
    boolean storageMounted;
    /**
     * Static, so these hold whatever the latest Create_folderBar and Create_folderQR calls set;
     * SaveImage reads them and needs them set first.
     */
    public static File destination_Bar, destination_QR;
    /**
     * Replaced on every loadFBInterstitial call; the previous instance is destroyed first, and the
     * last one is destroyed again in onDestroy.
     */
    InterstitialAd fbInterstitialAd;

    /**
     * Closes the screen with no exit animation; back presses and interstitial dismissal both end
     * here.
     */
    private void BackScreen() {
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, then records it in savedFile and asks the media
     * scanner to index it. Any failure, including a null codeType or an unset folder, is caught
     * and shown as a toast with the exception text.
     */
    private void SaveImage(Bitmap finalBitmap) {
        String path;

        try {
            // The name has second resolution on a 24-hour clock, e.g. "Result_15-45-08 07-09-24.jpg",
            // so a later save does not replace an earlier one.
            CharSequence currentDateTimeString = DateFormat.format("HH-mm-ss MM-dd-yy", new Date().getTime());
            String fname = "Result_" + currentDateTimeString;

            // "Bar" in any letter case selects the barcode folder; every other value, including
            // "QR", goes to the QR folder.
            if (codeType.equalsIgnoreCase("Bar")) {
                path = destination_Bar.toString() + File.separator + fname + ".jpg";
            } else {
                path = destination_QR.toString() + File.separator + fname + ".jpg";
            }
            // Two saves within the same second build the same name, so the later one overwrites
            // the earlier file.
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            // Assigned before sendUpdateBroadCast because that method reads savedFile for the path
            // to scan.
            savedFile = file;
            sendUpdateBroadCast();

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders a view at its current laid-out size; a width or height of zero makes createBitmap
     * throw, which SaveImage's catch turns into a toast.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first so the content lands over it; with no background the image
        // is filled white, because JPEG keeps no transparency.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(QRScanActivity.this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(QRScanActivity.this, findViewById(R.id.adbanner_fb_view),
                findViewById(R.id.fb_banner_container));
    }

    /**
     * Only dismissal is handled: closing the ad finishes the screen, because onBackPressed shows
     * this ad instead of leaving directly. The ad is requested only when MyPurchase.IsPurchase()
     * is false, and exceptions from the request are swallowed.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        // Instantiate an InterstitialAd object.
        fbInterstitialAd = new InterstitialAd(QRScanActivity.this, AdmobApplication.adfbinterstial_id);

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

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
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            }
        } catch (Exception e) {

        }
    }

    /**
     * The consent object from onResume's check is passed on with the request; onBackPressed later
     * checks isAdLoaded before using the ad.
     */
    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(QRScanActivity.this, consentSDK);
    }


    /**
     * Lets the media scanner index savedFile so galleries can list it; the completion callback is
     * not tied to the main thread, so the toast is posted with runOnUiThread.
     */
    private void sendUpdateBroadCast() {

        try {
            MediaScannerConnection.scanFile(QRScanActivity.this, new String[]{savedFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "File Scanned", Toast.LENGTH_LONG).show());
                        }
                    });
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * When external storage is mounted, uses the shared barcode directory from Constants and
     * creates it if absent; otherwise uses an app-private directory of the same name from getDir.
     */
    public void Create_folderBar() {
        storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (storageMounted) {

            destination_Bar = Constants.BaseDir.BARCODEFile;
            if (!destination_Bar.exists()) {
                destination_Bar.mkdirs();
            }
        } else {

            destination_Bar = getDir(Constants.BaseDir.BARCODEFile.getName(), MODE_PRIVATE);
        }
    }

    /**
     * Makes the same choice as Create_folderBar for the QR folder; both overwrite storageMounted,
     * so it reflects the latest check.
     */
    public void Create_folderQR() {
        storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (storageMounted) {

            destination_QR = Constants.BaseDir.QRCODEFile;
            if (!destination_QR.exists()) {
                destination_QR.mkdirs();
            }
        } else {

            destination_QR = getDir(Constants.BaseDir.QRCODEFile.getName(), MODE_PRIVATE);
        }
    }

    /**
     * Builds a new dialog on each call and relabels dialog_save's yes and no buttons as copy and
     * save; the cancel button, made visible here, only closes it.
     */
    public void Save_Value() {

        localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.setContentView(R.layout.dialog_save);
        localDialog.setCancelable(true);
        localDialog.show();

        TextView text = localDialog.findViewById(R.id.textView1);
        text.setText("What you want to do with this Result?");

        Button btn_copy = localDialog.findViewById(R.id.btn_yes);
        btn_copy.setText("Copy Text");

        Button btn_save = localDialog.findViewById(R.id.btn_no);
        btn_save.setText("Save Image");

        Button btn_cancel = localDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.VISIBLE);

        btn_copy.setOnClickListener(v -> {
            ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "data" is only the clip's label; the copied content is scanValue.
            ClipData clipData = ClipData.newPlainText("data", scanValue);
            clipManager.setPrimaryClip(clipData);
            Toast.makeText(this, "Copied Result", Toast.LENGTH_SHORT).show();

            localDialog.dismiss();
        });
        btn_save.setOnClickListener(v -> {

            // Captures the displayed text view rather than scanValue, so the image shows the text
            // as laid out on screen.
            SaveImage(getBitmapFromView(valueText));

            localDialog.dismiss();
        });
        btn_cancel.setOnClickListener(v -> localDialog.dismiss());
    }

    /**
     * Show_G_Ad chooses the Google or Facebook path; when that path's interstitial is ready it is
     * shown and the screen closes from the ad callback, otherwise the screen closes at once.
     */
    @Override
    public void onBackPressed() {
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                // Set before display so both dismissal and a failed show end in BackScreen.
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        BackScreen();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        BackScreen();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the application's reference once shown, so this ad object is not
                        // shown again.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                    }
                });

                AdmobApplication.admobApp.displayLoadedAd(QRScanActivity.this);
            } else {
                BackScreen();
            }
        } else {
            // Dismissal of this ad finishes the screen through the listener set in
            // loadFBInterstitial.
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {
                fbInterstitialAd.show();
            } else {
                BackScreen();

            }
        }


    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {

        // Action buttons act only when tagged "Scan", which onCreate sets when a scan value
        // arrived; delete finishes without any ad, while the back icon goes through
        // onBackPressed's ad handling.
        switch (v.getId()) {

            case R.id.btn_delete:
                if (v.getTag().equals("Scan")) {
                    finish();
                }
                break;
            case R.id.btn_save:
                if (v.getTag().equals("Scan")) {
                    Save_Value();
                }
                break;
            case R.id.btn_share:
                if (v.getTag().equals("Scan")) {

                    // Shares the raw scanned text as plain text through the system chooser; no
                    // file is involved.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, scanValue);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
                }
                break;

            case R.id.imgBackPage:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_qrscan);
            finalImage = findViewById(R.id.img_final);
            deleteButton = findViewById(R.id.btn_delete);
            shareButton = findViewById(R.id.btn_share);
            saveButton = findViewById(R.id.btn_save);
            backButton = findViewById(R.id.imgBackPage);
            valueText = findViewById(R.id.text_value);
            saveButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            receivedIntent = getIntent();

            // Without this extra the action buttons stay untagged and the folders unset, so only
            // the back icon responds.
            if (receivedIntent.hasExtra("ScanValue")) {
                scanValue = receivedIntent.getStringExtra("ScanValue");
                codeType = receivedIntent.getStringExtra("Code");

                valueText.setVisibility(View.VISIBLE);
                finalImage.setVisibility(View.GONE);

                saveButton.setTag("Scan");
                deleteButton.setTag("Scan");
                shareButton.setTag("Scan");
                valueText.setText(scanValue);

                // Both folders are resolved here because codeType decides only at save time which
                // one is written.
                Create_folderBar();
                Create_folderQR();
            }
        } catch (Exception e) {
            e.toString();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Errors here are only printed, so super.onDestroy still runs.
            AdmobApplication.admobApp.FBBannerDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the Facebook banner; any error is printed and the pause continues.
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshed on each resume because the ad calls in this class all go through this
            // static reference.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(QRScanActivity.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(QRScanActivity.this);

                    // Ads load only after the consent check returns, whatever isConsent is.
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsent) {
                            try {

                                // Each network hides the other's banner view, so only one banner
                                // area shows.
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                                loadInterstitial(consentSDK);
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                        }
                    });
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBBanner();
                    loadFBInterstitial();
                }
            } else {
                // Offline, both banners are hidden and no interstitial is requested, so back
                // leaves directly.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
