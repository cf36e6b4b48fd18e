package com.syvivel.cam.scanner.HB_utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded image upright using the EXIF orientation stored in its file.
 */
public class ExifUtil {

    /**
     * Returns the bitmap rotated (and mirrored, where the orientation says so) per the EXIF
     * orientation of the file at path. A null bitmap gives null; a file without an orientation, or
     * one that cannot be read, gives the same bitmap.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            // A file without the tag gives ORIENTATION_NORMAL, which reaches default and returns
            // the same bitmap.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // postScale applies after the rotation: turn 90 degrees, then mirror horizontally.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // -90 degrees is the same turn as 270 clockwise.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // A 90 or 270 turn swaps the sides, so 4000x3000 becomes 3000x4000. filter smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
