/*
 * Shows a cropped or scanned image in a photo editor, lets the user pick a filter from a
 * horizontal list, and saves the edited image to a folder chosen by how the screen was opened. The
 * intent extras "from" and "fromCG", read in onCreate, decide which save buttons appear and which
 * save method a tap reaches: the OCR file, an ID card side, a scanned document page, or a named
 * passport image. Each save writes the editor output through PhotoEditor.saveAsFile and acts in
 * the success callback. The ID card, document page and passport-to-PDF paths insert an Images row
 * through InsertImageAsync there. Passport rows collect in the static imagesList, which
 * generatePdf turns into a PDF file and a Pdf row. Results also pass through shared static holders
 * such as Constants, BitmapHelper and IDCardScanActivity.subfolder.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.syvivel.cam.scanner.HB_Async.AsyncTaskCallback;
import com.syvivel.cam.scanner.HB_Async.InsertImageAsync;
import com.syvivel.cam.scanner.HB_Async.InsertPdfAsync;
import com.syvivel.cam.scanner.HB_Async.UpdatePdfAsync;
import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.HB_Common.GeneratePdf;
import com.syvivel.cam.scanner.HB_Presenters.IDCard.IDCardScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.ScanDoc.ScanDocActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;
import com.syvivel.cam.scanner.HB_filters.FilterListener;
import com.syvivel.cam.scanner.HB_filters.FilterViewAdapter;
import com.syvivel.cam.scanner.HB_utils.BitmapHelper;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.SaveSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the FilterListener for its own filter adapter, so a tapped filter reaches
 * onFilterSelected and is applied to the editor image.
 */
public class FilterImageActivity extends AppCompatActivity implements
        FilterListener {

    /**
     * Same object as this; kept so anonymous listeners and async callbacks can pass the activity
     * as a context.
     */
    Activity hostActivity;
    Bitmap sourceBitmap;
    /**
     * Copied from All_Main_Menu_Activity.isTextDetector in onCreate; when true the image comes
     * from BitmapHelper, otherwise from Constants.croppedImageBitmap.
     */
    Boolean textDetectorEnabled;
    /**
     * Static list of saved Images rows; onCreate replaces it with a new empty list, and each new
     * row gets priority size plus one, so the first row saved after opening gets 1.
     */
    public static List<Images> imagesList;
    Intent intent;
    Images currentImage;
    /**
     * Null until the first PDF row is inserted; after that generatePdf updates this row instead of
     * inserting another one.
     */
    private Pdf pdf;

    /**
     * Page index from the "Sname" extra, 0 when absent; read only when "from" is "scanDoc".
     */
    int scanDocIndex;
    /**
     * fromSource holds the "from" extra, sourceTag the "fromCG" extra, and documentName the text
     * typed in the save dialog.
     */
    String fromSource, sourceTag, documentName;
    /**
     * Recomputed before every folder choice, so a change in storage state between saves is picked
     * up.
     */
    boolean storageMounted;

    public File OCRfolder;
    File idCardFolder, passportFolder;

    private PhotoEditorView mPhotoEditorView;
    private PhotoEditor mPhotoEditor;
    private RecyclerView mRvFilters;
    private RecyclerView mRvTools;
    private LinearLayout saveBtn, saveImage,savePDf;

    /**
     * Built with this activity as listener when the object is constructed, before onCreate
     * attaches it to the filter list.
     */
    private final FilterViewAdapter mFilterViewAdapter = new FilterViewAdapter(this);
    private final ConstraintSet mConstraintSet = new ConstraintSet();
    private boolean mIsFilterVisible;

    /**
     * Builds a PDF from imagesList in the background and records it in the database. type is passed
     * through to GeneratePdf together with the file name.
     */
    final void generatePdf(final String type, String filename) {

        // With a null or empty list the user gets a toast and no PDF task is started.
        if (imagesList == null || imagesList.isEmpty()) {
            Toast.makeText(FilterImageActivity.this, getString(R.string.empty_file), Toast.LENGTH_SHORT).show();
            return;
        }
        // GeneratePdf runs as a task started by execute; afterPdfCreated receives the written file
        // path and then either inserts or updates the Pdf row.
        GeneratePdf generatePdf = new GeneratePdf(imagesList, hostActivity,filename, type, new GeneratePdf.IPdfCallBack() {
            @Override
            public void afterPdfCreated(String pdfPath) {
                // First PDF in this activity: a new row is built and inserted, and the screen
                // closes once the insert answers.
                if (FilterImageActivity.this.pdf == null) {
                    FilterImageActivity.this.pdf = new Pdf();


                    // The placeholder id 0 is replaced in handleResponse by the id of the row that
                    // InsertPdfAsync hands back.
                    FilterImageActivity.this.pdf.setId(0);

                    FilterImageActivity.this.pdf.setFileId(1);

                    FilterImageActivity.this.pdf.setPath(pdfPath);
                    // Dates are stored as day/month/four-digit year text, the same pattern the
                    // image rows use.
                    FilterImageActivity.this.pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                    InsertPdfAsync insertPdfAsync = new InsertPdfAsync(FilterImageActivity.this.pdf, hostActivity, new AsyncTaskCallback<Pdf>() {
                        public void handleResponse(Pdf pdf) {
                            FilterImageActivity.this.pdf.setId(pdf.getId());

                            // Removing the list from itself empties it, so the next PDF starts
                            // with no pages; being static, the cleared list is seen by every
                            // holder of this reference.
                            FilterImageActivity.imagesList.removeAll(imagesList);
                            // Constants.filteredPath holds the image path last reported by a
                            // save_Image success callback, so that image file is deleted after the
                            // PDF row is stored.
                            File file = new File(Constants.filteredPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            Toast.makeText(hostActivity, "PDF Generated Sucessfully..", Toast.LENGTH_SHORT).show();
                            // Closing here only happens on a successful insert; the update branch
                            // below does not finish the activity.
                            FilterImageActivity.this.finish();
                        }

                        // Insert failures are ignored: no toast is shown and the activity stays
                        // open.
                        public void handleFault(Exception e) {
                        }
                    });
                    insertPdfAsync.execute();
                } else {
                    // When the new PDF lands at a different path the previous file is deleted so
                    // only the latest one remains on disk; an unchanged path is left alone because
                    // it now holds the new output.
                    if (!FilterImageActivity.this.pdf.getPath().equals(pdfPath)) {
                        File oldFile = new File(FilterImageActivity.this.pdf.getPath());
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }
                    }
                    FilterImageActivity.this.pdf.setPath(pdfPath);
                    FilterImageActivity.this.pdf.setCreatedAt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                    // A null callback means nothing reacts when the update completes.
                    UpdatePdfAsync updatePdfAsync = new UpdatePdfAsync(FilterImageActivity.this.pdf, hostActivity, null);
                    updatePdfAsync.execute();
                }
            }
        });
        generatePdf.execute();
    }
    /**
     * Decodes the saved file with BitmapFactory; the result is null when the file cannot be
     * decoded.
     */
    private Bitmap getImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path);
    }
    /**
     * Only stores the flag; onCreate sets it to true.
     */
    void setFilterVisible(boolean visible) {
        mIsFilterVisible = visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_save);
        hostActivity = this;

        RelativeLayout layout = findViewById(R.id.rootView);
        setFilterVisible(true);
        // Reset on every creation, so rows saved by an earlier instance of this screen are dropped
        // from the list.
        imagesList = new ArrayList<>();
        textDetectorEnabled = All_Main_Menu_Activity.isTextDetector;

        saveBtn = findViewById(R.id.layout_Save);
        saveImage = findViewById(R.id.layout_SaveImage);
        savePDf=findViewById(R.id.layout_SavePdf);
        mPhotoEditorView = findViewById(R.id.croppedImage);

        intent = getIntent();
        // Only "passport" swaps the single save button for the separate image and PDF buttons; any
        // other value, or no extra at all, shows the single save button.
        if (intent.hasExtra("from")) {

            fromSource = intent.getStringExtra("from");

            if (fromSource.equalsIgnoreCase("scanDoc")) {
                scanDocIndex = intent.getIntExtra("Sname", 0);
            }
            if (fromSource.equalsIgnoreCase("passport")){
                saveBtn.setVisibility(View.GONE);
                saveImage.setVisibility(View.VISIBLE);
                savePDf.setVisibility(View.VISIBLE);
            }else {
                saveBtn.setVisibility(View.VISIBLE);
                saveImage.setVisibility(View.GONE);
                savePDf.setVisibility(View.GONE);
            }
        } else {
            saveBtn.setVisibility(View.VISIBLE);
            saveImage.setVisibility(View.GONE);
            savePDf.setVisibility(View.GONE);
        }
        if (intent.hasExtra("fromCG")) {
            sourceTag = intent.getStringExtra("fromCG");
        }


        // If the chosen source holds no bitmap, sourceBitmap stays null and the editor shows no
        // image.
        if (textDetectorEnabled) {
            sourceBitmap = BitmapHelper.getInstance().getBitmap();
        } else {
            if (Constants.croppedImageBitmap != null) {
                sourceBitmap = Constants.croppedImageBitmap;
            }
        }

        // getSource is the editor's underlying image view; filters and saves work on what it
        // displays.
        mPhotoEditorView.getSource().setImageBitmap(sourceBitmap);

        mRvFilters = findViewById(R.id.rvFilterView);
        // Horizontal, non-reversed layout so filter previews scroll sideways in one row.
        LinearLayoutManager llmFilters = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(llmFilters);
        mRvFilters.setAdapter(mFilterViewAdapter);
        // Every save method writes what this editor renders, so a filter picked before saving is
        // part of the file.
        mPhotoEditor = new PhotoEditor.Builder(hostActivity, mPhotoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build(); // build photo editor sdk

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {

                    // sourceTag "OCR" saves into the OCR folder. Any other non-null tag is used as
                    // the ID card image name, for example "Front" or "Back". Without a tag,
                    // fromSource decides; it is set only when the intent carries "from", and
                    // without it that check throws and the catch below swallows it.
                    if (sourceTag != null) {
                        if (sourceTag.equalsIgnoreCase("OCR")) {
                            Save_OCR();
                        } else {
                            Save_IDCard(sourceTag);
                        }
                    } else if (fromSource.equalsIgnoreCase("scanDoc")) {
                        save_Image(String.valueOf(scanDocIndex));
                    } else {
                        Save_IDCard(sourceTag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
        // The PDF button saves the named image and then builds a PDF from it.
        savePDf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save_Dialog(true);
            }
        });

        // The image button saves the named image and opens FinalPageActivity instead of building a
        // PDF.
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Save_Dialog(false);
            }
        });
    }

    public void Create_Subfolder() {
        try {
            // Storage state decides between app-private and external folders below.
            storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            // The time stamp has minute resolution, so calls within the same minute share one
            // subfolder.
            CharSequence time = DateFormat.format("HH-mm MM-dd-yy", new Date().getTime());
            if (!storageMounted) {
                // Without mounted storage the time-stamped folder is placed under the app-private
                // directory named after IDCARDFile.
                File folder = new File(hostActivity.getDir(Constants.BaseDir.IDCARDFile.getName(), Context.MODE_PRIVATE), time.toString());
                folder.mkdirs();
                // Stored in the static IDCardScanActivity.subfolder, so later ID card saves reuse
                // this folder while it stays set.
                IDCardScanActivity.subfolder = folder;
            } else {
                // Example: at 14:07 the folder is the IDCARDFile path followed by a separator and
                // "14-07 " plus the month-day-year stamp.
                String parentFolder = Constants.BaseDir.IDCARDFile.toString() + File.separator + time;
                // Check for any subfolder is exist in directory or not
                final File dir = new File(parentFolder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                IDCardScanActivity.subfolder = dir;
            }
        } catch (final Exception e) {
            // Failures are swallowed, and subfolder keeps whatever value it had before, which may
            // be null.
            e.toString();
        }
    }

    /**
     * Shows a name prompt; addToPdf is handed through unchanged to save_Image once a non-blank
     * name is entered.
     */
    public void Save_Dialog(final boolean addToPdf) {
        try {
            final AlertDialog.Builder mdialog = new AlertDialog.Builder(hostActivity);
            @SuppressLint("InflateParams")
            View mview = getLayoutInflater().inflate(R.layout.dialog_layout_save_id_document, null);
            mdialog.setView(mview);
            final AlertDialog dialog = mdialog.create();

            final EditText nameEdit = mview.findViewById(R.id.save_edit_Name);
            final Button saveBtn = mview.findViewById(R.id.Btn_Save);
            final Button cancelBtn = mview.findViewById(R.id.Btn_Cancel);
            final ImageView close = mview.findViewById(R.id.save_img_Close);
            // The shared dialog layout has a radio group that this dialog hides, since only a name
            // is asked for.
            final RadioGroup mRadioGroup=mview.findViewById(R.id.radioGroup);
            mRadioGroup.setVisibility(View.GONE);

            nameEdit.requestFocus();

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialog closes before the name is checked, so both the valid and the
                    // blank case leave it dismissed.
                    dialog.dismiss();
                    documentName = nameEdit.getText().toString().trim();

                    // A blank or whitespace-only name becomes empty after trim and stops the save
                    // after a toast; the user must tap the button again to retry.
                    if (documentName.isEmpty()) {
                        dialog.dismiss();
                        Toast.makeText(hostActivity, "Please enter document name", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // addToPdf true leads to an image row and generatePdf; false leads to
                    // FinalPageActivity with the saved image path.
                    save_Image(documentName,addToPdf);
                }

            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            e.toString();
        }
    }

    /**
     * Saves one side of an ID card as imgName.jpg in the shared subfolder, records it as an Images
     * row and hands the bitmap to BitmapHelper before closing with RESULT_OK.
     */
    public void Save_IDCard(final String imgName) {
        try {
            // The subfolder is created only when none is set, so both card sides of one session go
            // to the folder of the first save.
            if (IDCardScanActivity.subfolder == null) {
                Create_Subfolder();
            }
            idCardFolder = IDCardScanActivity.subfolder;
            // Example: imgName "Front" gives "Front.jpg" inside that folder; saving the same side
            // again targets the same path.
            final String filename = imgName + ".jpg";
            final String url = idCardFolder.toString() + File.separator + filename;
            File file = new File(url);
            if (!file.exists()) {
                file.createNewFile();
            }

            SaveSettings mSaveSettings = (new SaveSettings.Builder()).setClearViewsEnabled(true).setTransparencyEnabled(true).build();


            // Without write permission the method returns before saving, with no message and no
            // permission request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mPhotoEditor.saveAsFile(file.getAbsolutePath(), mSaveSettings, new PhotoEditor.OnSaveListener() {

                @Override
                public void onSuccess(@NonNull String imagePath) {


                    final Date date = Calendar.getInstance().getTime();
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    currentImage = new Images();

                    currentImage.setId(0);

                    currentImage.setFileId(0);

                    // The same path is used as both path and secondPath, since the edited image is
                    // written straight to its final place.
                    currentImage.setPath(url);
                    currentImage.setPriority(imagesList.size() + 1);


                    currentImage.setSecondPath(url);
                    currentImage.setAddedAt(dateFormat.format(date));

                    new InsertImageAsync(currentImage, hostActivity, new AsyncTaskCallback<Images>() {
                        @Override
                        public void handleResponse(Images result) {
                            // The row returned by the insert task is added, not the local
                            // currentImage object.
                            imagesList.add(result);
                            Bitmap mBitmap = getImageBitmap(imagePath);

                            Constants.filterImageBitmap = mBitmap;
                            // Any name containing "Front" fills the front slots; every other name,
                            // including "Back", fills the back slots.
                            if (imgName.contains("Front")) {
                                BitmapHelper.getInstance().setFront_bit(mBitmap);
                                BitmapHelper.getInstance().setFront_url(filename);
                            } else {
                                BitmapHelper.getInstance().setBack_bit(mBitmap);
                                BitmapHelper.getInstance().setBack_url(filename);
                            }

                            // RESULT_OK tells the calling screen that a side was saved and the
                            // bitmap holders are filled.
                            setResult(RESULT_OK);
                            finish();
                        }

                        // A failed insert leaves the activity open and sets no result.
                        @Override
                        public void handleFault(Exception exception) {
                        }
                    }).execute();

                }

                // A failed editor save is ignored, so the screen stays open with no message.
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });

        } catch (final Exception e) {
            e.toString();
        }
    }
    public void Save_OCR() {

        try {
            storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            // When storage is not mounted, the folder is taken from getDir.
            if (!storageMounted) {
                OCRfolder = hostActivity.getDir(Constants.BaseDir.OCRFile.getName(), Context.MODE_PRIVATE);
            } else {
                // With mounted storage the OCRFile folder is created if it is missing.
                String parentFolder = Constants.BaseDir.OCRFile.toString() + File.separator;
                // Check for any subfolder is exist in directory or not
                final File dir = new File(parentFolder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                OCRfolder = dir;
            }
        } catch (final Exception e) {
            e.toString();
        }

        // Runs after the folder step even if that step threw, using whatever OCRfolder then holds.
        try {

            // The fixed name "OCR.jpg" means every OCR save targets the same file.
            final String filename = "OCR" + ".jpg";
            final String url = OCRfolder + File.separator + filename;
            File file = new File(url);
            if (!file.exists()) {
                file.createNewFile();
            }

            SaveSettings mSaveSettings = (new SaveSettings.Builder()).setClearViewsEnabled(true).setTransparencyEnabled(true).build();


            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mPhotoEditor.saveAsFile(file.getAbsolutePath(), mSaveSettings, new PhotoEditor.OnSaveListener() {

                @Override
                public void onSuccess(@NonNull String imagePath) {

                    // The saved image is decoded and placed in BitmapHelper as the main bitmap; no
                    // database row is written for OCR saves.
                    Bitmap mBitmap = Common.decodeFile(new File(imagePath));
                    BitmapHelper.getInstance().setBitmap(mBitmap);

                    // RESULT_OK signals the caller that BitmapHelper now holds the filtered image.
                    setResult(RESULT_OK);
                    finish();



                }

                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });

        } catch (final Exception e) {
            e.toString();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Exceptions from banner cleanup are only printed, so super.onDestroy still runs.
            AdmobApplication.admobApp.FBBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        // The filter is applied to the image shown in the editor, so the next save writes it.
        mPhotoEditor.setFilterEffect(photoFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pause errors from the banner are printed and otherwise ignored.
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // No request code is handled here; the call is only passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the static application reference before any ad call below uses it.
            AdmobApplication.admobApp = (AdmobApplication) FilterImageActivity.this.getApplication();
            // Three cases: online with Show_G_Ad loads the Google banner after consent, online
            // without it loads the FB banner, offline hides both containers.
            if (InternetConnection.isOnline(this)) {
                if (AdmobApplication.Show_G_Ad) {
                    ConsentSDKInit.ConsentSDKinit(this).checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                            try {
                                // The FB container is hidden before the Google banner is shown in
                                // its own container.
                                AdmobApplication.admobApp.HideAd(FilterImageActivity.this.findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returning here keeps the FB banner from also loading on this path.
                    return;
                }
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                loadFBBanner();
                return;
            }
            // Offline: both banner containers are hidden and nothing is loaded.
            AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
            AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBanner() {
        RelativeLayout bannerContainer = findViewById(R.id.adbanner_view);
        AdmobApplication.admobApp.displayBannerLoadedAd(this, bannerContainer);
    }
    private void loadFBBanner() {
        RelativeLayout FbBannerContainer = findViewById(R.id.adbanner_fb_view);
        LinearLayout mLinearLayout = findViewById(R.id.fb_banner_container);
        AdmobApplication.admobApp.displayFBBannerLoadedAd(this, FbBannerContainer, mLinearLayout);
    }


    /**
     * Saves a scanned page as a time-named PNG in the temp documents folder and adds its row to
     * ScanDocActivity.imagesList before closing with RESULT_OK.
     */
    public void save_Image(String url) {
        try {
            // The millisecond clock gives each save a different file name unless two fall in the
            // same millisecond.
            String filename = System.currentTimeMillis() + ".png";
            File tmpFile = Constants.BaseDir.TEMPDOCSFile;
            final String path = tmpFile + File.separator + filename;
            final File file = new File(path);
            // The temp folder must exist before createNewFile, which needs its parent directory.
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            SaveSettings mSaveSettings = (new SaveSettings.Builder()).setClearViewsEnabled(true).setTransparencyEnabled(true).build();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            mPhotoEditor.saveAsFile(file.getAbsolutePath(), mSaveSettings, new PhotoEditor.OnSaveListener() {
                @Override
                public void onSuccess(@NonNull String filteredPath) {

                    // Stored statically; generatePdf deletes the file at this path after a PDF
                    // insert succeeds.
                    Constants.filteredPath = filteredPath;

                    final Date date = Calendar.getInstance().getTime();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    currentImage = new Images();

                    currentImage.setId(0);

                    currentImage.setFileId(0);

                    // path is the file requested here, while secondPath below is the path the
                    // editor reports back.
                    currentImage.setPath(path);

                    // Priority comes from this activity's own imagesList, which onCreate emptied,
                    // not from ScanDocActivity's list.
                    currentImage.setPriority(imagesList.size() + 1);

                    currentImage.setSecondPath(filteredPath);

                    currentImage.setAddedAt(dateFormat.format(date));

                    new InsertImageAsync(currentImage, hostActivity, new AsyncTaskCallback<Images>() {
                        @Override
                        public void handleResponse(Images result) {

                            // The new row goes into ScanDocActivity.imagesList, not this class's
                            // list.
                            ScanDocActivity.imagesList.add(result);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void handleFault(Exception exception) {
                        }
                    }).execute();
                }

                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Saves the image under a typed name in the passport folder, then either builds a PDF from it
     * or shows it on FinalPageActivity.
     */
    public void save_Image(String name,final Boolean addToPDF) {
        try {
            storageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            // Without mounted storage the app-private directory named after PASSPORTFile is used
            // instead of the external path.
            if (!storageMounted) {
                String parentFolder = Constants.BaseDir.PASSPORTFile .getName();
                passportFolder = hostActivity.getDir(parentFolder, Context.MODE_PRIVATE);
            } else {
                String parentFolder = Constants.BaseDir.PASSPORTFile .toString();
                // Check for any subfolder is exist in directory or not
                final File dir = new File(parentFolder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                passportFolder = dir;
            }

            // Unlike Create_Subfolder, the stamp includes seconds, so saves of the same name in
            // one minute still get separate files.
            CharSequence time = DateFormat.format("HH-mm-ss MM-dd-yy", new Date().getTime());

            // Example: the name "Doc" saved at 21:05:30 on March 4 of a year ending in 24 gives
            // "Doc_21-05-30 03-04-24.jpg".
            final String filename = name +"_"+time+ ".jpg";
            final String url = passportFolder.toString() + File.separator + filename;
            File file = new File(url);
            if (!file.exists()) {
                file.createNewFile();
            }

            SaveSettings mSaveSettings = (new SaveSettings.Builder()).setClearViewsEnabled(true).setTransparencyEnabled(true).build();


            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mPhotoEditor.saveAsFile(file.getAbsolutePath(), mSaveSettings, new PhotoEditor.OnSaveListener() {

                @Override
                public void onSuccess(@NonNull String filteredPath) {

                    // Kept so generatePdf can delete this image once the PDF row is stored.
                    Constants.filteredPath = filteredPath;

                    // addToPDF comes from Save_Dialog: true for the PDF button, false for the
                    // image button.
                    if(addToPDF) {

                        final Date date = Calendar.getInstance().getTime();
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                        currentImage = new Images();

                        currentImage.setId(0);

                        currentImage.setFileId(0) ;

                        currentImage.setPath(url);

                        currentImage.setPriority(imagesList.size() + 1);

                        currentImage.setSecondPath(url);

                        currentImage.setAddedAt(dateFormat.format(date));

                        new InsertImageAsync(currentImage, hostActivity, new AsyncTaskCallback<Images>() {
                            @Override
                            public void handleResponse(Images result) {

                                // The list now holds this row plus any earlier rows saved in this
                                // activity, which all go into the PDF.
                                imagesList.add(result);


                                       // The typed name is passed to GeneratePdf as the file name,
                                       // with type "Passport".
                                       generatePdf("Passport",name);
                            }

                            @Override
                            public void handleFault(Exception exception) {
                            }
                        }).execute();

                    }else{
                        // The activity closes before FinalPageActivity starts, and the "Passport"
                        // extra carries the saved image path.
                        finish();
                        startActivity(new Intent(hostActivity, FinalPageActivity.class).putExtra("Passport", filteredPath));
                    }




                }

                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        } catch (final Exception e) {
            e.toString();
        }
    }

}
