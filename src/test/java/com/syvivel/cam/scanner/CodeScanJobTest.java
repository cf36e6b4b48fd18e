/*
 * Tests the barcode and QR paths from All_Main_Menu_Activity. A tile click must launch
 * CodescanActivity for a result with the right format filter, and the test then answers it as
 * zxing would, with SCAN_RESULT and SCAN_RESULT_FORMAT extras. useResult checks the result screen
 * button by button: the value on the clipboard, a JPEG in the folder for that code type, a
 * plain-text share through a chooser, and delete closing the screen. setUp empties the base folder
 * before each test so the file counts start at zero. Other tests cover saving twice, an
 * interstitial on back, a recreated menu, unmounted storage and a cancelled scan.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.syvivel.cam.scanner.HB_Presenters.BarCode.BarCodeScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.Common.All_Main_Menu_Activity;
import com.syvivel.cam.scanner.HB_Presenters.Common.CodescanActivity;
import com.syvivel.cam.scanner.HB_Presenters.QRScan.QRScanActivity;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 9 and 10: scan a barcode or QR code from the main menu, then copy, save, share, close. */
@RunWith(RobolectricTestRunner.class)
public class CodeScanJobTest {

    /**
     * The menu built in setUp; scan() clicks on it and hands results to it, so a test that builds
     * its own menu must reassign this field.
     */
    private All_Main_Menu_Activity menu;

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        // Emptying the base folder makes the exact file counts below hold whatever earlier tests
        // saved.
        UTIL_FILE.deleteDirectory(Constants.BaseDir.Main_DIR);
        menu = Robolectric.buildActivity(All_Main_Menu_Activity.class).setup().get();
    }

    /** Clicks the tile, checks the scanner launch, and answers it as zxing would. */
    private void scan(int tile, String formats, String value, String format) {
        menu.findViewById(tile).performClick();
        // The launch is recorded both as a for-result start, which carries the request code
        // checked against IntentIntegrator.REQUEST_CODE, and as a plain start.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        assertEquals(CodescanActivity.class.getName(), started.intent.getComponent().getClassName());
        // The barcode tile is expected to send no SCAN_FORMATS extra (null), while the QR tile
        // sends "QR_CODE".
        assertEquals(formats, started.intent.getStringExtra("SCAN_FORMATS"));
        shadowOf(menu).getNextStartedActivity(); // the same launch, as a started screen
        // A null value stands for a cancelled scan: no data intent and RESULT_CANCELED, as used by
        // the no-result test.
        Intent data = value == null ? null
                : new Intent().putExtra("SCAN_RESULT", value).putExtra("SCAN_RESULT_FORMAT", format);
        shadowOf(menu).receiveResult(started.intent, value == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** The result screen: value shown, Copy Text, Save Image into the folder, Share, Delete. */
    private void useResult(Activity screen, String value, File folder) {
        assertEquals(value, ((TextView) screen.findViewById(R.id.text_value)).getText().toString());

        // Both copy and image save go through the dialog that btn_save opens: btn_yes puts the
        // value on the clipboard, and btn_no writes the image.
        screen.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(value, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        screen.findViewById(R.id.btn_save).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_no).performClick();
        assertFalse(save.isShowing());
        // Exactly one file shows a single save landed in the folder for this code type.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(image);
        // Checks the decoded pixels rather than only the file, so an image of one flat colour
        // fails.
        assertTrue("the image holds the drawn text", hasTwoColours(image));

        screen.findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser; the real share intent sits inside its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(value, share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.btn_delete).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Compares only the low byte (blue channel) of each pixel with the top-left pixel and returns
     * true at the first difference above 64 of 255; for example, white (low byte 255) against
     * black (0) differs by 255. Returns false when every pixel is within 64.
     */
    private static boolean hasTwoColours(Bitmap image) {
        int first = image.getPixel(0, 0);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Math.abs((image.getPixel(x, y) & 0xff) - (first & 0xff)) > 64) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void barcodeScanShowsValueAndSavesItInBarcodeFolder() {
        scan(R.id.id_barcode, null, "4006381333931", "EAN_13");
        BarCodeScanActivity screen = TestSupport.openNext(menu, BarCodeScanActivity.class);
        useResult(screen, "4006381333931", Constants.BaseDir.BARCODEFile);
        // The QR folder staying empty shows the image is routed by code type, not written to both
        // folders.
        assertEquals(0, Constants.BaseDir.QRCODEFile.list().length);
    }

    @Test
    public void barcodeSavedTwiceKeepsBothImages() throws Exception {
        scan(R.id.id_barcode, null, "4006381333931", "EAN_13");
        BarCodeScanActivity screen = TestSupport.openNext(menu, BarCodeScanActivity.class);
        for (int i = 0; i < 2; i++) {
            // The sleep is 0 ms, then 1100 ms, so the two saves happen in different seconds; both
            // files must remain.
            Thread.sleep(i * 1100);
            screen.findViewById(R.id.btn_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        }
        assertEquals(2, Constants.BaseDir.BARCODEFile.list().length);
    }

    @Test
    public void barcodeBackWithLoadedInterstitialClosesAfterTheAd() {
        scan(R.id.id_barcode, null, "4006381333931", "EAN_13");
        BarCodeScanActivity screen = TestSupport.openNext(menu, BarCodeScanActivity.class);
        // The finally block resets the ad even when an assertion fails, so later tests do not see
        // it.
        TestSupport.LoadedInterstitial ad = new TestSupport.LoadedInterstitial();
        try {
            screen.findViewById(R.id.imgBackPage).performClick();
            assertEquals("the ad is shown", screen, ad.shownOn);
            assertFalse("the screen stays under the ad", screen.isFinishing());
            // Firing the ad's dismissal callback by hand is what lets the screen finish, as the
            // next assert requires.
            ad.callback.onAdDismissedFullScreenContent();
            assertTrue(screen.isFinishing());
        } finally {
            ad.reset();
        }
    }

    @Test
    public void qrScanShowsValueAndSavesItInQrFolder() {
        scan(R.id.id_QRScan, "QR_CODE", "https://example.org/doc?id=42", "QR_CODE");
        QRScanActivity screen = TestSupport.openNext(menu, QRScanActivity.class);
        useResult(screen, "https://example.org/doc?id=42", Constants.BaseDir.QRCODEFile);
        assertEquals(0, Constants.BaseDir.BARCODEFile.list().length);
    }

    @Test
    public void qrScanAnsweredAfterTheMenuIsRotatedOpensQrScreen() {
        // Builds its own controller instead of using setUp's menu, because recreate() needs the
        // controller.
        ActivityController<All_Main_Menu_Activity> controller = Robolectric.buildActivity(All_Main_Menu_Activity.class).setup();
        menu = controller.get();
        menu.findViewById(R.id.id_QRScan).performClick();
        Intent scanner = shadowOf(menu).getNextStartedActivityForResult().intent;
        // recreate() replaces the activity; the result delivered to the new instance must still
        // open QRScanActivity with "QR" as the Code extra, so the scan type survives a
        // configuration change.
        menu = controller.recreate().get();
        shadowOf(menu).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.org/doc?id=42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("QR", TestSupport.openNext(menu, QRScanActivity.class).getIntent().getStringExtra("Code"));
    }

    @Test
    public void qrScanWithoutExternalStorageSavesInTheAppFolder() {
        // With storage unmounted, the image is expected in the app-private directory that getDir
        // gives for the QR folder's name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        scan(R.id.id_QRScan, "QR_CODE", "https://example.org/doc?id=42", "QR_CODE");
        QRScanActivity screen = TestSupport.openNext(menu, QRScanActivity.class);
        useResult(screen, "https://example.org/doc?id=42",
                screen.getDir(Constants.BaseDir.QRCODEFile.getName(), Context.MODE_PRIVATE));
    }

    @Test
    public void scanWithNoResultShowsNoResultsAndOpensNothing() {
        // A null value makes scan() send RESULT_CANCELED with no data; the menu must show the "No
        // Results" toast and start nothing.
        scan(R.id.id_QRScan, "QR_CODE", null, null);
        assertEquals("No Results", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
