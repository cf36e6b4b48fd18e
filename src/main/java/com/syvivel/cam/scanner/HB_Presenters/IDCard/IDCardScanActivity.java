/*
 * Collects the front and the back of an ID card as two filtered images and saves them either as
 * two renamed JPEG files or as one PDF that is also stored in the database. Tapping a side's add
 * button records the side in sourceSide and opens a camera-or-gallery dialog. The picked image
 * goes through a uCrop crop and then FilterImageActivity, and onActivityResult routes each step by
 * request code. Images pass between steps through static holders (Constants, BitmapHelper,
 * FilterImageActivity.imagesList), not through intents. Ad loading in onResume decides how
 * onBackPressed leaves the screen.
 */
package com.syvivel.cam.scanner.HB_Presenters.IDCard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.syvivel.cam.scanner.HB_Async.AsyncTaskCallback;
import com.syvivel.cam.scanner.HB_Async.InsertPdfAsync;
import com.syvivel.cam.scanner.HB_Async.UpdatePdfAsync;
import com.syvivel.cam.scanner.HB_Common.GeneratePdf;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;
import com.syvivel.cam.scanner.HB_utils.BitmapHelper;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IDCardScanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static folder that the image save resolves both the current and the new file names against.
     * Both save paths set it back to null after a successful save.
     */
    public static File subfolder;
    /**
     * Static reference to the running instance, set in onCreate and cleared in onBackPressed and
     * onDestroy. Dialogs, intents and uCrop use it as their Context, so those calls need it to be
     * non-null.
     */
    public static Activity mIDCardScanActivity;
    /**
     * Request codes that onActivityResult switches on. Results from uCrop carry uCrop's own code
     * and are handled in that switch's default branch, so this REQUEST_CROP is a separate code.
     */
    private static final int REQUEST_FILTER = 16;
    private static final int GALLERY = 12;
    private static final int REQUEST_EDIT = 11;
    private static final int REQUEST_CROP = 10;
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    /**
     * Either "Front" or "Back", set just before the source dialog opens. When the filter result
     * arrives, an empty value makes it ignored, and any value other than "Back" is treated as the
     * front.
     */
    String sourceSide = "";
    TextView frontText,backText;
    ImageView frontImage,backImage;
    LinearLayout relativeImageLayout,frontLayout,backLayout;
    RelativeLayout saveOptionLayout;
    LinearLayout saveImageLayout,savePdfLayout;
    Intent launchIntent;
    SharedPreferences prefs;
    Dialog cameraGalleryDialog;
    boolean externalStorageMounted;
    File saveFolder;
    /**
     * File id read from preferences under "id", or 0 when the key is absent. It becomes the fileId
     * of the Pdf row inserted on the first PDF save.
     */
    long savedId;
    /**
     * One entry is added each time a side finishes filtering, in the order the sides were
     * finished. GeneratePdf receives this list, and its size sets the priority of the next image
     * record.
     */
    public List<Images> imagesList;
    /**
     * Null until the first PDF is generated. generatePdf inserts a new row while it is null and
     * updates the existing row afterwards.
     */
    private Pdf pdf;
    /**
     * A fixed cache file name, so each new crop overwrites the previous crop output.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    Images currentImage;
    /**
     * Camera output file in the cache directory. It is read back as a file Uri when the camera
     * result returns.
     */
    File tempImageFile;
    ImageView addBackButton,addFrontButton,backPageButton ;
    private static final int CAMERA = 13;
    /**
     * Permission request codes; onRequestPermissionsResult repeats the matching action once access
     * is granted.
     */
    private static final int OPEN_CAMERA = 14;
    private static final int OPEN_GALLERY = 15;
    /**
     * Facebook interstitial, rebuilt on every resume by loadFBInterstitial and shown by
     * onBackPressed when the Facebook path is in use.
     */
    InterstitialAd fbInterstitialAd;
    /**
     * Binds the views and marks both preview images "unset", because the filter result compares
     * each tag to "Set" to decide when both sides are done. It also prepares the save folder and
     * reads the stored file id. Any exception is swallowed, so a failure part way through leaves
     * later fields unassigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scan_id_card);
            mIDCardScanActivity = IDCardScanActivity.this;

            launchIntent = getIntent();
            if (launchIntent.hasExtra("from_act")) {
                launchIntent.getStringExtra("from_act");
            }
            imagesList = new ArrayList<>();

            backPageButton = findViewById(R.id.imgBackPage);

            saveOptionLayout = findViewById(R.id.layout_save_option);
            saveImageLayout = findViewById(R.id.layout_SaveImage);
            savePdfLayout = findViewById(R.id.layout_SavePdf);

            frontLayout = findViewById(R.id.linear_front);
            backLayout = findViewById(R.id.linear_back);

            addBackButton = findViewById(R.id.img_add_back);
            addFrontButton = findViewById(R.id.img_add_front);


            backText = findViewById(R.id.rvBack_Text);
            frontText = findViewById(R.id.rvFront_Text);

            relativeImageLayout = findViewById(R.id.relative_image);
            frontImage = findViewById(R.id.temp_front);
            backImage = findViewById(R.id.temp_back);

            // The tags must be non-null, because the filter branch calls getTag().equals on both
            // images.
            frontImage.setTag("unset");
            backImage.setTag("unset");

            relativeImageLayout.setVisibility(View.GONE);

            savePdfLayout.setOnClickListener(this);
            saveImageLayout.setOnClickListener(this);

            addBackButton.setOnClickListener(this);
            addFrontButton.setOnClickListener(this);
            backPageButton.setOnClickListener(this);

            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

            Create_folder();

            // getLong already defaults to 0, so both branches end with 0 when the key is missing.
            if (prefs.contains("id")) {
                savedId = prefs.getLong("id", 0);
            } else {
                savedId = 0;
            }
        } catch (Exception ex) {
            ex.toString();
        }

    }
    /**
     * Uses the shared ID card directory when external storage is mounted and creates it if needed.
     * Otherwise it falls back to an app-private directory with the same name.
     */
    public void Create_folder() {

        externalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (externalStorageMounted) {
            saveFolder = Constants.BaseDir.IDCARDFile;
            saveFolder.mkdirs();
        } else {
            // getDir expects a plain name, so it is given the ID card directory's name.
            saveFolder = mIDCardScanActivity.getDir(Constants.BaseDir.IDCARDFile.getName(), Context.MODE_PRIVATE);
        }

    }

    /**
     * One listener serves the screen's buttons and the buttons of the camera/gallery dialog,
     * because showCameraGalleryDialog registers this activity on the dialog's buttons.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.imgBackPage:
                onBackPressed();
                break;
            case R.id.img_add_front:
                showCameraGalleryDialog("Front");
                break;
            case R.id.img_add_back:
                showCameraGalleryDialog("Back");
                break;
            case R.id.galleryBtn:
                getImageFromGallery();
                break;
            case R.id.cameraBtn:
                getImageFromCamera();
                break;
            case R.id.layout_SaveImage:
                Save_Dialog(false);
                break;
            case R.id.layout_SavePdf:
                Save_Dialog(true);
                break;
            default:
                break;

        }

    }
    /**
     * The side is stored before the dialog opens, so it still holds that value when the filter
     * result comes back. A new Dialog is built on each call and kept in a field so that
     * getImageFromCamera and getImageFromGallery can dismiss it.
     */
    private void showCameraGalleryDialog(String frontBack) {
        sourceSide = frontBack;
        cameraGalleryDialog = new Dialog(this, R.style.TemplateDialog);
        cameraGalleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraGalleryDialog.setContentView(R.layout.camera_gallery_dialog);
        cameraGalleryDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
        cameraGalleryDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);
        cameraGalleryDialog.show();
    }

    /**
     * The bitmap argument is not put into the intent. Each caller first stores it in
     * Constants.croppedImageBitmap, and the filter screen is told only which side it is working
     * on.
     */
    private void FilterImage(Bitmap requiredBitmap, int reqCode) {
        Intent getFiltered = new Intent(mIDCardScanActivity, FilterImageActivity.class);
        getFiltered.putExtra("fromCG", sourceSide);
        startActivityForResult(getFiltered, reqCode);
    }

    /**
     * Builds an image record dated in dd/MM/yyyy form with the next priority, then opens uCrop on
     * the picked Uri and writes the crop to the cache file. For example, once the front is added
     * the list holds one entry, so the back gets priority 2. uCrop returns through the default
     * branch of onActivityResult.
     */
    private void CreateImage(final Uri resultUri) {
        try {

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = df.format(c);

            currentImage = new Images();
            currentImage.setId(0L);
            currentImage.setFileId(1L);
            currentImage.setPath(resultUri.getPath());
            currentImage.setPriority(imagesList.size() + 1);
            currentImage.setSecondPath(resultUri.getPath());
            currentImage.setAddedAt(formattedDate);

            String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;
            destinationFileName += ".jpg";

            // The destination is always the same cache file, so cropping the back replaces the
            // front's crop file.
            UCrop.of(resultUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)))
                    .start(mIDCardScanActivity);
        } catch (Exception ex) {
            ex.toString();
        }

    }
    /**
     * If the camera permission is missing, it only asks for it with OPEN_CAMERA, and the
     * permission callback calls this method again. Otherwise the camera writes straight into
     * tempImageFile through a FileProvider Uri. The authority built from the package name must
     * match the provider declared for the app. The dialog is dismissed on both paths.
     */
    private void getImageFromCamera() {
        try {
            if (ContextCompat.checkSelfPermission(mIDCardScanActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mIDCardScanActivity,
                        new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA);
            } else {
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                tempImageFile = new File(getCacheDir(), "temp.jpg");

                Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempImageFile);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(imageCaptureIntent, SELECT_PICTURE_FROM_CAMERA);
            }
        } catch (Exception ex) {
            ex.toString();
        }
        cameraGalleryDialog.dismiss();
    }
    /**
     * Opens the system image picker. The chosen image's Uri comes back under GALLERY.
     */
    private void getImageFromGallery() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, GALLERY);
        cameraGalleryDialog.dismiss();
    }
    /**
     * Each request code is one step of the pipeline: camera or gallery, then uCrop in the default
     * branch, then the filter screen in REQUEST_FILTER. A cancelled step returns without changing
     * any state.
     */
    @Override
    public void onActivityResult(final int reqCode, int resultCode, Intent imageData) {
        super.onActivityResult(reqCode, resultCode, imageData);

        switch (reqCode) {
            case REQUEST_CROP:

                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // This branch takes its bitmap from the scanner library's static holder instead of
                // the result intent.
                Bitmap croppedBitmap = ScannerConstants.selectedImageBitmap;
                if (croppedBitmap == null)
                    return;

                try {
                    Constants.croppedImageBitmap = croppedBitmap;
                    FilterImage(croppedBitmap, REQUEST_FILTER);
                } catch (Exception ex) {
                    ex.toString();
                }

                break;

            case REQUEST_FILTER: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // A null filter bitmap is treated as a failed filter. The picture actually shown,
                // however, comes from BitmapHelper and not from this field.
                if (Constants.filterImageBitmap == null) {
                    Toast.makeText(mIDCardScanActivity, "Something wen't wrong.", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Bitmap bitmap;
                    BitmapDrawable drawable;
                    // Only the side recorded in sourceSide is filled in. It receives the filtered
                    // bitmap as both its background and its image, the first entry of the filter
                    // screen's list is appended to imagesList, and the add button and hint text
                    // are hidden.
                    if (!sourceSide.equalsIgnoreCase("")) {
                        if (sourceSide.equalsIgnoreCase("Back")) {
                            bitmap = BitmapHelper.getInstance().getBack_bit();
                            drawable = new BitmapDrawable(bitmap);
                            backLayout.setBackgroundDrawable(drawable);
                            imagesList.add(FilterImageActivity.imagesList.get(0));
                            backImage.setImageBitmap(bitmap);
                            backImage.setTag("Set");
                            addBackButton.setVisibility(View.GONE);
                            backText.setVisibility(View.GONE);

                        } else {
                            bitmap = BitmapHelper.getInstance().getFront_bit();
                            drawable = new BitmapDrawable(bitmap);
                            frontLayout.setBackgroundDrawable(drawable);
                            imagesList.add(FilterImageActivity.imagesList.get(0));
                            frontImage.setImageBitmap(bitmap);
                            frontImage.setTag("Set");
                            addFrontButton.setVisibility(View.GONE);
                            frontText.setVisibility(View.GONE);

                        }
                        // The save options appear only once both tags read "Set", whichever side
                        // was done first.
                        if (backImage.getTag().equals("Set") && frontImage.getTag().equals("Set")) {
                            saveOptionLayout.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            break;
            case GALLERY:
                if (resultCode != Activity.RESULT_OK || imageData == null) {
                    return;
                }
                Uri selectedImageGalleryUri = imageData.getData();
                try {
                    CreateImage(selectedImageGalleryUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case SELECT_PICTURE_FROM_CAMERA:
                try {
                    if (resultCode == Activity.RESULT_OK) {

                        // Passes the plain file Uri of the temp file instead of the FileProvider
                        // Uri, so resultUri.getPath() in CreateImage yields a real file path.
                        Uri tempUri = Uri.fromFile(tempImageFile);

                        CreateImage(tempUri);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            default:
                // Reads uCrop's output file, rotates it to match its EXIF orientation and hands it
                // to the filter screen the same way as the REQUEST_CROP branch does.
                if (resultCode == Activity.RESULT_OK && reqCode == UCrop.REQUEST_CROP) {
                    final Uri resultUri = UCrop.getOutput(imageData);

                    File croppedFile = new File(resultUri.getPath());
                    Bitmap bmpOut = BitmapFactory.decodeFile(croppedFile.getAbsolutePath());

                    try {
                        String selectedImagePath = resultUri.getPath();
                        bmpOut = ExifUtil.rotateBitmap(selectedImagePath, bmpOut);
                        Constants.croppedImageBitmap = bmpOut;
                        FilterImage(bmpOut, REQUEST_FILTER);

                    } catch (Exception e) {
                        e.toString();
                    }

                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(imageData);
                }
                break;
        }


    }

    /**
     * Asks for a document name and saves the two sides as renamed JPEGs or as a PDF. The dialog
     * closes only on success, so a bad or taken name leaves it open.
     */
    public void Save_Dialog(boolean isPdfFormat) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mIDCardScanActivity);
            View view = getLayoutInflater().inflate(R.layout.dialog_layout_save_id_document, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();

            //initialise views
            final EditText edit_Save_Document_Name = view.findViewById(R.id.save_edit_Name);
            Button Button_Accept = view.findViewById(R.id.Btn_Save);
            RadioGroup mRadioGroup = view.findViewById(R.id.radioGroup);
            ImageView img_Close = view.findViewById(R.id.save_img_Close);
            Button Btn_Cancel = view.findViewById(R.id.Btn_Cancel);

            //make on click listeners
            img_Close.setOnClickListener(v -> dialog.dismiss());
            Btn_Cancel.setOnClickListener(v -> dialog.dismiss());

            // The format is already chosen by the button that opened the dialog, so the radio
            // group is hidden.
            mRadioGroup.setVisibility(View.GONE);
            edit_Save_Document_Name.requestFocus();

            Button_Accept.setOnClickListener(v -> {
                String document_name = edit_Save_Document_Name.getText().toString().trim();

                if (document_name.isEmpty()) {
                    Toast.makeText(IDCardScanActivity.this, "Please enter document name", Toast.LENGTH_LONG).show();
                } else {
                    if (!isPdfFormat) {
                        // For example, the name "card" gives card_front.jpg and card_back.jpg in
                        // subfolder. If either name is taken, the save is refused and the field
                        // shows an error.
                        File frontFile = new File(subfolder, document_name + "_front.jpg");
                        File backFile = new File(subfolder, document_name + "_back.jpg");
                        if (frontFile.exists() || backFile.exists()) {
                            edit_Save_Document_Name.setError("File name already exist use another one");
                            edit_Save_Document_Name.requestFocus();
                        } else {

                            // The current file names come from BitmapHelper and are resolved
                            // against the same subfolder as the targets.
                            String back_url = BitmapHelper.getInstance().getBack_url();
                            String front_url = BitmapHelper.getInstance().getFront_url();
                            File from_b = new File(subfolder, back_url);
                            File from_f = new File(subfolder, front_url);
                            File from_back = new File(from_b.getAbsolutePath());
                            File from_front = new File(from_f.getAbsolutePath());
                            File to_back = new File(subfolder, document_name + "_back.jpg");
                            File to_front = new File(subfolder, document_name + "_front.jpg");
                            boolean backRenamed = false, frontRenamed = false;
                            // The back is renamed first, and the front only if that worked. If the
                            // front rename fails, the back gets its old name back while the dialog
                            // stays open.
                            backRenamed = from_back.renameTo(to_back);
                            if (backRenamed) {
                                frontRenamed = from_front.renameTo(to_front);
                                if (!frontRenamed) to_back.renameTo(from_back);
                            }

                            // If the back rename fails, neither file changes and no message
                            // appears, so the dialog simply stays open.
                            if (frontRenamed) {
                                Toast.makeText(mIDCardScanActivity, "Saved Successfully", Toast.LENGTH_LONG).show();
                                subfolder = null;
                                dialog.dismiss();
                                finish();
                            }
                        }
                    } else {
                        // With no collected images nothing happens and the dialog stays open.
                        // Otherwise the dialog closes before the PDF is built.
                        if (imagesList.size() > 0) {
                            dialog.dismiss();
                            generatePdf("IDCARD", document_name);
                        }
                    }
                }
            });

            dialog.show();

        } catch (Exception ex) {
            ex.toString();
        }
    }
    /**
     * Builds the PDF from imagesList under the given name and format and receives its path in a
     * callback. The first build inserts a Pdf row. When that insert succeeds, it deletes the
     * working directory of each image, empties the list, resets subfolder and finishes. Later
     * builds update the existing row instead.
     */
    private void generatePdf(String pdfFormat, String pdf_name) {
        if (imagesList == null || imagesList.isEmpty()) {
            Toast.makeText(this, getString(R.string.empty_file), Toast.LENGTH_SHORT).show();
            return;
        }

        new GeneratePdf(imagesList,
                IDCardScanActivity.this, pdf_name, pdfFormat,
                pdfPath -> {
                    if (pdf == null) {
                        pdf = new Pdf();
                        pdf.setId(0L);
                        pdf.setFileId(savedId);
                        pdf.setPath(pdfPath);
                        pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                        AsyncTaskCallback<Pdf> callback = new AsyncTaskCallback<Pdf>() {
                            @Override
                            public void handleResponse(Pdf response) {
                                //update files id on fetching id
                                pdf.setId(response.getId());

                                Toast.makeText(IDCardScanActivity.this, "Success", Toast.LENGTH_LONG).show();

                                // Deletes each image's parent directory as a whole. If two images
                                // share one directory, the second call finds nothing there, and
                                // File.delete then returns false without throwing.
                                for (int x = 0; x < imagesList.size(); x++) {
                                    String path = imagesList.get(x).getSecondPath();
                                    File image_file = new File(path);
                                    File image_dir = new File(image_file.getParent());
                                    deleteRecursively(image_dir);
                                }
                                // Removing the list from itself empties it, leaving nothing for a
                                // later build to reuse.
                                imagesList.removeAll(imagesList);
                                subfolder = null;
                                finish();

                            }

                            @Override
                            public void handleFault(Exception e) {
                            }
                        };
                        InsertPdfAsync async = new InsertPdfAsync(pdf, IDCardScanActivity.this, callback);
                        async.execute();
                    } else {
                        // When the new PDF has a different path, the previous file is deleted so
                        // that the row does not leave an orphaned PDF on disk.
                        if (!pdf.getPath().equals(pdfPath)) {
                            File savedFile = new File(pdf.getPath());
                            if (savedFile.exists()) {
                                //delete old pdf file
                                savedFile.delete();
                            }
                        }
                        pdf.setPath(pdfPath);
                        pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                        AsyncTaskCallback<Pdf> callback = null;
                        // The update runs with a null callback, so the screen stays open and gets
                        // no result.
                        UpdatePdfAsync updateFileAsync = new UpdatePdfAsync(pdf, IDCardScanActivity.this, callback);
                        updateFileAsync.execute();
                    }

                }).execute();
    }
    /**
     * Works depth-first, deleting children before their directory, because File.delete removes
     * only files and empty directories.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        fileOrDirectory.delete();

    }

    /**
     * Clears the static reference, then leaves through an interstitial when one is ready. With
     * AdMob, BackScreen runs when the ad is dismissed or fails to show. With Facebook, the dismiss
     * listener set in loadFBInterstitial calls BackScreen. Without a loaded ad it leaves at once.
     */
    @Override
    public void onBackPressed() {
        mIDCardScanActivity = null;
        //showing interstitial ad before leaving
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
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
                        // The shown ad is dropped from the application object, so the same
                        // interstitial is not displayed twice.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                    }
                });
                AdmobApplication.admobApp.displayLoadedAd(this);
            } else {
                BackScreen();
            }
        }
        else {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(fbInterstitialAd)) {
                fbInterstitialAd.show();
            } else {
                BackScreen();
            }
        }
    }
    /**
     * Finishes with the transition animation turned off.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * admobApp is assigned only in onResume. The try makes sure a failure while destroying the ads
     * cannot skip super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            mIDCardScanActivity = null;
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
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Repeats the camera or gallery action once the first requested permission is granted. A
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case OPEN_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromCamera();
                }
                break;
            case OPEN_GALLERY:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImageFromGallery();
                }
                break;

        }
    }

    /**
     * Refreshes the application's ad helper on every resume. When online with AdMob selected, it
     * checks consent first, hides the Facebook banner and then loads the AdMob banner and
     * interstitial. Otherwise it hides the AdMob banner and loads Facebook ads. When offline, both
     * banners are hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = ((AdmobApplication) this.getApplication());
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(this);
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                                loadInterstitial(consentSdk);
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

    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }


    /**
     * Destroys the previous interstitial before making a new one, because this runs on every
     * resume. Dismissing the ad finishes the activity.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp.FBInterstitialDestroy(fbInterstitialAd);
        fbInterstitialAd = new InterstitialAd(this, AdmobApplication.adfbinterstial_id);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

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
            // The ad is loaded only for users without a purchase. Load failures are ignored, so
            // onBackPressed then falls back to leaving directly.
            if (!MyPurchase.IsPurchase()) {
                fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(listener).build()
                );
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lets the application build the AdMob interstitial, passing the consent state checked in
     * onResume.
     */
    private void loadInterstitial(ConsentSDK consentSdk) {
        AdmobApplication.admobApp.createWallAd(this, consentSdk);
    }
}
