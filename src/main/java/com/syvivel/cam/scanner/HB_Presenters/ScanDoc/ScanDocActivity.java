/*
 * Collects page images from the camera or gallery, sends each one through uCrop cropping and then
 * a filter screen, shows the stored pages in a two-column grid, and turns them into a PDF on save.
 * A picked image goes to CreateImage, which builds the static newImage record and starts uCrop.
 * The crop result is decoded, rotated by its EXIF data and stored in Constants.croppedImageBitmap
 * before FilterImageActivity starts. A filter result reloads the page list from the database
 * through getImages. Screens share state through static fields here and in Common, Constants and
 * ScannerConstants. Ads follow either a Google or a Facebook path, chosen by
 * AdmobApplication.Show_G_Ad in onResume and onBackPressed.
 */
package com.syvivel.cam.scanner.HB_Presenters.ScanDoc;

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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.syvivel.cam.scanner.HB_Adapter.FileAdapter;
import com.syvivel.cam.scanner.HB_Async.AsyncTaskCallback;
import com.syvivel.cam.scanner.HB_Async.DeleteImageAsync;
import com.syvivel.cam.scanner.HB_Async.GetAllImagesAsync;
import com.syvivel.cam.scanner.HB_Async.UpdateImageAsync;
import com.syvivel.cam.scanner.HB_Async.UpdatePdfAsync;
import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.HB_Common.GeneratePdf;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.ExifUtil;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.syvivel.cam.scanner.ToolClass.MyPurchase;
import com.labters.documentscanner.helpers.ScannerConstants;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * As a FileAdapter.ImageClicked, the grid's adapter calls EditImage, deleteImage and openImage,
 * and each of them acts on the item held in Common.selected_image.
 */
public class ScanDocActivity extends AppCompatActivity implements FileAdapter.ImageClicked, View.OnClickListener {

    /**
     * Static, and replaced wholesale by database results in getImages and clearStoredImages. Its
     * size plus one gives the next page number in CreateImage and FilterImage.
     */
    public static List<Images> imagesList;
    /**
     * Holds the record built in CreateImage before cropping starts, so it outlives that call while
     * uCrop and the filter screen run. This class only writes it.
     */
    public static Images newImage;
    /**
     * Permission request codes: OPEN_CAMERA and OPEN_GALLERY come back in
     * onRequestPermissionsResult, not in onActivityResult.
     */
    private static final int OPEN_CAMERA = 14;
    private static final int OPEN_GALLERY = 15;
    private static final int REQUEST_FILTER = 16;
    /**
     * uCrop writes every crop to the same cache file, cache/SampleCropImage.jpg, so each new page
     * overwrites the previous crop output.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    private static final int REQUEST_CROP = 10;
    private static final int REQUEST_EDIT = 11;
    private static final int GALLERY = 12;
    private static final int CAMERA = 13;
    /**
     * When null, generatePdf treats the save as a new document and clears the pages afterwards.
     * When set, generatePdf updates this record's path and date instead.
     */
    private Pdf pdf;
    RecyclerView imagesRecycler;
    LinearLayout cameraLayout, galleryLayout, savePdfLayout;
    ImageView backButton, addButton;
    RelativeLayout scanDocLayout;
    LinearLayout previewBottomMenu, addMoreLayout;
    Activity activity;
    /**
     * The camera capture request code. onActivityResult checks it before the uCrop branch, so it
     * must stay distinct from UCrop.REQUEST_CROP.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private Uri cameraImageUri;
    private String cameraImagePath;
    /**
     * Set when the camera is launched and read back when the capture result arrives. Its fixed
     * name, temp.jpg in the cache, means each capture replaces the last one.
     */
    File cameraTempFile;
    /**
     * Built anew by showCameraGalleryDialog. Both the camera path and the gallery path dismiss it
     * if it is still showing.
     */
    Dialog cameraGalleryDialog;

    /**
     * Facebook interstitial, recreated by loadFBInterstitial on each online resume. Its listener
     * finishes the activity when the ad is dismissed.
     */
    InterstitialAd interstitialAd;

    /**
     * Handles the views registered in SetListeners, plus the two buttons inside the camera/gallery
     * dialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBackPage:
                onBackPressed();
                break;
            case R.id.img_add_scanDoc:
            case R.id.layout_Addmore:
                showCameraGalleryDialog();
                break;
            case R.id.layout_SavePdf:
                // imagesList is created in onCreate, so here it is empty rather than null until a
                // database load replaces it.
                if (imagesList.size() == 0)
                    Toast.makeText(activity, "Please add Images First", Toast.LENGTH_SHORT).show();
                else Save_Dialog();
                break;
            case R.id.cameraBtn:
                getImageFromCamera();
                break;
            case R.id.galleryBtn:
                getImageFromGallery();
                break;
        }
    }

    /**
     * Order matters: imagesList is created before the listeners are attached, so an early Save
     * click sees an empty list. clearStoredImages then runs asynchronously and swaps in its own
     * list when it finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_docs);
        activity = this;
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        imagesRecycler = findViewById(R.id.rvImages);
        cameraLayout = findViewById(R.id.layout_Camera);
        galleryLayout = findViewById(R.id.layout_gallery);
        savePdfLayout = findViewById(R.id.layout_SavePdf);
        backButton = findViewById(R.id.imgBackPage);
        addButton = findViewById(R.id.img_add_scanDoc);
        scanDocLayout = findViewById(R.id.relative_ScanDoc);
        previewBottomMenu = findViewById(R.id.previewBottomMenu);
        addMoreLayout = findViewById(R.id.layout_Addmore);
        // The bottom menu stays hidden until pages exist. Both getImages and a successful filter
        // result make it visible.
        previewBottomMenu.setVisibility(View.GONE);
        imagesList = new ArrayList<>();
        imagesRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
        imagesRecycler.setHasFixedSize(true);
        SetListeners();
        clearStoredImages();
    }
    /**
     * The gallery and camera layouts call their actions directly. The other views go through
     * onClick.
     */
    private void SetListeners() {
        savePdfLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addMoreLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(view -> getImageFromGallery());
        cameraLayout.setOnClickListener(view -> getImageFromCamera());
    }
    /**
     * GeneratePdf receives the current page list, the name and the type, and passes the written
     * file's path to the callback. For a new document (pdf null), the callback deletes every page
     * row and the temp docs directory, then finishes. Otherwise it repoints the existing record at
     * the new file, stamps the date and updates it asynchronously.
     */
    @SuppressLint("SimpleDateFormat")
    private void generatePdf(String docType,String documentName) {
        if (imagesList != null && !imagesList.isEmpty()) {
            GeneratePdf generatePdf = new GeneratePdf(imagesList, activity, documentName, docType, pdfPath -> {
                if (pdf == null) {
                    if (imagesList != null) {
                        if (imagesList.size() > 0) {
                            for (int i = 0; i < imagesList.size(); i++) {
                                Connection.getInstance(activity).getDatabase().getImagesDao().delete(imagesList.get(i));
                            }
                            // Removing the list from itself empties it, so no stale pages remain
                            // in the static field after the rows are deleted.
                            imagesList.removeAll(imagesList);
                            UTIL_FILE.deleteDirectory(Constants.BaseDir.TEMPDOCSFile);
                        }
                    }
                    Toast.makeText(activity, "PDF Generated Successfully.", Toast.LENGTH_SHORT).show();
                    ScanDocActivity.this.finish();
                }
                else {
                    // The old file is deleted only when the path changed. If the new PDF overwrote
                    // the same path, deleting it would remove the fresh output.
                    if (!pdf.getPath().equals(pdfPath)) {
                        File file = new File(pdf.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    pdf.setPath(pdfPath);
                    // The date is stored as dd/MM/yyyy, for example 05/03/2024, with no time part.
                    pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                    new UpdatePdfAsync(pdf, activity, null).execute();
                }
            });
            generatePdf.execute();
        } else
            Toast.makeText(this, getString(R.string.empty_file), Toast.LENGTH_SHORT).show();
    }
    /**
     * Without camera permission, this only requests it, and onRequestPermissionsResult calls back
     * here once it is granted. With permission, the capture app writes to cache/temp.jpg through a
     * FileProvider URI. The authority, package name plus ".fileprovider", must match a
     * FileProvider declared for the app.
     */
    private void getImageFromCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, OPEN_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraTempFile = new File(getCacheDir(), "temp" + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ScanDocActivity.this, getPackageName() + ".fileprovider", cameraTempFile));
            startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
        }
        // Runs in both branches, so the chooser dialog closes even while the permission prompt is
        // showing.
        if (cameraGalleryDialog != null)
            if (cameraGalleryDialog.isShowing())
                cameraGalleryDialog.dismiss();
    }
    /**
     * The check covers only the read permission, but both read and write are requested.
     * onRequestPermissionsResult looks only at the first result, the read grant, before retrying.
     */
    private void getImageFromGallery() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_GALLERY);
        } else {
            // The picked image comes back as a content URI in the GALLERY branch of
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GALLERY);
        }
        if (cameraGalleryDialog != null)
            if (cameraGalleryDialog.isShowing())
                cameraGalleryDialog.dismiss();
    }

    /**
     * Loads the page rows for 0 and replaces imagesList. It builds a new FileAdapter on every call
     * and switches the screen from the empty layout to the grid. Called after a filter result, a
     * delete and an update.
     */
    private void getImages() {
        GetAllImagesAsync getAllImagesAsync = new GetAllImagesAsync(0, activity, new AsyncTaskCallback<List<Images>>() {
            @Override
            public void handleResponse(List<Images> response) {
                imagesList = response;
                imagesRecycler.setAdapter(new FileAdapter(imagesList, activity, activity));
                previewBottomMenu.setVisibility(View.VISIBLE);
                scanDocLayout.setVisibility(View.GONE);
                imagesRecycler.setVisibility(View.VISIBLE);
            }
            @Override
            public void handleFault(Exception e) {
                Toast.makeText(activity, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getAllImagesAsync.execute();
    }
    /**
     * Deletes each stored page row one at a time. The temp docs directory is removed only if at
     * least one row existed and the directory is present. With no rows, nothing is touched.
     */
    private void clearStoredImages(){
        GetAllImagesAsync getAllImagesAsync = new GetAllImagesAsync(0, activity, new AsyncTaskCallback<List<Images>>() {
            @Override
            public void handleResponse(List<Images> response) {
                imagesList = response;
                if (imagesList.size() > 0) {
                    for (int i = 0; i < imagesList.size(); i++) {
                        Connection.getInstance(activity).getDatabase().getImagesDao().delete(imagesList.get(i));
                    }
                    imagesList.removeAll(imagesList);
                    File file = new File(Constants.BaseDir.TEMPDOCSFile.getAbsolutePath());
                    if (file.exists())
                        UTIL_FILE.deleteDirectory(file);
                }
            }
            @Override
            public void handleFault(Exception e) {
                Toast.makeText(activity, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        getAllImagesAsync.execute();
    }
    /**
     * Numbers the new page one past the current count: with 2 pages, fileId and priority both
     * become 3. Both paths start as the source URI's path, and the id is 0. uCrop is then started,
     * and its result returns under UCrop.REQUEST_CROP. Any exception here is swallowed, so a
     * failure just leaves no crop screen.
     */
    private void CreateImage(Uri resultUri) {
        try {
            if (imagesList == null) {
                imagesList = new ArrayList<>();
            }
            int nextNumber = imagesList.size() + 1;
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = df.format(c);
            Images image = new Images();
            image.setId(0L);
            image.setFileId(nextNumber);
            // getPath() returns the URI's path part. For a camera file URI this is the temp file's
            // path.
            image.setPath(resultUri.getPath());
            image.setPriority(nextNumber);
            image.setSecondPath(resultUri.getPath());
            image.setAddedAt(formattedDate);
            newImage = image;
            String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME + ".jpg";
            UCrop uCrop = UCrop.of(resultUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
            uCrop.start(activity);
        } catch (Exception e) {
            e.toString();
        }
    }
    /**
     * Decodes the selected page in ARGB_8888, taking path if that file exists and secondPath
     * otherwise. The bitmap stays local to this method.
     */
    @Override
    public void EditImage() {
        Images image = Common.selected_image;
        File file = new File(image.getPath());
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(image.getSecondPath(), options);
        }
    }
    /**
     * Captures the selected image when the dialog is built, not when OK is pressed. Cancel closes
     * the dialog without touching the database. A successful delete reloads the grid.
     */
    @Override
    public void deleteImage() {
        Images image = Common.selected_image;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(getString(R.string.delete_this_image));
        alertBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> new DeleteImageAsync(image, activity, new AsyncTaskCallback<Images>() {
            @Override
            public void handleResponse(Images response) {
                getImages();
            }
            @Override
            public void handleFault(Exception e) {
                Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }).execute());
        alertBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertBuilder.show();
    }
    /**
     * Writes the bitmap to a new uniquely named file in the app's pictures directory, named
     * JPEG_<yyyyMMdd_HHmmss>_<random>.jpg. An IOException during the write propagates before the
     * old file is touched. Only after a good write is the previous secondPath deleted and the
     * record repointed.
     */
    private void updateImage(Bitmap bitmap) throws IOException {
        Images image = Common.selected_image;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(imageFileName, ".jpg", storageDir);
        OutputStream fOut = new FileOutputStream(file);
        // The data is PNG despite the .jpg name, and the quality value of 100 has no effect for
        // PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();

        File imgFile = new File(image.getSecondPath());
        if (imgFile.exists()) {
            imgFile.delete();
        }
        image.setSecondPath(file.getAbsolutePath());
        new UpdateImageAsync(image, activity, new AsyncTaskCallback<Images>() {
            @Override
            public void handleResponse(Images response) {
                getImages();
            }
            @Override
            public void handleFault(Exception e) {
                Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
    /**
     * The layout's radio group is hidden, so no page-layout choice is offered and the type is
     * always "ScanDoc". A blank name keeps the dialog open with an error, while any non-empty
     * text, even spaces, is accepted. Exceptions while building the dialog are swallowed.
     */
    public void Save_Dialog(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_layout_save_id_document, null);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            EditText editText = dialogView.findViewById(R.id.save_edit_Name);
            Button btn_save = dialogView.findViewById(R.id.Btn_Save);
            Button btn_cancel = dialogView.findViewById(R.id.Btn_Cancel);
            ImageView close = dialogView.findViewById(R.id.save_img_Close);
            RadioButton radioButton_SinglePage = dialogView.findViewById(R.id.radiobtn_SinglePage);
            RadioButton radioButton_TwoPage = dialogView.findViewById(R.id.radiobtn_TwoPage);
            RadioGroup radioGroup = dialogView.findViewById(R.id.radioGroup);
            radioGroup.setVisibility(View.GONE);

            editText.requestFocus();

            btn_save.setOnClickListener(view -> {
                String documentName=editText.getText().toString();
                if(!documentName.equalsIgnoreCase("")){
                    String docType="ScanDoc";
                    dialog.dismiss();
                    if (imagesList.size() > 0) {
                        generatePdf(docType,documentName);
                    }
                } else {
                    editText.setError("Name Can not be Blank");
                }
            });
            btn_cancel.setOnClickListener(v -> dialog.dismiss());
            close.setOnClickListener(v -> dialog.dismiss());
            dialog.show();

        } catch (Exception e) {
            e.toString();
        }
    }
    /**
     * Returns a new bitmap rotated by angle degrees with filtering on. For example, 90 degrees
     * turns a 400x300 source into 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Shows secondPath, the processed copy, in an external viewer. A read grant on the
     * FileProvider URI lets the viewer open a file private to this app.
     */
    @Override
    public void openImage() {
        Images imageModel = Common.selected_image;
        File imgFile = new File(imageModel.getSecondPath());
        Uri uri = FileProvider.getUriForFile(activity, getApplicationContext().getPackageName() + ".fileprovider", imgFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
    /**
     * Dispatches on request code. REQUEST_CROP and REQUEST_EDIT take their bitmap from
     * ScannerConstants.selectedImageBitmap. REQUEST_FILTER reloads the grid. GALLERY and the
     * camera code start cropping. The final uCrop check sends the cropped bitmap on to filtering.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            try {
                if (resultCode == RESULT_OK) {
                    if (ScannerConstants.selectedImageBitmap != null) {
                        Bitmap bitmap = ScannerConstants.selectedImageBitmap;
                        // The bitmap is copied into Constants.croppedImageBitmap because
                        // FilterImage passes no image in its intent.
                        Constants.croppedImageBitmap = bitmap;
                        FilterImage(Constants.croppedImageBitmap, REQUEST_FILTER);
                    } else
                        return;
                }
            } catch (Exception e) {
                e.toString();
            }
        } else if (requestCode == REQUEST_EDIT) {
            try {
                if (resultCode == RESULT_OK) {
                    if (ScannerConstants.selectedImageBitmap != null) {
                        Bitmap bitmap = ScannerConstants.selectedImageBitmap;
                        updateImage(bitmap);
                    } else {
                        Toast.makeText(activity, "Something wen't wrong.", Toast.LENGTH_LONG).show();
                    }
                } else
                    return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_FILTER) {
            try {
                if (resultCode == RESULT_OK) {
                    // A non-null Constants.filteredPath is the sign that the filter step produced
                    // output. Without it, the user only gets a toast.
                    if (Constants.filteredPath != null) {
                        getImages();
                        if (previewBottomMenu.getVisibility() == View.GONE)
                            previewBottomMenu.setVisibility(View.VISIBLE);
                        if (scanDocLayout.getVisibility() == View.VISIBLE)
                            scanDocLayout.setVisibility(View.GONE);
                        imagesRecycler.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(activity, "Something wen't wrong.", Toast.LENGTH_LONG).show();
                    }
                } else
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GALLERY) {
            // A cancelled pick or a missing intent ends here without creating a page.
            if (resultCode != RESULT_OK || data == null)
                return;
            try {
                Uri selectedImage = data.getData();
                CreateImage(selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The camera branch returns whether the capture succeeded or not, so a camera
                // result never reaches the uCrop check below.
                if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                    if (resultCode == RESULT_OK) {
                        CreateImage(Uri.fromFile(cameraTempFile));
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The cropped file is decoded and then rotated according to its EXIF orientation, so
            // the filter screen gets an upright page.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                File destination = new File(resultUri.getPath());
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath());
                    bitmap = ExifUtil.rotateBitmap(resultUri.getPath(), bitmap);
                    Constants.croppedImageBitmap = bitmap;
                    FilterImage(Constants.croppedImageBitmap, REQUEST_FILTER);
                } catch (Exception e) {
                    e.toString();
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                UCrop.getError(data);
            }
        }
    }
    /**
     * The croppedImage parameter is not put in the intent. Every caller sets
     * Constants.croppedImageBitmap just before this call. The intent carries only the next page
     * number ("Sname", list size plus one) and the source tag "scanDoc".
     */
    private void FilterImage(Bitmap croppedImage, int requestFilter) {
        Intent filter = new Intent(activity, FilterImageActivity.class);
        filter.putExtra("Sname", imagesList.size() + 1);
        filter.putExtra("from","scanDoc");
        startActivityForResult(filter, requestFilter);
    }
    /**
     * On the Google path with a loaded ad, closing is deferred to the dismissal or failure
     * callback. On the Facebook path, closing comes from onInterstitialDismissed in the listener
     * set by loadFBInterstitial. In every other case the activity closes at once.
     */
    @Override
    public void onBackPressed() {
        if (AdmobApplication.Show_G_Ad) {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isAdLoaded()) {
                AdmobApplication.admobApp.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        BackScreen();                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // Called when fullscreen content failed to show.
                        BackScreen();                   }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        AdmobApplication.admobApp.mInterstitialAd = null;
                    }
                });
                // Showing the ad triggers onAdShowedFullScreenContent, which clears the shared
                // reference so the same ad is not shown a second time.
                AdmobApplication.admobApp.displayLoadedAd(ScanDocActivity.this);
            } else {
                BackScreen();
            }
        } else {
            if (AdmobApplication.admobApp != null && AdmobApplication.admobApp.isFBAdLoaded(interstitialAd)) {
                // Show the ad
                interstitialAd.show();
            } else {
                BackScreen();
            }
        }
    }
    /**
     * Finishes with no transition animation. It is reached directly or from either ad's dismissal
     * callback.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Ad failures are caught so pausing can never crash the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Refreshes the shared application reference on every resume. Online with Google ads, it waits
     * for the consent check before hiding the Facebook banner and loading the Google banner and
     * interstitial. Online with Facebook, it hides the Google banner view instead. Offline, both
     * banners are hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(ScanDocActivity.this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(this);
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean result) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                                loadInterstitial(consentSDK);
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
    /**
     * Releases the Facebook banner and interstitial before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        try {
            AdmobApplication.admobApp.FBBannerDestroy();
            AdmobApplication.admobApp.FBInterstitialDestroy(interstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * After a grant, re-enters the matching action, which now passes its permission check. A
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OPEN_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getImageFromCamera();
        } else if (requestCode == OPEN_GALLERY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getImageFromGallery();
        }
    }
    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(ScanDocActivity.this, findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }
    private void loadInterstitial(ConsentSDK consentSDK) {
        AdmobApplication.admobApp.createWallAd(ScanDocActivity.this, consentSDK);
    }
    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(ScanDocActivity.this, findViewById(R.id.adbanner_view));
    }
    /**
     * Destroys any earlier interstitial before creating a new one, so repeated resumes keep only
     * one. The ad loads only when MyPurchase.IsPurchase() is false, and load exceptions are
     * ignored. The listener's dismissal callback is what closes the activity on the Facebook back
     * path.
     */
    private void loadFBInterstitial() {
        AdmobApplication.admobApp.FBInterstitialDestroy(interstitialAd);
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(ScanDocActivity.this, AdmobApplication.adfbinterstial_id);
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
            if (!MyPurchase.IsPurchase()) {
                // load the ad
                interstitialAd.loadAd(
                        interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener).build());
            }
        } catch (Exception e) {

        }
    }



    /**
     * Creates an empty, uniquely named .jpg in the app's pictures directory and records its path
     * in cameraImagePath. On IOException it returns null, and cameraImagePath keeps its previous
     * value.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null)
            cameraImagePath = image.getAbsolutePath();
        return image;
    }
    /**
     * Builds a fresh untitled dialog each time. Its two buttons route through onClick to the
     * camera and gallery actions, and those actions dismiss it.
     */
    private void showCameraGalleryDialog() {
        cameraGalleryDialog = new Dialog(this, R.style.TemplateDialog);
        cameraGalleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cameraGalleryDialog.setContentView(R.layout.camera_gallery_dialog);
        cameraGalleryDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
        cameraGalleryDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);
        cameraGalleryDialog.show();
    }
    public ScanDocActivity() {
        // Drag-to-reorder callback; it is built but never attached to the list
        new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END) {
            // Swaps the 1-based priorities of the two positions before swapping the list entries.
            // Moving from 0 to 2 gives the first item priority 3 and the other item priority 1. It
            // returns false after notifying the adapter of the move.
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                imagesList.get(fromPos).setPriority(toPos + 1);
                imagesList.get(toPos).setPriority(fromPos + 1);
                Collections.swap(imagesList, fromPos, toPos);
                recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);
                return false;
            }
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
    }
}
