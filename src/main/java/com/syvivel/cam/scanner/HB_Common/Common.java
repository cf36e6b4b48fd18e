package com.syvivel.cam.scanner.HB_Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvivel.cam.scanner.HB_Room_Data.Images;

import java.io.File;

/**
 * Values shared between screens, and image decoding for display.
 */
public class Common {

    // Page the user picked in the scanned-document grid; set by FileAdapter, read by ScanDocActivity.
    public static Images selected_image;

    // Images are scaled down by powers of two while their larger side stays at least this size.
    private static final int REQUIRED_SIZE = 1024;

    /**
     * Decodes an image file scaled down for display. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File f) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
        // The bounds-only decode found no size: the file is missing or cannot be decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int largerSide = Math.max(bounds.outWidth, bounds.outHeight);
        int scale = 1;
        // For 4000x3000: 4000/2 = 2000 keeps going and 4000/4 = 1000 stops, so scale is 2 and the
        // bitmap is 2000x1500.
        while (largerSide / (scale * 2) >= REQUIRED_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }
}
