package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Stand-in for Play Services Vision's Frame (not served by any registry). Only holds the bitmap
 * that the TextRecognizer stand-in hands to Tesseract for recognition.
 */
public class Frame {

    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builds a frame from a bitmap: new Frame.Builder().setBitmap(bitmap).build().
     */
    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
