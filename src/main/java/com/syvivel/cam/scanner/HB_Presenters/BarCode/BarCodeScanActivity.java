/*
 * Shows a scanned barcode or QR value passed in the launching intent, and lets the user copy it,
 * share it as plain text, or save a picture of the text view as a JPEG in a bar or QR folder
 * chosen by the "Code" extra. onCreate reads the extras, tags the action buttons "Scan" and
 * prepares both output folders, and onClick acts on a button only when it carries that tag. Back
 * navigation may first show an interstitial from the ad network that Show_G_Ad selects, and in
 * that case the activity finishes from the ad's callback. onResume loads banners and interstitials
 * for that network when online and hides the ad views otherwise, while onPause and onDestroy pause
 * and release the Facebook ad objects.
 */
package com.syvivel.cam.scanner.HB_Presenters.BarCode;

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
import androidx.core.content.FileProvider;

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

public class BarCodeScanActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static, so they are shared by all instances; Create_folderBar and Create_folderQR set them
     * and SaveImage reads them.
     */
    public static File destination_Bar,destination_QR;
    /**
     * Overwritten by each folder call, so after onCreate it holds the result of the QR folder
     * call.
     */
    boolean storageMounted;

    ImageView shareButton,saveButton,deleteButton,resultImage ;
    ImageView backButton;
    TextView valueText;
    File savedFile;
    //data
    String scanValue,codeType;
    Intent intent;
    /**
     * Shared by Delete_Dialog and Save_Value; each call replaces it, and the button lambdas
     * dismiss whatever dialog the field holds when they run.
     */
    private Dialog localDialog;
    /**
     * Replaced by loadFBInterstitial on each resume, shown by onBackPressed and released in
     * onDestroy.
     */
    InterstitialAd interstitialAd;
    /**
     * The common exit, used directly or from ad callbacks; passing 0, 0 turns off the transition
     * animation.
     */
    private void BackScreen()
    {
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Writes the bitmap to the bar folder when codeType is "Bar" (case ignored) and to the QR
     * folder for any other value, then asks the media scanner to index the new file.
     */
    private void SaveImage(Bitmap finalBitmap)
    {
        try
        {
            // Names are second-precise on a 24-hour clock, so a later save does not overwrite an
            // earlier one.
            String myTimeStamp = "Result_"+ DateFormat.format("HH-mm-ss MM-dd-yy",new Date().getTime());
            File actualFile;
            if(codeType.equalsIgnoreCase("Bar"))
                actualFile=new File(destination_Bar.toString() + File.separator + myTimeStamp + ".jpg");
            else
                actualFile=new File(destination_QR.toString() + File.separator + myTimeStamp + ".jpg");

            // FileOutputStream would also create the file; createNewFile only makes the empty file
            // exist first.
            if (!actualFile.exists())
                actualFile.createNewFile();

            //write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(actualFile)) {
                // Quality 100 is the highest JPEG quality, and JPEG keeps no alpha, which is why
                // getBitmapFromView fills the background first.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // Set only after the write finished, so sendUpdateBroadCast scans a complete file; a
            // failure leaves the earlier value in place.
            savedFile=actualFile;
            sendUpdateBroadCast();
        }
        catch(Exception e)
        {
            // Any failure, such as a missing folder or an I/O error, is reported as a toast with
            // the exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out;
     * Bitmap.createBitmap throws on a zero width or height.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The view's own background, or plain white when there is none, is painted before the view
        // so the JPEG has no transparent areas.
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);

        view.draw(canvas);
        return returnedBitmap;
    }
    
    private void loadBanner()
    {
        AdmobApplication.admobApp.displayBannerLoadedAd(BarCodeScanActivity.this,
                findViewById(R.id.adbanner_view));
    }
    private void loadFBBanner()
    {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(BarCodeScanActivity.this,
                findViewById(R.id.adbanner_fb_view),
                findViewById(R.id.fb_banner_container));
    }

    /**
     * The previous interstitial is released before a new one is built, so repeated onResume calls
     * keep just one instance in the field.
     */
    private void loadFBInterstitial() {

        AdmobApplication.admobApp.FBInterstitialDestroy(interstitialAd);
        interstitialAd = new InterstitialAd(BarCodeScanActivity.this, AdmobApplication.adfbinterstial_id);

        // Set a listener to get notified on changes or when the user interact with the ad.
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // This is where back navigation ends when onBackPressed has shown this ad.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                BarCodeScanActivity.this.BackScreen();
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
        try{
            // Purchasers get no ad request, so isFBAdLoaded stays false for them and back goes
            // straight to BackScreen; exceptions during loading are swallowed.
            if(!MyPurchase.IsPurchase()){
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
            }}catch (Exception e){

        }

    }

    private void loadInterstitial(ConsentSDK consentSDK)
    {
        AdmobApplication.admobApp.createWallAd(BarCodeScanActivity.this,consentSDK);
    }
    /**
     * Asks the media scanner to index savedFile so that gallery apps can find it; the completion
     * callback does not run on the main thread, which is why the toast goes through runOnUiThread.
     */
    private void sendUpdateBroadCast()
    {
        try
        {
            // Depends on savedFile, which SaveImage assigns just before calling this method.
            String savedPath = this.savedFile.getAbsolutePath();
            MediaScannerConnection.scanFile(this, new String[]{savedPath},null,
                    (path, uri) -> runOnUiThread(() -> Toast.makeText(getApplicationContext(), "File Scanned", Toast.LENGTH_LONG).show()));

        }
        catch (Exception e)
        {
            e.toString();
        }
    }
    /**
     * When storage is mounted, the shared folder from Constants is used and created with mkdirs if
     * absent; otherwise Context.getDir returns an app-private directory with the same name,
     * creating it if needed.
     */
    public void Create_folderBar() {
        String externalStorageState = Environment.getExternalStorageState();
        // When external storage is available the shared folder from Constants is used and
        // created if absent.
        storageMounted = externalStorageState.equals(Environment.MEDIA_MOUNTED);
        if (storageMounted) {
            destination_Bar = Constants.BaseDir.BARCODEFile;
            if (!destination_Bar.exists()) {
                destination_Bar.mkdirs();
            }
        } else {
            destination_Bar = this.getDir(Constants.BaseDir.BARCODEFile.getName(), MODE_PRIVATE);
        }
    }

    /**
     * Same choice as Create_folderBar, but for the QR folder; onCreate calls both so that either
     * code type has a destination.
     */
    public void Create_folderQR() {
        String externalStorageState = Environment.getExternalStorageState();
        storageMounted = externalStorageState.equals(Environment.MEDIA_MOUNTED);
        if (storageMounted) {
            destination_QR = Constants.BaseDir.QRCODEFile;
            if (!destination_QR.exists()) {
                destination_QR.mkdirs();
            }
        } else {
            destination_QR = this.getDir(Constants.BaseDir.QRCODEFile.getName(), MODE_PRIVATE);
        }
    }
    /**
     * Confirmation dialog that reuses the dialog_save layout; "yes" deletes the file at path and
     * finishes the activity without waiting for the dialog to close.
     */
    public void Delete_Dialog(final String path) {

        localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        localDialog.setContentView(R.layout.dialog_save);
        localDialog.setCancelable(true);
        localDialog.show();
        ((TextView) localDialog.findViewById(R.id.textView1)).setText("Sure You want to Delete this Image?");
        Button yesButton = localDialog.findViewById(R.id.btn_yes);
        Button noButton = localDialog.findViewById(R.id.btn_no);
        Button cancelButton = localDialog.findViewById(R.id.btn_cancel);
        // Only yes and no are offered here; the third button of the shared layout is hidden.
        cancelButton.setVisibility(View.GONE);
        yesButton.setOnClickListener(v -> {
            File file = new File(path);
            file.delete();
            finish();
        });

        noButton.setOnClickListener(v -> localDialog.dismiss());

        cancelButton.setOnClickListener(v -> localDialog.dismiss());
    }

    /**
     * Reuses the same dialog_save layout with new labels: the yes button copies the text, the no
     * button saves an image, and the cancel button is shown again.
     */
    public void Save_Value() {

        localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        localDialog.setContentView(R.layout.dialog_save);
        localDialog.setCancelable(true);
        localDialog.show();
        ((TextView) localDialog.findViewById(R.id.textView1)).setText("What you want to do with this Result?");
        Button copyButton = localDialog.findViewById(R.id.btn_yes);
        copyButton.setText("Copy Text");
        Button saveImageButton = localDialog.findViewById(R.id.btn_no);
        saveImageButton.setText("Save Image");
        Button cancelButton = localDialog.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        copyButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the raw scanValue from the intent, not the view's text; "data" is only the
            // clip's label.
            ClipData clip = ClipData.newPlainText("data",this.scanValue);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(BarCodeScanActivity.this,"Copied Result",Toast.LENGTH_SHORT).show();
            localDialog.dismiss();
        });

        saveImageButton.setOnClickListener(v -> {
            // Saves the text view exactly as shown, at its on-screen size.
            SaveImage(getBitmapFromView(valueText));
            localDialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> localDialog.dismiss());
    }
    /**
     * Paths containing ".pdf" are shared as an email attachment, and any other path as an image;
     * both go through a chooser.
     */
    public void Share_Dialog(final String path) {

        Intent data;
        File file;
        Uri parse;
        // Any path containing ".pdf" is shared as an email attachment, everything else as an
        // image; both through a chooser.
        if (path.contains(".pdf")) {
            file = new File(path);
            // The pdf branch returns without sharing anything when the file is absent.
            if (!file.exists()) {
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The authority must match the FileProvider declared for this package; getUriForFile
            // throws IllegalArgumentException for a file outside the provider's configured paths.
            parse = FileProvider.getUriForFile(BarCodeScanActivity.this,
                    getApplicationContext().getPackageName() + ".fileprovider", file);
            // The receiving app may read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, parse);
            // "message/rfc822" makes the chooser offer email clients.
            shareIntent.setType("message/rfc822");

            data=Intent.createChooser(shareIntent, "Share");


        } else {
            file = new File(path);
            parse = FileProvider.getUriForFile(BarCodeScanActivity.this,
                    getApplicationContext().getPackageName() + ".fileprovider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, parse);

            data=Intent.createChooser(intent, "Share");

        }
        startActivity(data);



    }
    /**
     * Show_G_Ad selects the network; if that network has an interstitial ready it is shown and the
     * method returns, so the activity finishes from the ad callback and not here.
     */
    @Override
    public void onBackPressed()
    {
        if(!AdmobApplication.Show_G_Ad)
        {
          if(AdmobApplication.admobApp!=null && AdmobApplication.admobApp.isFBAdLoaded(interstitialAd))
          {
              interstitialAd.show();
              return;
          }
        }else
        {
            if(AdmobApplication.admobApp!=null && AdmobApplication.admobApp.isAdLoaded())
            {
                // The callback is set before the ad is displayed, so dismissal and failure to show
                // both lead to BackScreen.
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        BackScreen();

                        // Called when ad is dismissed.
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        BackScreen();
                        // Called when ad fails to show.
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the application-wide reference once shown, so this ad is not
                        // displayed a second time.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                        // Called when ad is shown.
                    }
                });

                AdmobApplication.admobApp.displayLoadedAd(BarCodeScanActivity.this);
                return;
            }
        }
        // Reached when no ad was shown, e.g. while offline or for purchasers.
        BackScreen();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Save, delete and share act only when tagged "Scan", which onCreate sets only when the
        // ScanValue extra is present.
        switch (view.getId()){
            case R.id.imgBackPage:
                onBackPressed();
                break;
            case R.id.btn_save:
                if(view.getTag().equals("Scan")) {
                    Save_Value();
                }
                break;
            case R.id.btn_delete:
                if(view.getTag().equals("Scan")) {
                    // A scan result has no file yet, so delete just closes the screen.
                    finish();
                }
                break;
            case R.id.btn_share:
                if(view.getTag().equals("Scan"))
                {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Shares the scanned text itself, not an image.
                    share.putExtra(Intent.EXTRA_TEXT, BarCodeScanActivity.this.scanValue);

                    startActivity(Intent.createChooser(share, getString(R.string.share_using)));
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All setup runs inside the try, and any exception is swallowed, leaving the screen partly
        // set up.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_barcodescan);
            resultImage=findViewById(R.id.img_final);
            deleteButton=findViewById(R.id.btn_delete);
            shareButton=findViewById(R.id.btn_share);
            saveButton=findViewById(R.id.btn_save);
            backButton=findViewById(R.id.imgBackPage);

            valueText=findViewById(R.id.text_value);

            saveButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            backButton.setOnClickListener(this);

            intent=getIntent();
            // Without ScanValue the buttons stay untagged and neither folder is prepared, so
            // SaveImage has no destination.
            if(intent.hasExtra("ScanValue"))
            {
                this.scanValue=  intent.getStringExtra("ScanValue");
                this.codeType= intent.getStringExtra("Code");
                // Scan results are shown as text; the image view stays hidden.
                valueText.setVisibility(View.VISIBLE);
                resultImage.setVisibility(View.GONE);
                saveButton.setTag("Scan");
                deleteButton.setTag("Scan");
                shareButton.setTag("Scan");
                valueText.setText(this.scanValue);
                Create_folderBar();
                Create_folderQR();
            }

        }catch (Exception e)
        {
            e.toString();
        }
    }
/**
 * Ad objects are released before super.onDestroy; a failure there is only logged, so the activity
 * is still destroyed.
 */
@Override
    public void onDestroy()
    {
        try{
            AdmobApplication.admobApp.FBBannerDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(interstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    super.onDestroy();
}

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // Only the Facebook banner is paused; failures are logged.
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Stores the application object in the static field on every resume, before any of the
            // ad calls below use it.
            AdmobApplication.admobApp = (AdmobApplication) this.getApplication();
            if (InternetConnection.isOnline(BarCodeScanActivity.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    // Consent is checked first, and the Google banner and interstitial load only
                    // in its callback, after the Facebook banner view is hidden.
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(BarCodeScanActivity.this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsent) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                                loadInterstitial(consentSDK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // On the Facebook path the Google banner view is hidden, and a new
                    // interstitial replaces the old one.
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBBanner();
                    loadFBInterstitial();
                }

            } else {
                // Offline, both banner views are hidden and no ads are requested.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
