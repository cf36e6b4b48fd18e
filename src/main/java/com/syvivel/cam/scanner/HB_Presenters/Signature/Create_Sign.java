/*
 * Lets the user draw a signature on a SignaturePad, change pen width and colour, and save the
 * drawing either as a single image file or as a one-page PDF recorded in the database. Saving runs
 * Save_Dialog, then setbitmap, then saveCroppedImage. The PDF path continues through
 * InsertImageAsync, generatePdf, InsertPdfAsync and DeleteImageAsync, each started from the
 * previous step's callback. Each finished save, and the back button, goes through ShowAD, which
 * shows an interstitial when one is loaded and then calls BackScreen. The backPressed flag, set
 * just before ShowAD, tells BackScreen whether to simply close or to open FinalPageActivity with
 * the saved file's path.
 */
package com.syvivel.cam.scanner.HB_Presenters.Signature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.syvivel.cam.scanner.HB_Async.AsyncTaskCallback;
import com.syvivel.cam.scanner.HB_Async.DeleteImageAsync;
import com.syvivel.cam.scanner.HB_Async.InsertImageAsync;
import com.syvivel.cam.scanner.HB_Async.InsertPdfAsync;
import com.syvivel.cam.scanner.HB_Common.GeneratePdf;
import com.syvivel.cam.scanner.HB_Presenters.Common.FinalPageActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;
import com.syvivel.cam.scanner.HB_utils.ColorPickerDialog;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;
import com.williamww.silkysignature.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Create_Sign extends AppCompatActivity {
    public static String str_share;
    /**
     * Chooses BackScreen's route: true closes the screen, false opens FinalPageActivity. It is
     * written right before each ShowAD call because ad callbacks read it later.
     */
    boolean backPressed;
    String documentName;
    Activity activity;
    LinearLayout selectLayout, clearLayout, colorPickerLayout, saveLayout;
    SignaturePad signaturePad;
    public Bitmap signatureBitmap, bitmap_final;
    /**
     * Static and set by Create_folderSign during onCreate; saveCroppedImage builds every file path
     * from it, so it must be set before a save.
     */
    public static File destination_Sign;
    boolean storageMounted;
    /**
     * Toggled by selectsign: true means the pad's maximum stroke width is 1, false means 5.
     */
    boolean thinPen = false;
    int penColor = Color.BLACK;
    /**
     * Set by saveCroppedImage; BackScreen reads its path when backPressed is false.
     */
    File savedFile;
    ImageView backPageView;
    InterstitialAd fbInterstitialAd;
    /**
     * Rows inserted from this screen. Its size gives the next image priority, and generatePdf
     * builds the PDF from it.
     */
    public List<Images> imagesList;
    Images currentImage;
    /**
     * Stays null until the first GeneratePdf callback, so only that first callback inserts a Pdf
     * row.
     */
    private Pdf pdf;

    @Override
    public void onBackPressed() {
        // Marks this as a plain exit so BackScreen finishes rather than opening the result page.
        backPressed = true;
        ShowAD();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_maker);
        activity = Create_Sign.this;
        imagesList = new ArrayList<>();
        backPageView = findViewById(R.id.imgBackPage);
        clearLayout = findViewById(R.id.linear_sign_clear);
        saveLayout = findViewById(R.id.linear_sign_save);
        colorPickerLayout = findViewById(R.id.linear_sign_colorpicker);
        selectLayout = findViewById(R.id.linear_sign_select);
        signaturePad = findViewById(R.id.signature_pad);
        // Width limits of 2 and 5 are the thick-pen state, matching thinPen starting false.
        signaturePad.setPenColor(penColor);
        signaturePad.setMinWidth(2);
        signaturePad.setMaxWidth(5);
        selectLayout.setOnClickListener(new selectsign());
        clearLayout.setOnClickListener(new cancelsign());
        colorPickerLayout.setOnClickListener(new pickcolor());
        saveLayout.setOnClickListener(new savesign());
        backPageView.setOnClickListener((View v) -> {
            onBackPressed();
        });
        // Picks the output folder now, before any save can need destination_Sign.
        Create_folderSign();
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped because admobApp is only assigned in onResume and fbInterstitialAd may never
            // have been created.
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void BackScreen() {
        if (backPressed) {
            finish();
            // Passing 0 for both animations closes without a transition.
            overridePendingTransition(0, 0);
        } else {
            Intent finalpageintent = new Intent(activity, FinalPageActivity.class);
            // Relies on saveCroppedImage having set savedFile; this branch follows an image save.
            finalpageintent.putExtra("Sign", (savedFile.getPath()));
            startActivity(finalpageintent);
            finish();
        }
    }

    private void ShowAD() {
        // When the Google flag is set, Facebook ads are not tried here; with no loaded Google ad
        // the screen moves on at once.
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                // The callback defers BackScreen until the ad is dismissed or fails to show, so
                // navigation waits for the ad.
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                BackScreen();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                BackScreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clears the shown ad from the application object once it is on
                                // screen.
                                AdmobApplication.admobApp.mInterstitialAd = null;
                            }
                        });
                AdmobApplication.admobApp.displayLoadedAd(this);
                // Returning here keeps BackScreen from running twice, once now and once from the
                // callback.
                return;
            }
            BackScreen();
        } else if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {
            // No BackScreen call here: the listener built in loadFBInterstitial calls it when this
            // ad is dismissed.
            fbInterstitialAd.show();
        } else {
            BackScreen();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void generatePdf(String type, String fileName) {
        // An empty list shows a message and writes nothing.
        if (imagesList != null && !imagesList.isEmpty()) {
            /*Generate Pdf Async*/
            new GeneratePdf(imagesList, activity, fileName, "Sign", path -> {
                /*Insert Pdf In Database*/
                if (pdf == null) {
                    // Id 0 is set before the insert; the id handed back by the insert callback is
                    // copied in at handleResponse.
                    pdf = new Pdf();
                    pdf.setId(0);
                    pdf.setFileId(0);
                    pdf.setPath(path);
                    // The created date uses day/month/year with slashes.
                    pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                    new InsertPdfAsync(pdf, activity, new AsyncTaskCallback<Pdf>() {
                        @Override
                        public void handleResponse(Pdf pdf) {
                            Create_Sign.this.pdf.setId(pdf.getId());
                            // Only the first image row is removed, along with its file on disk,
                            // once the PDF holds the signature. After a first save the list holds
                            // just that one image.
                            Images item = imagesList.get(0);
                            new DeleteImageAsync(item, activity, new AsyncTaskCallback<Images>() {
                                @Override
                                public void handleResponse(Images images) {
                                    File file = new File(images.getPath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Toast.makeText(activity, "Success", Toast.LENGTH_LONG).show();
                                    // Set to true so BackScreen just finishes; the PDF flow does
                                    // not open FinalPageActivity.
                                    backPressed = true;
                                    ShowAD();
                                }

                                @Override
                                public void handleFault(Exception e) {

                                }
                            }).execute();
                        }

                        @Override
                        public void handleFault(Exception e) {

                        }
                    }).execute();
                }
            }).execute();
        } else {
            Toast.makeText(this, getString(R.string.empty_file), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadBanner() {
        // Fills the adbanner_view container with a Google banner through the application object.
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        RelativeLayout adContainerView = findViewById(R.id.adbanner_fb_view);
        LinearLayout adView = findViewById(R.id.fb_banner_container);
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, adContainerView, adView);
    }

    private void loadFBInterstitial() {
        // Releases any earlier interstitial before building a new one, since onResume runs this on
        // each return to the screen.
        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        fbInterstitialAd = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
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
            // A purchase skips the load; the ad object is still created above.
            if (!MyPurchase.IsPurchase()) {
                // Load a new interstitial.
                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build();
                fbInterstitialAd.loadAd(loadAdConfig);
            }
        } catch (Exception e) {
        }
    }

    private void loadInterstitial(ConsentSDK consentSdk) {
        AdmobApplication.admobApp.createWallAd(this, consentSdk);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the static application reference that ShowAD, onDestroy and the ad loaders
            // use.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            // When offline, no new ad is requested.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(this);
                    // The Google interstitial is only requested after the consent check reports
                    // back.
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            try {
                                loadInterstitial(consentSdk);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    loadFBInterstitial();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class cancelsign implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Erases the drawing; a later save then stops at the empty-pad check.
            signaturePad.clear();
        }
    }

    class pickcolor implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showColorPickerDialog();
        }
    }

    /**
     * Writes the bitmap under destination_Sign as name_timestamp.jpg. It then either goes to
     * ShowAD (selection "Image") or records the file as an image row and continues to the PDF. For
     * example, the name Contract saved at 14:05:09 gives Contract_14-05-09 followed by the
     * month-day-year date and .jpg.
     */
    private void saveCroppedImage(Bitmap bitmap, String selection, String imageName) {
        try {
            // The timestamp has second resolution on a 24-hour clock, so a later save with the same
            // name does not overwrite the earlier file.
            CharSequence timeStamp = DateFormat.format("HH-mm-ss MM-dd-yy", new Date().getTime());
            String filepath = destination_Sign.toString() + File.separator + imageName + "_" + timeStamp + ".jpg";

            savedFile = new File(filepath);
            // createNewFile only runs when the name is new; the stream below writes either way.
            if (!savedFile.exists())
                savedFile.createNewFile();

            try (FileOutputStream out = new FileOutputStream(savedFile)) {
                // The data is lossless PNG, so quality 100 has no effect; only the name ends in
                // .jpg. The try-with-resources closes the stream even if compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }

            // Save_Dialog relabels its radio buttons "Image" and "PDF", so this test separates the
            // two choices.
            if (selection.contains("Image")) {
                Toast.makeText(activity, "Success", Toast.LENGTH_LONG).show();
                // false so BackScreen opens FinalPageActivity with savedFile.
                backPressed = false;
                ShowAD();
            } else {
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                currentImage = new Images();
                currentImage.setId(0);
                currentImage.setFileId(0);
                currentImage.setPath(savedFile.getPath());
                // Priority is one more than the rows already held, e.g. 1 for the first save.
                currentImage.setPriority(imagesList.size() + 1);
                currentImage.setSecondPath(savedFile.getPath());
                currentImage.setAddedAt(df.format(today));
                new InsertImageAsync(currentImage, activity, new AsyncTaskCallback<Images>() {
                    @Override
                    public void handleResponse(Images images) {
                        // The row handed back by the insert callback, not currentImage, is added
                        // to the list before the PDF is built.
                        imagesList.add(images);
                        generatePdf("Sign", imageName);
                    }

                    @Override
                    public void handleFault(Exception e) {

                    }
                }).execute();
            }
        } catch (Exception e) {
            e.toString();

        }
    }

    class savesign implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Saving a blank pad is refused with a message before the dialog opens.
            if (signaturePad.isEmpty()) {
                Toast.makeText(activity, "Please make signature first", Toast.LENGTH_LONG).show();
            } else {
                Save_Dialog();
            }
        }
    }

    class selectsign implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the maximum width changes; the minimum of 2 set in onCreate stays.
            if (thinPen) {
                signaturePad.setMaxWidth(5);
                thinPen = false;
            } else {
                signaturePad.setMaxWidth(1);
                thinPen = true;
            }

        }
    }

    private void showColorPickerDialog() {
        // The colour chosen in the dialog goes straight to the pad; white is passed as the
        // dialog's starting colour.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity, Color.WHITE, color -> signaturePad.setPenColor(color));
        colorPickerDialog.show();
    }


    public void Create_folderSign(){
        // Falls back to an app-private directory of the same name when external storage is not
        // mounted. mkdirs also creates missing parent folders.
        storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (storageMounted) {
            destination_Sign = Constants.BaseDir.SIGNFile;
            if (!destination_Sign.exists()) {
                destination_Sign.mkdirs();
            }
        } else {
            destination_Sign = getDir(Constants.BaseDir.SIGNFile.getName(), MODE_PRIVATE);
        }
    }

    public void Save_Dialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_layout_save_id_document, null);
            builder.setView(dialogView);

            final AlertDialog alertDialog = builder.create();


            EditText nameEdit = dialogView.findViewById(R.id.save_edit_Name);
            // The button with id Btn_Save is held in saveButton and performs the save; the one with
            // id Btn_Cancel only dismisses.
            Button saveButton = dialogView.findViewById(R.id.Btn_Save);
            Button cancelButton = dialogView.findViewById(R.id.Btn_Cancel);
            ImageView save_img_Close = dialogView.findViewById(R.id.save_img_Close);
            RadioButton select_image = dialogView.findViewById(R.id.radiobtn_SinglePage);
            RadioButton select_pdf = dialogView.findViewById(R.id.radiobtn_TwoPage);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
            // These labels are the strings saveCroppedImage tests, whatever text the layout
            // defines.
            select_image.setText("Image");
            select_pdf.setText("PDF");
            nameEdit.requestFocus();

            save_img_Close.setOnClickListener((View v) -> {
                alertDialog.dismiss();
            });

            cancelButton.setOnClickListener((View v) -> {
                alertDialog.dismiss();
            });

            saveButton.setOnClickListener((View v) -> {
                // Reads the label of whichever radio button is checked.
                String selection = ((RadioButton) dialogView.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();
                documentName = nameEdit.getText().toString().trim();
                // An empty or all-space name keeps the dialog open, since the return skips
                // dismiss.
                if (documentName.isEmpty()) {
                    Toast.makeText(activity, "Please enter document name", Toast.LENGTH_LONG).show();
                    return;
                }
                signatureBitmap = signaturePad.getSignatureBitmap();
                // An opacity of 255 keeps every pixel's alpha as it was.
                bitmap_final = setbitmap(signatureBitmap, 255);
                saveCroppedImage(bitmap_final, selection, documentName);
                alertDialog.dismiss();
            });
            alertDialog.show();

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns the bitmap with each pixel's alpha and colour scaled by opacity/255 through DST_IN.
     * An immutable input is first copied to a mutable ARGB_8888 bitmap, so only a mutable input is
     * changed in place. For opacity 128 the fill is 0x80000000 and alpha is roughly halved; 255
     * gives 0xFF000000 and leaves pixels unchanged.
     */
    public Bitmap setbitmap(Bitmap myBitmap, int opacity) {
        Bitmap Transparent_Bitmap = myBitmap;
        if (!Transparent_Bitmap.isMutable()) {
            Transparent_Bitmap = Transparent_Bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(Transparent_Bitmap);
        // Masking to 0-255 keeps the shift below within the alpha byte; 300 would become 44.
        opacity = opacity & 0xff;
        canvas.drawColor(opacity << 24, PorterDuff.Mode.DST_IN);
        return Transparent_Bitmap;
    }
}
