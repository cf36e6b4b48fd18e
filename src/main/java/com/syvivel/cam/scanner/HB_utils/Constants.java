package com.syvivel.cam.scanner.HB_utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Values shared between the screens: the app's folders and the images handed from one screen to
 * the next.
 */
public class Constants {

    // Image handed from the crop step to the filter screen.
    public static Bitmap croppedImageBitmap;
    // Image the filter screen saved for the ID card screen.
    public static Bitmap filterImageBitmap;
    // Path of the last page the filter screen saved for a scanned document.
    public static String filteredPath;

    /**
     * Q is API 29, so this is true only from API 30 on; 29 itself gives false.
     */
    public static boolean isSdkHigherThan29() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * The base folder on external storage and the folders in it. My Docs lists the folders of
     * Main_DIR; the ID card folder holds one subfolder per card.
     */
    public static class BaseDir {
        // Where older versions kept their files; MainActivity moves them into Main_DIR.
        public static final String Main_DIR_OLD = Environment.getExternalStorageDirectory() + File.separator + ".DocScanner";
        /**
         * These folders are only paths resolved when the class loads; nothing here creates them.
         */
        public static final File Main_DIR = new File(Environment.getExternalStorageDirectory(), "DocScanner");
        public static final File TEMPDOCSFile = new File(Main_DIR, "TempDOCS");
        public static final File BARCODEFile = new File(Main_DIR, "BARCODE");
        public static final File QRCODEFile = new File(Main_DIR, "QRCODE");
        public static final File IDCARDFile = new File(Main_DIR, "IDCARD");
        public static final File OCRFile = new File(Main_DIR, "OCR");
        public static final File PASSPORTFile = new File(Main_DIR, "Passport");
        public static final File SIGNFile = new File(Main_DIR, "Signature");
    }
}
