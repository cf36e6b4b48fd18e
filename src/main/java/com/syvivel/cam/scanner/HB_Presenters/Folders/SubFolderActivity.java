/*
 * Shows the contents of one named folder under the main document directory in a three-column grid,
 * and puts a single banner ad under it. onCreate takes the folder name from the "foldername" extra
 * and builds folderPath. Each onResume then re-reads the folder through getData and, if online,
 * loads the Google banner after a consent check or the Facebook banner. Along the way, getData
 * deletes any empty subfolder it finds, so opening this screen changes the disk.
 */
package com.syvivel.cam.scanner.HB_Presenters.Folders;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.syvivel.cam.scanner.HB_Adapter.SubListViewAdapter;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class SubFolderActivity extends AppCompatActivity {


    ImageView backButton;

    RecyclerView folderRecycler;
    LinearLayout noFavLayout;
    File folderFile;

    private File[] listFile;
    /**
     * These two lists are filled in step and index-aligned: position i of FileNameStrings is the
     * name of the path at position i of FilePathStrings.
     */
    private ArrayList<String> FilePathStrings;
    private ArrayList<String> FileNameStrings;
    Intent launchIntent;
    String folderName, folderPath;
    SubListViewAdapter folderAdapter;


    private void BackScreen() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void SetTEXTNOFAV() {
        noFavLayout.setVisibility(View.VISIBLE);
    }

    private void getData() {
        try {
            // Without the "foldername" extra, folderPath stays null, new File(null) throws, and
            // the catch at the end leaves the grid unset.
            folderFile = new File(folderPath);
            if (folderFile.isDirectory()) {
                listFile = folderFile.listFiles();
                // The lists are only recreated when the path is a directory. On a first call with
                // no directory, FilePathStrings is still null and isEmpty throws into the catch.
                FilePathStrings = new ArrayList<String>();
                FileNameStrings = new ArrayList<String>();
                // listFiles returns null on an I/O error, and the loop then throws into the catch.
                for (File value : listFile) {
                    String AbsolutePath = value.getAbsolutePath();
                    String name = value.getName();
                    File f = new File(AbsolutePath);
                    if (f.isDirectory()) {
                        String[] fls = f.list();
                        // A subfolder that cannot be listed throws here and aborts the whole load,
                        // not just that entry.
                        Objects.requireNonNull(fls);
                        if (fls.length == 0) {
                            // An empty subfolder is deleted and left out of the list.
                            f.delete();
                            continue;
                        }
                    }
                    FilePathStrings.add(AbsolutePath);
                    FileNameStrings.add(name);
                }
            }
            // The filtered list is tested, so a folder whose only entry was a deleted empty
            // subfolder shows the placeholder.
            if (FilePathStrings.isEmpty()) {
                // getData only ever makes the placeholder visible; nothing here hides it again on
                // a later reload.
                SetTEXTNOFAV();
            }

            folderRecycler = findViewById(R.id.recyclerView1);
            // folderName is passed along so the adapter receives the parent folder's name with
            // each path and name.
            folderAdapter = new SubListViewAdapter(SubFolderActivity.this, FilePathStrings, FileNameStrings, folderName);
            folderRecycler.setHasFixedSize(true);
            folderRecycler.setLayoutManager(new GridLayoutManager(SubFolderActivity.this, 3));
            folderRecycler.setAdapter(folderAdapter);

        } catch (Exception ex) {
            ex.toString();
        }
    }

    private void loadBanner() {
        AdmobApplication.admobApp.displayBannerLoadedAd(SubFolderActivity.this, findViewById(R.id.adbanner_view));
    }

    private void loadFBBanner() {
        AdmobApplication.admobApp.displayFBBannerLoadedAd(SubFolderActivity.this, findViewById(R.id.adbanner_fb_view), findViewById(R.id.fb_banner_container));
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. BackScreen then finishes again with
        // no exit animation.
        super.onBackPressed();
        BackScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.subfolderactivity);

        // A VmPolicy built with no detect calls enables no checks, and installing it replaces the
        // process-wide VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        noFavLayout = findViewById(R.id.ll_nofav);
        backButton = findViewById(R.id.imgBackPage);

        launchIntent = getIntent();
        if (launchIntent.hasExtra("foldername")) {
            folderName = launchIntent.getStringExtra("foldername");
            // Main_DIR is turned into a string through File.toString, so folderPath becomes its
            // path, a separator, then the folder name.
            folderPath = Constants.BaseDir.Main_DIR + File.separator + folderName;
        }
        backButton.setOnClickListener(v -> onBackPressed());

    }

    @Override
    public void onDestroy() {
        try {
            // The Facebook banner is released before super.onDestroy, and a failure only prints
            // its trace.
            AdmobApplication.admobApp.FBBannerDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AdmobApplication.admobApp.FBBannerPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            getData();

            // The static admobApp is set here, before any ad call, and later ad calls on this
            // screen depend on it.
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(SubFolderActivity.this)) {
                if(AdmobApplication.Show_G_Ad) {
                    ConsentSDK consentSDK = ConsentSDKInit.ConsentSDKinit(SubFolderActivity.this);
                    // onResult loads the banner whichever consent answer arrives, after hiding the
                    // Facebook banner view.
                    consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentGiven) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadBanner();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBBanner();
                }

            } else {
                // When offline, both banner views are hidden and no ad is requested.
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));

            }

        } catch (Exception mException) {
            mException.printStackTrace();
        }
    }
}
