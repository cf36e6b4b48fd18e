package com.google.android.gms.vision.text;

/**
 * Stand-in for Play Services Vision's TextBlock (not served by any registry). One block of the
 * text that the TextRecognizer stand-in got back from Tesseract.
 */
public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
