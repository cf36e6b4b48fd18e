/*
 * Lets the user take a photo or pick one from the gallery, crops it with UCrop, sends it through
 * FilterImageActivity, and shows the filtered bitmap as a preview that can be passed on for text
 * recognition. Control runs click handler, then camera or gallery (asking for permission first if
 * needed), then onActivityResult, which starts the crop, then the filter screen, and finally shows
 * the preview. Bitmaps move between screens through static holders, Constants.croppedImageBitmap
 * and the BitmapHelper singleton, not through Intent extras. Leaving the screen goes through
 * Show_Ad and BackScreen, with backPressed deciding whether RecogniseActivity opens or the
 * activity just finishes.
 */
package com.syvivel.cam.scanner.HB_Presenters.OCR;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.google.android.gms.vision.text.TextRecognizer;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Presenters.RecogniseActivity;
import com.syvivel.cam.scanner.HB_utils.BitmapHelper;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.ExifUtil;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Screen that drives the image pipeline: capture or pick, crop, filter, then preview. It also
 * handles the main buttons and the camera/gallery dialog buttons in one onClick.
 */
public class OCRScanActivity extends AppCompatActivity implements View.OnClickListener {
    Dialog cameraGalleryDialog;
    TextRecognizer detector;
    private Uri imageUri;
    private String cameraImagePath;
    private Uri cameraImageUri;
    LinearLayout recogniseText, gallery, camera, previewBottomMenu;
    RelativeLayout contentLayout;
    Activity activity;
    ImageView previewImg,backButton,addOcrButton;
    /**
     * Request code for FilterImageActivity; its result is handled in the REQUEST_FILTER branch of
     * onActivityResult.
     */
    private static final int REQUEST_FILTER = 16;
    private InterstitialAd fbInterstitialAd;
    Bitmap previewBitmap;
    /**
     * Permission request codes; onRequestPermissionsResult uses them to re-enter the camera or
     * gallery method once access is granted.
     */
    private static final int OPEN_CAMERA = 14;
    private static final int OPEN_GALLERY = 15;
    /**
     * Fixed cache file "temp.jpg" that the camera app writes into and onActivityResult reads back.
     * Each capture overwrites the previous one.
     */
    File cameraTempFile;

    private static final int CAMERA = 13;
    /**
     * Request codes for the gallery picker and the camera capture; onActivityResult tells the two
     * sources apart by these values.
     */
    private static final int GALLERY = 12;
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Set just before Show_Ad. True means BackScreen only finishes; false means it opens
     * RecogniseActivity first.
     */
    boolean backPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);

        activity = OCRScanActivity.this;
        recogniseText = findViewById(R.id.layout_recognize);
        previewImg = findViewById(R.id.previewImg);
        gallery = findViewById(R.id.layout_gallery);
        camera = findViewById(R.id.layout_Camera);
        backButton = findViewById(R.id.imgBackPage);
        addOcrButton = findViewById(R.id.img_add_ocr);
        previewBottomMenu = findViewById(R.id.previewBottomMenu);
        previewBottomMenu.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.r2);

        detector = new TextRecognizer.Builder(getApplicationContext()).build();
        cameraTempFile = new File(getCacheDir(), "temp.jpg");

        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addOcrButton.setOnClickListener(this);
    }

    /**
     * Starts UCrop from sourceUri into a fixed cache file, SampleCropImage.jpg, so each crop
     * replaces the last. The result returns to onActivityResult under UCrop.REQUEST_CROP. Any
     * exception here is swallowed, so a failed start leaves the screen as it is.
     */
    private void CreateImage(Uri sourceUri) {
        try {
            String fileName = SAMPLE_CROPPED_IMAGE_NAME + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(getCacheDir(), fileName));
            UCrop.of(sourceUri, destinationUri).start(activity);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // For a gallery pick, the preview views are shown before cropping even starts. The
            // picked content Uri goes straight to UCrop.
            if (requestCode == GALLERY) {
                if (resultCode == RESULT_OK && data != null) {
                    contentLayout.setVisibility(View.GONE);
                    previewImg.setVisibility(View.VISIBLE);
                    previewBottomMenu.setVisibility(View.VISIBLE);
                    Uri contentURI = data.getData();
                    CreateImage(contentURI);
                }
            } else if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                if (resultCode == RESULT_OK) {
                    launchMediaScanIntent();
                    try {
                        // cameraTempFile is set in onCreate too, so the photo is found even if
                        // the activity was recreated while the camera app was in front.
                        Uri contentURI = Uri.fromFile(cameraTempFile);
                        CreateImage(contentURI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    File file = new File(resultUri.getPath());
                    try {
                        String imgpath = resultUri.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // Rotates the decoded bitmap according to the EXIF orientation stored in
                        // the cropped file, so the next screen sees it upright.
                        bitmap = ExifUtil.rotateBitmap(imgpath, bitmap);
                        // The bitmap reaches the filter screen only through this static field;
                        // FilterImage puts nothing in the Intent except the "fromCG" marker.
                        Constants.croppedImageBitmap = bitmap;
                        FilterImage(bitmap, REQUEST_FILTER);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            } else if (requestCode == REQUEST_FILTER) {
                // The filtered result comes back through the BitmapHelper singleton and not
                // through the result Intent.
                if (resultCode == RESULT_OK) {
                    // A missing bitmap shows a toast and returns early, leaving the preview and
                    // the recognise button as they were.
                    if (BitmapHelper.getInstance().getBitmap() == null) {
                        Toast.makeText(activity, "Something wen't wrong.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        previewBitmap = BitmapHelper.getInstance().getBitmap();
                        previewImg.setVisibility(View.VISIBLE);
                        previewBottomMenu.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        previewImg.setImageBitmap(previewBitmap);
                        // Clears Constants.BaseDir.OCRFile each time a filtered image arrives. A
                        // failure inside deleteRecursive is caught below, after the preview has
                        // already been set.
                        deleteRecursive(Constants.BaseDir.OCRFile);

                        // The listener is replaced on every filter result. It reads the
                        // previewBitmap field when clicked, so it always sends the latest preview.
                        recogniseText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Puts the preview back into the singleton so it holds this image
                                // when BackScreen opens RecogniseActivity.
                                BitmapHelper.getInstance().setBitmap(previewBitmap);
                                if (BitmapHelper.getInstance().getBitmap() == null) {
                                    Toast.makeText(OCRScanActivity.this, "Something wrong", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Clearing the flag makes BackScreen go forward to
                                    // RecogniseActivity instead of only finishing.
                                    backPressed = false;
                                    Show_Ad();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Opens FilterImageActivity for a result under the given request code. The bitmap argument is
     * not put in the Intent; the image travels through Constants.croppedImageBitmap.
     */
    private void FilterImage(Bitmap bitmap, int requestCode) {
        Intent intent = new Intent(activity, FilterImageActivity.class);
        intent.putExtra("fromCG", "OCR");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Picks the ad network from AdmobApplication.Show_G_Ad. If no interstitial is loaded,
     * BackScreen runs at once. Otherwise it runs from the ad's dismiss callback, and for Google
     * ads also when the ad fails to show.
     */
    private void Show_Ad() {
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
                        // Drops the application's reference to the interstitial once it is on
                        // screen. The callback object is still held by the ad, so dismissal still
                        // reaches BackScreen.
                        AdmobApplication.admobApp.mInterstitialAd = null;

                    }
                });
                AdmobApplication.admobApp.displayLoadedAd(OCRScanActivity.this);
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
     * Ends the screen after the ad step. On back press it finishes with no transition animation.
     * Otherwise it starts RecogniseActivity and then finishes, so this screen is not left on the
     * back stack.
     */
    private void BackScreen() {
        if (backPressed) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            startActivity(new Intent(this, RecogniseActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // BackScreen finishes the activity, after the ad when one is shown.
        backPressed = true;
        Show_Ad();
    }

    /**
     * Shows the Google banner in adbanner_view; onResume calls it after the consent check returns.
     */
    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }

    /**
     * Builds a fresh Facebook interstitial on each resume, destroying the earlier one first. The
     * ad loads only for users who have not purchased, and load errors are ignored. Only
     * onInterstitialDismissed moves the flow on, through BackScreen.
     */
    private void loadFBInterstitial() {

        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        fbInterstitialAd = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);
        InterstitialAdListener fbInterstitialAdListener = new InterstitialAdListener() {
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
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(fbInterstitialAdListener)
                        .build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Has AdmobApplication prepare its Google interstitial with the consent result, so Show_Ad can
     * later find it loaded.
     */
    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(OCRScanActivity.this, consentSDK);
    }

    /**
     * Rotates the whole bitmap with filtering on; createBitmap resizes the output to fit, so a
     * 400x300 image turned by 90 degrees comes back 300x400.
     */
    public static Bitmap rotateImage(Bitmap img, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Without camera permission it only asks, and onRequestPermissionsResult calls back in when
     * access is granted. With permission it hands the camera a FileProvider Uri (authority
     * packageName + ".fileprovider") for cameraTempFile, so the full-size photo is written there
     * rather than returned in the Intent.
     */
    private void getImageFromCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraTempFile = new File(getCacheDir(), "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", cameraTempFile));
            startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
        }
        // The dialog only exists once it has been opened from the add button
        if (cameraGalleryDialog != null) {
            cameraGalleryDialog.dismiss();
        }
    }

    /**
     * Asks for both storage permissions, but onRequestPermissionsResult checks only the first
     * grant result, the read permission, before retrying.
     */
    private void getImageFromGallery() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_GALLERY);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
        }
        if (cameraGalleryDialog != null) {
            cameraGalleryDialog.dismiss();
        }
    }

    /**
     * Broadcasts a media scan request for imageUri, with the Uri set as the Intent data.
     */
    private void launchMediaScanIntent() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * createTempFile adds a unique part after the "JPEG_<timestamp>_" prefix, so two calls in the
     * same second still get different files. On IOException it returns null and cameraImagePath
     * keeps its earlier value.
     */
    private File createImageFile() {
        File image = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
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

    /**
     * Builds a new untitled dialog on every call and stores it in the field the camera and gallery
     * methods dismiss. Its two buttons go to this activity's onClick.
     */
    private void showCameraGalleryDialog() {
        cameraGalleryDialog = new Dialog(this, R.style.TemplateDialog);
        cameraGalleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraGalleryDialog.setContentView(R.layout.camera_gallery_dialog);
        cameraGalleryDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
        cameraGalleryDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);
        cameraGalleryDialog.show();
    }

    /**
     * Deletes depth-first, children before the directory, because File.delete fails on a non-empty
     * directory. requireNonNull throws NullPointerException when listFiles returns null, and the
     * boolean results of delete are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        // Main-layout buttons and dialog buttons share cases, so both the camera and the gallery
        // path can be reached from two places.
        switch (view.getId()) {
            case R.id.imgBackPage:
                onBackPressed();
                break;
            case R.id.layout_Camera:
            case R.id.cameraBtn:
                getImageFromCamera();
                break;
            case R.id.layout_gallery:
            case R.id.galleryBtn:
                getImageFromGallery();
                break;
            case R.id.img_add_ocr:
                showCameraGalleryDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Retries the original action only when the first grant result is PERMISSION_GRANTED. A denial
     * or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case OPEN_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getImageFromCamera();
                break;
            case OPEN_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getImageFromGallery();
                break;
        }
    }

    /**
     * Refreshes the static AdmobApplication reference on every resume before any ad call uses it.
     * Online with Google ads, it hides the Facebook banner and loads Google ads after the consent
     * check. Online with Facebook ads, it hides the Google banner and loads Facebook ads. Offline,
     * both banners are hidden and no interstitial is loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    final ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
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
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBBanner();
                    loadFBInterstitial();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the Facebook banner. Errors, such as admobApp not yet being set, are only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the Facebook banner and this screen's interstitial before the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            AdmobApplication.admobApp.FBBannerDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
