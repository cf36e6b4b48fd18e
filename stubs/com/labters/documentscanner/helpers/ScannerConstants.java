/*
 * Stand-in for com.labters.documentscanner.helpers.ScannerConstants of the labters document-scanner
 * library (not served by the Maven registry). Only the field the app reads.
 */
package com.labters.documentscanner.helpers;

import android.graphics.Bitmap;

/**
 * Image the document scanner's crop screen hands back. Nothing in this app sets it.
 */
public class ScannerConstants {

    public static Bitmap selectedImageBitmap;
}
