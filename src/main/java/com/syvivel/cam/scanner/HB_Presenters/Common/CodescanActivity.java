/*
 * Empty subclass of the embedded ZXing capture screen, used as the menu's scanner.
 */
package com.syvivel.cam.scanner.HB_Presenters.Common;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CodescanActivity extends CaptureActivity {
}
