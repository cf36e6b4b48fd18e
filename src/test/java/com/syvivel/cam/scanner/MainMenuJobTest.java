/*
 * Checks under Robolectric that every tile on the main menu starts the screen it belongs to. Six
 * tiles go through opens, which clicks the tile, has TestSupport open the screen that was started,
 * and requires that screen not to be finishing. The barcode and QR tiles are checked only by the
 * class name in the intent they start.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Presenters.Common.All_Main_Menu_Activity;
import com.syvivel.cam.scanner.HB_Presenters.Common.CodescanActivity;
import com.syvivel.cam.scanner.HB_Presenters.Folders.FolderActivity;
import com.syvivel.cam.scanner.HB_Presenters.IDCard.IDCardScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.OCR.OCRScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.Passport.PassportSaveActivity;
import com.syvivel.cam.scanner.HB_Presenters.ScanDoc.ScanDocActivity;
import com.syvivel.cam.scanner.HB_Presenters.Signature.Create_Sign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: each of the main menu's eight tiles opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobTest {

    @Before
    public void setUp() {
        // Shared device preparation runs before every test, so each menu below is built on the
        // same prepared state.
        TestSupport.deviceReady();
    }

    @Test
    public void eachTileOpensItsScreen() {
        // setup() drives the menu through create, start and resume, so its views are live before
        // any tile is clicked. One menu instance serves all eight clicks.
        All_Main_Menu_Activity menu = Robolectric.buildActivity(All_Main_Menu_Activity.class).setup().get();
        opens(menu, R.id.id_photocard, IDCardScanActivity.class);
        opens(menu, R.id.id_Passport, PassportSaveActivity.class);
        opens(menu, R.id.id_OCR, OCRScanActivity.class);
        opens(menu, R.id.id_scanDoc, ScanDocActivity.class);
        opens(menu, R.id.id_sign, Create_Sign.class);
        opens(menu, R.id.id_Mydocs, FolderActivity.class);
        // Barcode and QR open the scanner screen (the library's camera; CodeScanJobTest answers it).
        for (int tile : new int[]{R.id.id_barcode, R.id.id_QRScan}) {
            // getNextStartedActivity removes the intent it returns from the queue, so each loop
            // pass reads the intent started by its own click.
            menu.findViewById(tile).performClick();
            assertEquals(CodescanActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static void opens(Activity menu, int tile, Class<? extends Activity> screen) {
        menu.findViewById(tile).performClick();
        // The opened screen must come through its own setup without finishing, which catches a
        // screen that closes itself at once.
        assertFalse(TestSupport.openNext(menu, screen).isFinishing());
    }
}
