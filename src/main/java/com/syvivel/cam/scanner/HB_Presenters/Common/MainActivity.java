/*
 * Serves as the app's home screen, whose views open settings, rating, sharing and scanning. The
 * scan path asks for camera and storage access, moves an older app folder into the current one,
 * and opens the menu screen. onCreate also checks camera and both storage permissions, and if any
 * is missing shows a dialog that requests them with code 100. Ads are loaded in onResume through
 * the static AdmobApplication.admobApp, which is reassigned from getApplication() first, then
 * paused in onPause and released in onDestroy. Closing by back press needs a second press within
 * two seconds.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.syvivel.cam.scanner.HB_utils.AppInformation;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;
import com.syvivel.cam.scanner.R;
import com.syvivel.cam.scanner.ToolClass.AdmobApplication;
import com.syvivel.cam.scanner.ToolClass.ConsentSDKInit;
import com.syvivel.cam.scanner.ToolClass.InternetConnection;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.io.File;
import java.util.List;

/**
 * Acts as the RatingDialogListener for the rating dialog, so only a positive click leads to
 * RateApp.
 */
public class MainActivity extends AppCompatActivity implements RatingDialogListener {
    /**
     * Set to this in onCreate; lambdas and anonymous listeners use it as their Context, so it is
     * null until onCreate runs.
     */
    Activity hostActivity;
    /**
     * True only during the 2000 ms after a first back press; mRunnable sets it back to false.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * mRunnable runs on the UI thread; onDestroy removes any pending run.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    /**
     * Kept so the second back press can cancel the "Press again" toast still on screen.
     */
    Toast exitToast;
    /**
     * Rebuilt by ExitDialog on every onResume, so each call replaces the previous dialog instance.
     */
    Dialog exitDialog;

    /**
     * Routes back presses to DoubleClick instead of super, so a single press does not leave the
     * screen.
     */
    @Override
    public void onBackPressed() {

        DoubleClick();
    }

    boolean storagePermissionGranted;

    /**
     * Finishes the activity; used by the second back press and by the exit dialog's Yes button.
     */
    private void BackScreen() {
        finish();

    }

    /**
     * Example: a press at 0 ms sets the flag, shows the toast and schedules the reset for 2000 ms;
     * a press at 1500 ms finds the flag true and exits; a press at 2500 ms finds it false and
     * starts over.
     */
    private void DoubleClick() {

        if (doubleBackToExitPressedOnce) {
            // exitToast is set whenever this branch runs, because the flag only becomes true after
            // the toast is created below.
            exitToast.cancel();

            /*exit*/
            super.onBackPressed();

            BackScreen();
            return;
        }

        doubleBackToExitPressedOnce = true;
        exitToast = Toast.makeText(this, "Press again to close " + getApplicationContext().getString(R.string.app_name),
                Toast.LENGTH_SHORT);
        exitToast.show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hostActivity = this;
        // Each of the four views gets a click handler; rating and sharing go through the shared
        // AdmobApplication instance.
        findViewById(R.id.linear_setting).setOnClickListener(view -> {
            Open_SettingPage();
        });
        findViewById(R.id.linear_rate).setOnClickListener(view -> {
            AdmobApplication.admobApp.Rate_App_showDialog(hostActivity);
        });
        findViewById(R.id.linear_share).setOnClickListener(view -> {
            AdmobApplication.admobApp.ShareApp(hostActivity);
        });
        findViewById(R.id.card_view_startscan).setOnClickListener(view -> {
            Open_MainPage();
        });
        // All three permissions must be granted to skip the dialog; if any one is missing,
        // permissionDialog asks for all three again.
        if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Poster Maker Stickers/" + "category1");
            root.listFiles();
        } else {
            permissionDialog();
        }
    }

    /**
     * TedPermission checks CAMERA and READ_EXTERNAL_STORAGE and shows the rationale text if they
     * are refused; WRITE_EXTERNAL_STORAGE is checked separately once those two are granted.
     */
    private void Open_MainPage() {

        TedPermission.with(hostActivity)
                .setRationaleMessage("It is compulsory to enable Storage permission for accessing files from SD Card.So please allow it for further use of app.")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {

                        storagePermissionGranted = ContextCompat.checkSelfPermission(hostActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED;

                        // MainScreen runs at once when write access is held or
                        // Constants.isSdkHigherThan29() returns true; otherwise code 1001 is
                        // requested, and its result handler calls MainScreen whatever the user
                        // chose.
                        if (storagePermissionGranted || Constants.isSdkHigherThan29()) {

                            MainScreen();


                        } else {

                            // Inside the anonymous listener this resolves to the activity's
                            // requestPermissions, so the result comes back to
                            // onRequestPermissionsResult.
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                        }

                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                })
                .check();
    }

    /**
     * Moves the folder at Main_DIR_OLD into Main_DIR by copying and then deleting; if the copy
     * throws, the delete is skipped, so the old folder stays in place.
     */
    private void MainScreen() {

        try {

            File f = new File(Constants.BaseDir.Main_DIR_OLD);

            if (f.exists()) {

                UTIL_FILE.copyDirectoryOneLocationToAnotherLocation(f,
                        Constants.BaseDir.Main_DIR);

                UTIL_FILE.deleteRecursive(f);

            }
        } catch (Exception ex) {
            ex.toString();
        }

        // Reached whether or not the move worked, since the exception is caught above.
        startActivity(new Intent(hostActivity, All_Main_Menu_Activity.class));


    }

    private void Open_SettingPage() {

        startActivity(new Intent(hostActivity, AppInformation.class));


    }

    /**
     * Hands both ad containers to the application helper, which decides what to show in them.
     */
    private void loadFBNative() {
        AdmobApplication.admobApp.displayFBNativeLoadedAd(
                MainActivity.this,
                findViewById(R.id.native_banner_ad_container),
                findViewById(R.id.adbanner_fb_view));
    }

    /**
     * Inflates the native ad layout with no parent and gives it with both containers to the
     * helper; any exception is printed so the screen keeps working without the ad.
     */
    private void loadNativeBanner(ConsentSDK consentSdk) {
        try {
            @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_ad_unified, null);
            AdmobApplication.admobApp.displayNativeBannerLoadedAd(MainActivity.this,
                    findViewById(R.id.adnative_banner_view),
                    findViewById(R.id.adbanner_view),
                    adView, consentSdk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Builds the exit dialog: when online, a consent check runs first and its callback fills the
     * dialog's ad containers; when offline, the ad container is hidden. Yes finishes the activity
     * and No only dismisses.
     */
    public void ExitDialog() {
        exitDialog = new Dialog(hostActivity, R.style.TransparentBackground);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.activity_dialog_exit);
        Button yesBtn = exitDialog.findViewById(R.id.dialog_exit_btn_yes);
        Button noBtn = exitDialog.findViewById(R.id.dialog_exit_btn_no);
        // Reassigned from the Application object so the static reference is set before the ad
        // calls below.
        AdmobApplication.admobApp = (AdmobApplication) getApplication();
        if (InternetConnection.isOnline(hostActivity)) {
            ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(hostActivity);
            consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isConsentGiven) {
                    // A fresh ad view is inflated for each consent result.
                    @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_ad_unified, null);
                    try {
                        AdmobApplication.admobApp.displayNativeBannerLoadedAd_Exit(hostActivity,
                                exitDialog.findViewById(R.id.adnative_banner_view_exit),
                                exitDialog.findViewById(R.id.adbanner_view_exit),
                                adView, consentSdk);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Offline, the exit ad container of the dialog is hidden.
            AdmobApplication.admobApp.HideAd(exitDialog.findViewById(R.id.adbanner_view_exit));
        }
        yesBtn.setOnClickListener(v -> {
            BackScreen();
            exitDialog.dismiss();
        });
        noBtn.setOnClickListener(view -> exitDialog.dismiss());
    }


    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void permissionDialog() {

        Dialog permission_read_write_dialog = new Dialog(this, R.style.CustomAlertDialog);
        permission_read_write_dialog.setContentView(R.layout.permissionsdialog);
        permission_read_write_dialog.setTitle(getResources().getString(R.string.permission));
        // Not cancelable, so the OK button is the only way to close it, and it always sends the
        // request.
        permission_read_write_dialog.setCancelable(false);
        View okbtn = permission_read_write_dialog.findViewById(R.id.ok);
        okbtn.setOnClickListener(view -> {
            // Code 100 is matched in onRequestPermissionsResult, which reports the outcome.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            permission_read_write_dialog.dismiss();
        });
        permission_read_write_dialog.show();
    }


    /**
     * For 1001 MainScreen runs without reading grantResults. For 100 the three permissions are
     * checked again directly; if camera is still denied, an OK/Cancel dialog offers to ask again,
     * while missing storage alone gets only the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {
            MainScreen();
        }
        if (requestCode == 100) {
            if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showMessageOKCancel("You need to allow access permissions",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                }
                            });

                }
            }
        }
    }


    /**
     * Chooses the ad source: with Show_G_Ad set, a consent check precedes the native banner and
     * the other container is hidden; otherwise loadFBNative runs after adbanner_view is hidden;
     * offline hides both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AdmobApplication.admobApp = (AdmobApplication) getApplication();
            if (InternetConnection.isOnline(hostActivity)) {

                if (AdmobApplication.Show_G_Ad) {

                    ConsentSDK consentSdk = ConsentSDKInit.ConsentSDKinit(hostActivity);
                    consentSdk.checkConsent(new ConsentSDK.ConsentCallback() {
                        @Override
                        public void onResult(boolean isConsentGiven) {
                            try {
                                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                                loadNativeBanner(consentSdk);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
                    loadFBNative();
                }
            } else {
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_fb_view));
                AdmobApplication.admobApp.HideAd(findViewById(R.id.adbanner_view));
            }
            // The exit dialog is rebuilt after the ads, inside the same try, so any failure here
            // is printed rather than thrown.
            ExitDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each release is in its own try so a failure in one does not skip the other; the pending
     * reset is then removed so it cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AdmobApplication.admobApp.NativeBannerDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AdmobApplication.admobApp.FBNativeDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Pauses both ad kinds, each in its own try for the same reason as in onDestroy.
     */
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
     * Calls RateApp whatever star value or comment is passed in.
     */
    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        AdmobApplication.admobApp.RateApp(hostActivity);
    }

    /**
     * Negative and neutral clicks take no action.
     */
    @Override
    public void onNegativeButtonClicked() {
    }

    @Override
    public void onNeutralButtonClicked() {
    }
}
