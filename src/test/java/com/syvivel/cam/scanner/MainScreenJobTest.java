/*
 * Exercises the app's first screen under Robolectric. It covers the Start Scan permission flow and
 * its move of an old storage folder into the current one, the Rate and Share actions as the
 * intents they start, and the two-press back exit. It also checks ExifUtil's handling of a JPEG
 * tagged as turned 90 degrees. Permission answers are fed back through the intent that Robolectric
 * records for a permission request. Both storage folders are wiped before each test, so a move
 * made by an earlier test can't leak in.
 */
package com.syvivel.cam.scanner;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;

import com.syvivel.cam.scanner.HB_Presenters.Common.All_Main_Menu_Activity;
import com.syvivel.cam.scanner.HB_Presenters.Common.MainActivity;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.ExifUtil;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Job 2, the main screen: Start Scan, Rate, Share, back twice; and ExifUtil's rotation rule. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    /**
     * The folder named by Main_DIR_OLD. Once permissions are granted, Start Scan is expected to
     * move its contents into Main_DIR.
     */
    private final File oldDir = new File(Constants.BaseDir.Main_DIR_OLD);

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        // Both folders are removed first. The move test needs the old one absent until it creates
        // it, and the new one empty so the moved file is the only match.
        UTIL_FILE.deleteRecursive(oldDir);
        UTIL_FILE.deleteRecursive(Constants.BaseDir.Main_DIR);
    }

    @Test
    public void startScanAsksForPermissionsMovesTheOldFolderAndOpensTheMenu() throws Exception {
        File oldFile = new File(oldDir, "Docs/page.txt");
        // mkdirs returns false when the folder already exists, so this also confirms that setUp
        // removed it.
        assertTrue(oldFile.getParentFile().mkdirs());
        Files.write(oldFile.toPath(), "old page".getBytes());
        // Both permissions start denied, so Start Scan has to go through the rationale dialog
        // rather than straight to the menu.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A denied answer must leave the screen in place and the old folder untouched.
        answerStartScan(main, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(oldDir.exists());

        answerStartScan(main, PackageManager.PERMISSION_GRANTED);

        // After the grant, the old folder is gone and its file is found under Main_DIR with the
        // same relative path and content.
        assertFalse(oldDir.exists());
        File moved = new File(Constants.BaseDir.Main_DIR, "Docs/page.txt");
        assertEquals("old page", new String(Files.readAllBytes(moved.toPath())));
        // Only a granted answer leads on to the menu.
        TestSupport.openNext(main, All_Main_Menu_Activity.class);
    }

    /** Start Scan without the permissions: the rationale's OK asks for them, the user answers. */
    private static void answerStartScan(MainActivity main, int answer) {
        main.findViewById(R.id.card_view_startscan).performClick();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains("Storage permission"));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button click is posted to the main looper. Idling runs it, so the
        // permission request exists before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Robolectric records a permission request as a started intent with this action, carrying
        // the asked names as an extra.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The order matters, because the result array below gives one answer per name in this
        // order.
        assertArrayEquals(new String[]{CAMERA, READ_EXTERNAL_STORAGE}, asked);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the result that is delivered next.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // Delivering the result against the recorded request routes it to the activity's
        // permission callback. Both names get the same answer.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer, answer}));
    }

    @Test
    public void rateShareAndBackTwice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Rate opens a dialog whose positive button leads to a view intent. The looper is idled
        // again because the dialog click is posted.
        main.findViewById(R.id.linear_rate).performClick();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only checks that the link contains this package name, not any particular store address.
        assertTrue(store.getData().toString().contains(main.getPackageName()));

        main.findViewById(R.id.linear_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser, and the inner intent is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getPackageName()));

        // The first back press must not finish the screen; only the second press finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exifRotation90TurnsTheImage() throws Exception {
        File jpg = new File(Constants.BaseDir.Main_DIR, "rotated.jpg");
        assertTrue(jpg.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Builds a 40x20 image. After a 90 degree turn its width and height swap to 20x40,
            // which is all the assertions check.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // The orientation tag is written into the saved file only, so rotateBitmap has to read it
        // from the path. The decoded bitmap it is also given carries no orientation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap upright = ExifUtil.rotateBitmap(jpg.getPath(), BitmapFactory.decodeFile(jpg.getPath()));

        // Example: the image decodes 40 wide by 20 high, and ORIENTATION_ROTATE_90 turns it to 20
        // wide by 40 high.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }
}
