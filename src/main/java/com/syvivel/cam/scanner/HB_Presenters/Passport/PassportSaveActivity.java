/*
 * Lets the user take or pick a passport photo, crops it in uCrop and hands the cropped bitmap to
 * FilterImageActivity through the static Constants.croppedImageBitmap. The add button opens a
 * dialog whose camera and gallery buttons check runtime permissions first. When a permission has
 * to be asked for, onRequestPermissionsResult reruns the same action once it is granted.
 * onActivityResult sends each picked image through CreateImage into uCrop, then decodes the
 * cropped file and forwards it. onResume loads AdMob or Facebook ads depending on
 * AdmobApplication.Show_G_Ad, and back navigation tries to show an interstitial before BackScreen
 * closes the screen.
 */
package com.syvivel.cam.scanner.HB_Presenters.Passport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.ExifUtil;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;
import com.labters.documentscanner.helpers.ScannerConstants;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PassportSaveActivity extends AppCompatActivity implements View.OnClickListener

{

    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Request code whose OK result forwards ScannerConstants.selectedImageBitmap to the filter
     * screen, instead of a uCrop output file.
     */
    private static final int REQUEST_CROP = 10;
    private static final int CAMERA = 13;
    /**
     * Request code for the ACTION_PICK gallery intent; its result URI is read from the returned
     * intent's data.
     */
    private static final int GALLERY = 12;
    /**
     * Request code for the camera capture intent. Its image is read back from tempImageFile rather
     * than from the returned intent.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    /**
     * Permission request codes. onRequestPermissionsResult maps each one back to the picker that
     * asked for it.
     */
    private static final int OPEN_CAMERA = 14;
    private static final int OPEN_GALLERY = 15;
    /**
     * Result code is checked in onActivityResult before any other request code, and its URI goes
     * straight to CreateImage.
     */
    public static final int PICK_IMAGE = 1;
    /**
     * Holds the record built by the latest CreateImage call; this class fills it in but never
     * stores it.
     */
    Images currentImage;
    /**
     * Only its size is read, to number the next image's priority; onCreate starts it empty.
     */
    List<Images> images;
    ImageView backButton, addPassportButton;
    /**
     * Cache file the camera app writes into. It must still be set when the
     * SELECT_PICTURE_FROM_CAMERA result arrives.
     */
    File tempImageFile;

    /**
     * Set only by onBackPressed. It lets ad callbacks close the screen only after the user asked
     * to leave.
     */
    boolean backPressed = false;
    /**
     * Recreated on every onResume by loadFBInterstitial, and destroyed in onDestroy.
     */
    InterstitialAd fbInterstitialAd;
    private String cameraImagePath;
    private Uri cameraImageUri;

    /**
     * Same object as this, set in onCreate. It is used as the context for permissions and intents,
     * and as the activity uCrop reports back to.
     */
    Activity activity;
    /**
     * Built anew by showCameraGalleryDialog. Both picker methods dismiss it, so they rely on it
     * having been shown first, which the dialog buttons and the permission retries satisfy.
     */
    Dialog cameraGalleryDialog;

    /**
     * Shared exit point for the back action and for both ad networks' close callbacks. Passing 0,
     * 0 removes the exit animation.
     */
    private void BackScreen() {
        if (backPressed) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    // Records the picked image and opens it in uCrop for cropping.
    private void CreateImage(Uri resultUri) {


        try {

            // The added-at value is today's date formatted as day/month/year with slashes.
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Images image = new Images();
            currentImage = image;
            image.setId(0);
            image.setFileId(1);
            // Both paths are the source URI's path, not the cropped file, since cropping hasn't
            // happened yet.
            image.setPath(resultUri.getPath());
            // With the list as onCreate leaves it, size is 0, so the priority comes out as 1.
            image.setPriority(images.size() + 1);
            image.setSecondPath(resultUri.getPath());
            String formattedDate = df.format(c);
            image.setAddedAt(formattedDate);

            String destinationFileName = "SampleCropImage.jpg";

            // uCrop always writes to the same cache file name, so each crop overwrites the last
            // one. Its result returns to onActivityResult under UCrop.REQUEST_CROP.
            UCrop.of(resultUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)))
                    .start(activity);


        } catch (Exception e) {
            // Any failure here is swallowed, so the crop screen just doesn't open.
            e.toString();
        }
    }

    /**
     * Chooses the ad network with Show_G_Ad. If the interstitial isn't loaded, the screen closes
     * at once; otherwise closing waits for an ad callback. For AdMob that is dismissal or a
     * failure to show; for Facebook it is the dismissal listener set in loadFBInterstitial.
     */
    private void ShowAD() {
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {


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
                        // Clears the shared reference once the ad is on screen.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                    }
                });

                AdmobApplication.admobApp.displayLoadedAd(this);
            } else {
                BackScreen();
            }
        } else {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {
                fbInterstitialAd.show();

            } else {
                BackScreen();
            }
        }
    }

    /**
     * Results are matched in order: PICK_IMAGE, REQUEST_CROP, GALLERY, SELECT_PICTURE_FROM_CAMERA,
     * then uCrop's own request code. A cancelled result in any branch does nothing and leaves the
     * user on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // An OK result with no intent carries no URI, so nothing is cropped.
            if (data == null) {
                return;
            }
            try {
                Uri resultUri = data.getData();
                try {
                    CreateImage(resultUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (requestCode == REQUEST_CROP) {
                if (resultCode == RESULT_OK) {

                    if (ScannerConstants.selectedImageBitmap != null) {

                        try {
                            // finish() only schedules the close, so the startActivity below still
                            // runs. Back from the filter screen then doesn't return here.
                            finish();
                            Constants.croppedImageBitmap = ScannerConstants.selectedImageBitmap;
                            Intent in = new Intent(activity, FilterImageActivity.class);
                            in.putExtra("from", "Passport");
                            startActivity(in);
                        } catch (Exception e) {
                            e.toString();
                        }

                    }
                }
            } else {

                if (requestCode == GALLERY) {
                    if (resultCode == RESULT_OK) {

                        // The picked image's content URI goes to uCrop unchanged.
                        if (data != null) {
                            Uri contentURI = data.getData();
                            CreateImage(contentURI);
                        }
                    }
                } else if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                    if (resultCode == RESULT_OK) {
                        try {


                            // The capture intent was given EXTRA_OUTPUT, so the photo is in
                            // tempImageFile and is opened as a file URI.
                            CreateImage(Uri.fromFile(tempImageFile));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                } else {

                    // uCrop's output URI points at the cache file chosen in CreateImage.
                    if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

                        Uri imageUri = UCrop.getOutput(data);
                        if (imageUri == null)
                            return;

                        File file = new File(imageUri.getPath());

                        // The file is decoded to a full-size bitmap in memory before being handed
                        // on.
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        try {
                            finish();
                            // The bitmap and the file path go through ExifUtil.rotateBitmap, and
                            // its return value is what the filter screen receives.
                            myBitmap = ExifUtil.rotateBitmap(imageUri.getPath(), myBitmap);
                            Constants.croppedImageBitmap = myBitmap;
                            Intent in = new Intent(activity, FilterImageActivity.class);
                            in.putExtra("from", "Passport");
                            startActivity(in);
                        } catch (Exception e) {
                            e.toString();
                        }


                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        UCrop.getError(data);
                    }


                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // BackScreen only finishes the activity when this flag is true, so ad dismissal and ad
        // failure close the screen only when leaving was requested.
        backPressed = true;
        // The screen closes through ShowAD's callbacks, or at once if no ad is ready.
        ShowAD();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // One listener serves this screen's two buttons and the dialog's two buttons, told apart
        // by view id.
        switch (v.getId()) {
            case R.id.imgBackPage:
                onBackPressed();
                break;
            case R.id.img_add_passport:
                showCameraGalleryDialog();
                break;
            case R.id.cameraBtn:
                getImageFromCamera();
                break;
            case R.id.galleryBtn:
                getImageFromGallery();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_galary);
        activity = this;

        backButton = findViewById(R.id.imgBackPage);
        addPassportButton = findViewById(R.id.img_add_passport);
        // Starts empty; CreateImage reads its size.
        images = new ArrayList<>();


        backButton.setOnClickListener(this);
        addPassportButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each network's cleanup has its own try, so a failure in the AdMob cleanup can't skip the
        // Facebook cleanup.
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdmobApplication.admobApp.FBNativeDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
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

    /**
     * File.createTempFile adds a unique part between the JPEG_timestamp_ prefix and the .jpg
     * suffix in the app's pictures folder. It returns null if creation fails, and then
     * cameraImagePath keeps its old value.
     */
    private File createImageFile() {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null) {
            cameraImagePath = image.getAbsolutePath();
        }
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OPEN_CAMERA) {
            // Only the first grant result is checked; for the gallery request that is
            // READ_EXTERNAL_STORAGE. If it is denied, nothing is retried.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFromCamera();
            }
        } else if (requestCode == OPEN_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFromGallery();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The shared application reference is refreshed before any ad call, because the static
            // field is read throughout this class.
            AdmobApplication.admobApp = ((AdmobApplication) getApplication());
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    // Ads load only inside the consent callback, whatever consent answer comes
                    // back, and the consent object is passed to the loaders.
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentAgreed) {
                            try {
                                // The unused network's banner container is hidden before the other
                                // network's ads load, as in the Facebook branch below.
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
                // Offline, both banner containers are hidden and no interstitial is loaded, so
                // ShowAD falls through to BackScreen.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitial(ConsentSDK consentSDK) {

        AdmobApplication.admobApp.createWallAd(this, consentSDK);
    }

    private void loadNativeBanner(ConsentSDK consentSDK) {
        try {
            // A fresh native ad layout is inflated on each resume and passed in to be filled.
            NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(this, findViewById(R.id.adnative_banner_view), findViewById(R.id.adbanner_view), adView, consentSDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(this, findViewById(R.id.native_banner_ad_container), findViewById(R.id.adbanner_fb_view));

    }

    private void loadFBInterstitial() {
        // The previous interstitial is destroyed first, since onResume calls this every time the
        // screen comes back.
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
            // Users for whom MyPurchase.IsPurchase() is true never load the Facebook interstitial.
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            }
        } catch (Exception e) {

        }
    }

    private void showCameraGalleryDialog() {
        // A new dialog is built on each tap, and its buttons route back to onClick.
        cameraGalleryDialog = new Dialog(this, R.style.TemplateDialog);
        cameraGalleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraGalleryDialog.setContentView(R.layout.camera_gallery_dialog);

        cameraGalleryDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
        cameraGalleryDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);

        cameraGalleryDialog.show();
    }

    private void getImageFromGallery() {
        // Only the read permission is checked, but the write permission is requested along with
        // it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_GALLERY);

        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image comes back through the GALLERY branch in onActivityResult.
            startActivityForResult(intent, GALLERY);
        }
        // This runs in both branches, so the dialog closes even while the permission prompt is
        // showing.
        cameraGalleryDialog.dismiss();
    }

    private void getImageFromCamera() {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA);

            } else {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fixed name in the cache folder, so each capture replaces the previous one.
                tempImageFile = new File(getCacheDir(), "temp.jpg");
                // The authority must match a FileProvider declared for this package with the
                // .fileprovider suffix, or getUriForFile throws and the catch below swallows the
                // error.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempImageFile));
                startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);

            }

        } catch (Exception e) {
            // Failures are ignored, and the dialog is still dismissed afterwards.
            e.toString();
        }
        cameraGalleryDialog.dismiss();
    }


}
