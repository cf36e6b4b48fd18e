/*
 * Shows the outcome of a scan in one of two modes, chosen in onCreate by which intent extra is
 * present: a decoded barcode or QR text value, or a saved passport, document or signature file
 * (image or PDF) named by its path. onCreate tags the delete, share and home buttons with the
 * mode, and onClick branches on those tags. In text mode the result can be copied, shared as text,
 * or rendered to a JPEG in the static Bar or QR folder that Create_folderBar and Create_folderQR
 * prepare first. In file mode the file can be deleted or shared through a FileProvider. onResume
 * sets up either the Google ad pair or the fbInterstitialAd pair, and onBackPressed shows an
 * interstitial only in passport mode, finishing once it closes.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class FinalPageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds whichever dialog Delete_Dialog or Save_Value built last; their button listeners
     * dismiss it through this field.
     */
    private Dialog localDialog;

    /**
     * filePath is set only in the file modes, while scanValue and codeType are set only in text
     * mode. codeType equal to "Bar", ignoring case, picks the barcode folder and any other value
     * picks the QR folder.
     */
    String filePath, codeType, scanValue;
    Bitmap bitmap;
    ImageView deleteButton, shareButton;
    ImageView finalImage, homeButton, titleImage;
    /**
     * isPassport decides whether onBackPressed may show an interstitial. Each Create_folder call
     * overwrites storageMounted.
     */
    boolean isPassport, storageMounted;
    /**
     * Rebuilt on every loadFBInterstitial call, which runs from onResume, after the previous
     * instance is destroyed.
     */
    InterstitialAd fbInterstitialAd;
    File savedFile;
    /**
     * Static, so they are shared by every instance of this activity; they hold nothing until
     * Create_folderBar and Create_folderQR run.
     */
    public static File destination_Bar;
    public static File destination_QR;
    TextView valueText;
    Intent intent;

    /**
     * Closes the screen without an exit animation. It is the common end of back navigation and of
     * both interstitial dismissals.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the Bar or QR folder chosen by codeType. The
     * name has second resolution on a 24-hour clock, for example "Result_15-03-20 07-04-24.jpg",
     * so two saves in the same second and folder overwrite each other. A null codeType throws
     * here, and the catch shows the exception text as a toast.
     */
    private void SaveImage(Bitmap finalBitmap) {
        try {
            String name = "Result_" + DateFormat.format("HH-mm-ss MM-dd-yy", (new Date()).getTime());

            File mFile = null;
            String fname = null;
            if (codeType.equalsIgnoreCase("Bar")) {
                fname = destination_Bar+ File.separator + name + ".jpg";
            } else {
                fname = destination_QR+ File.separator + name + ".jpg";
            }

            mFile = new File(fname);
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(mFile);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            savedFile = mFile;
            sendUpdateBroadCast();

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap. A view with zero width
     * or height makes createBitmap throw, so the view must already be measured and shown.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first and the view on top of it. With no background, a white
        // fill keeps transparent areas from coming out black in the JPEG.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }

    /**
     * The old ad is destroyed before a new one is created, so repeated onResume calls do not leave
     * several interstitials alive.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        fbInterstitialAd = new InterstitialAd(
                this,
                AdmobApplication.adfbinterstial_id
        );

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Second half of a passport back press: onBackPressed showed this ad instead of
                // finishing, so closing it finishes the screen.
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

        // The ad object is always created, but a load is requested only for users without a
        // purchase. Any exception from the load is ignored.
        try {
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());
            }
        }catch (Exception e){
        }
    }

    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(this, consentSDK);
    }

    /**
     * Asks the media scanner to index savedFile so it shows in gallery apps. It must run after
     * SaveImage has assigned savedFile, and the toast comes from the scan-completed callback.
     */
    private void sendUpdateBroadCast() {
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{savedFile.toString()}, null,
                    (path, uri) -> Toast.makeText(getApplicationContext(), "File Scanned", Toast.LENGTH_LONG).show());
        }
        catch (Exception e) {
            e.toString();
        }
    }

    public void Create_folderBar()
    {
        // On mounted external storage the folder from Constants is used and created if absent,
        // ignoring the mkdirs result. Otherwise getDir returns, creating if needed, an app-private
        // directory named after the same final path segment.
        storageMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (storageMounted) {
            destination_Bar = Constants.BaseDir.BARCODEFile;
            if (!destination_Bar.exists()) {
                destination_Bar.mkdirs();
            }
        } else {
            destination_Bar = getDir(Constants.BaseDir.BARCODEFile.getName(), MODE_PRIVATE);
        }
    }

    public void Create_folderQR()
    {
        // Same choice as Create_folderBar, applied to the QR folder.
        storageMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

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
     * Reuses the dialog_save layout as a yes/no confirmation with the third button hidden.
     */
    public void Delete_Dialog(final String path) {
        localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.setContentView(R.layout.dialog_save);
        localDialog.setCancelable(true);
        localDialog.show();

        TextView textTitle = localDialog.findViewById(R.id.textView1);
        textTitle.setText("Sure You want to Delete this Image?");

        Button yesButton = localDialog.findViewById(R.id.btn_yes);
        Button noButton = localDialog.findViewById(R.id.btn_no);
        Button cancelButton = localDialog.findViewById(R.id.btn_cancel);

        cancelButton.setVisibility(View.GONE);

        // The file is deleted, the dialog dismissed and the activity closed; the return value of
        // delete() is ignored.
        yesButton.setOnClickListener(view -> {
            File Delete_File = new File(path);
            Delete_File.delete();
            localDialog.dismiss();
            finish();
        });

        noButton.setOnClickListener(view -> localDialog.dismiss());

        cancelButton.setOnClickListener(view -> localDialog.dismiss());
    }

    /**
     * Reuses the dialog_save layout with three choices. Copy Text puts scanValue on the clipboard
     * under the label "data", Save Image writes a picture of the result, and cancel only dismisses
     * the dialog. The first two also finish the activity.
     */
    public void Save_Value() {

        localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.setContentView(R.layout.dialog_save);
        localDialog.setCancelable(true);
        localDialog.show();

        TextView textTitle = localDialog.findViewById(R.id.textView1);
        textTitle.setText("What you want to do with this Result?");

        Button yesButton = localDialog.findViewById(R.id.btn_yes);
        yesButton.setText("Copy Text");
        Button noButton = localDialog.findViewById(R.id.btn_no);
        noButton.setText("Save Image");
        Button cancelButton = localDialog.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);

        yesButton.setOnClickListener(view -> {
            ClipboardManager clipboard  = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", scanValue);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(FinalPageActivity.this,"Copied Result",Toast.LENGTH_SHORT).show();
            localDialog.dismiss();
            finish();
        });

        noButton.setOnClickListener(view -> {
            // The saved picture is a rendering of the on-screen text view, not the scanned image.
            Bitmap bm = getBitmapFromView(valueText);
            SaveImage(bm);
            localDialog.dismiss();
            finish();
        });

        cancelButton.setOnClickListener(view -> localDialog.dismiss());
    }

    public void Share_Dialog(final String path) {

        Uri fileUri;

        // PDFs are shared through an email-type intent in a chooser, and only if the file exists.
        // Images go through a chooser with no existence check, so getUriForFile may throw for a
        // missing file. Both use the "<package>.fileprovider" authority, which must match the
        // provider declared in the manifest.
        if (path.contains(".pdf")) {

            File file = new File(path);
            if (!file.exists())
                return;

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            fileUri = FileProvider.getUriForFile(FinalPageActivity.this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    file);

            // Lets the app chosen in the chooser read the content URI of the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Share"));
        }else{
            File imageFile = new File(path);

            fileUri = FileProvider.getUriForFile(FinalPageActivity.this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    imageFile);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            startActivity(Intent.createChooser(intent, "Share"));
        }


    }

    @Override
    public void onBackPressed() {
        // Every path below finishes the screen: at once through BackScreen(), or when the
        // interstitial is dismissed.
        if (isPassport) {
            // Show_G_Ad picks between the Google interstitial held by the application object and
            // this activity's fbInterstitialAd.
            if (AdmobApplication.Show_G_Ad) {
                if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                    AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            BackScreen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            // Called when fullscreen content failed to show.
                            BackScreen();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            AdmobApplication.admobApp.mInterstitialAd = null;
                        }
                    });

                    // Show the ad
                    AdmobApplication.admobApp.displayLoadedAd(FinalPageActivity.this);
                } else {
                    BackScreen();
                }
            } else {
                // Showing the ad does not finish the screen here; onInterstitialDismissed in
                // loadFBInterstitial calls BackScreen when the user closes it.
                if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {
                    fbInterstitialAd.show();
                } else {
                    BackScreen();
                }
            }
        } else {
            BackScreen();
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        // Each button's tag is its mode from onCreate: "Scan" for text results, or "Passport",
        // "ScanDoc" or "Sign" for files.
        switch (v.getId()) {
            case R.id.btn_delete:
                // In text mode delete just closes the screen, since nothing was saved. In file
                // mode it first asks for confirmation before deleting filePath.
                if (!v.getTag().equals("Scan")) {
                    if (v.getTag().equals("Passport") || v.getTag().equals("ScanDoc") || v.getTag().equals("Sign")) {
                        Delete_Dialog(filePath);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_home:
                // In text mode this button shows the save icon and opens the copy/save dialog; in
                // file mode it closes the screen.
                if (!v.getTag().equals("Scan")) {
                    finish();
                } else {
                    Save_Value();
                }
                break;
            case R.id.btn_share:
                if (v.getTag().equals("Scan")) {
                    // Text results are shared as plain text through a chooser whose title comes
                    // from R.string.share_using.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    String shareBody = scanValue;
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));

                } else if (v.getTag().equals("Passport") || v.getTag().equals("ScanDoc") || v.getTag().equals("Sign")) {
                    Share_Dialog(filePath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is caught and dropped, which leaves the screen with whatever
        // it had set up so far.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_final_done);

            isPassport = false;

            finalImage = findViewById(R.id.img_final);
            deleteButton = findViewById(R.id.btn_delete);
            shareButton = findViewById(R.id.btn_share);
            homeButton = findViewById(R.id.btn_home);
            valueText = findViewById(R.id.text_value);
            titleImage = findViewById(R.id.img_Id_Title);

            findViewById(R.id.imgBackPage).setOnClickListener(v -> onBackPressed());

            homeButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            intent = getIntent();
            // Extras are checked in the order ScanValue, Passport, ScanDoc, Sign, and the first
            // one present sets the mode. Only Passport sets isPassport.
            if (intent.hasExtra("ScanValue")) {
                scanValue = intent.getStringExtra("ScanValue");
                codeType = intent.getStringExtra("Code");
                valueText.setVisibility(View.VISIBLE);
                finalImage.setVisibility(View.GONE);

                homeButton.setImageResource(R.drawable.save_icon);
                homeButton.setTag("Scan");
                deleteButton.setTag("Scan");
                shareButton.setTag("Scan");

                valueText.setText(scanValue);
                // Both folders are prepared here, although SaveImage later writes into only the
                // one codeType selects.
                Create_folderBar();
                Create_folderQR();
                // The text mode returns early because the code after this chain reads filePath,
                // which this mode never sets.
                return;
            } else if (intent.hasExtra("Passport")) {
                isPassport = true;
                filePath = intent.getStringExtra("Passport");
                valueText.setVisibility(View.GONE);
                finalImage.setVisibility(View.VISIBLE);

                homeButton.setTag("Passport");
                deleteButton.setTag("Passport");
                shareButton.setTag("Passport");

                // The image is decoded up front. For a PDF path this bitmap is not shown, since
                // the check below puts up a placeholder icon.
                bitmap = Common.decodeFile(new File(filePath));

                titleImage.setImageResource(R.drawable.passport_title);
            } else if (intent.hasExtra("ScanDoc")) {
                filePath = intent.getStringExtra("ScanDoc");
                valueText.setVisibility(View.GONE);
                finalImage.setVisibility(View.VISIBLE);

                homeButton.setTag("ScanDoc");
                deleteButton.setTag("ScanDoc");
                shareButton.setTag("ScanDoc");

                bitmap = Common.decodeFile(new File(filePath));
            } else if (intent.hasExtra("Sign")) {
                filePath = intent.getStringExtra("Sign");
                valueText.setVisibility(View.GONE);
                finalImage.setVisibility(View.VISIBLE);

                homeButton.setTag("Sign");
                deleteButton.setTag("Sign");
                shareButton.setTag("Sign");

                bitmap = Common.decodeFile(new File(filePath));
                titleImage.setImageResource(R.drawable.signature_title);
            }

            // Any path containing ".pdf" anywhere is shown as the generic PDF icon instead of its
            // decoded bitmap.
            if (filePath.contains(".pdf")) {
                finalImage.setImageResource(R.drawable.pdf);
            } else {
                finalImage.setImageBitmap(bitmap);
            }
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the FB banner and this activity's interstitial before super.onDestroy(). A
            // failure is only logged.
            AdmobApplication.admobApp.FBBannerDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            AdmobApplication.admobApp.FBBannerPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Refreshes the static application reference on every resume; the ad helpers,
            // onBackPressed and onDestroy all go through it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            // Online with Show_G_Ad, the Google banner and interstitial load only after the
            // consent check returns, and the FB banner view is hidden. Online without it, the
            // Google banner view is hidden and the FB pair loads. Offline, both banner views are
            // hidden and no ads load.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentRequired) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));

                                loadBanner();
                                loadInterstitial(consentSDK);
                            }catch (Exception e){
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
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
