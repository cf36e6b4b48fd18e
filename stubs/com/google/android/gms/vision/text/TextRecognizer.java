package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Stand-in for Play Services Vision's TextRecognizer (not served by any registry). It hands
 * recognition to Tesseract through tess4j: the native libtesseract is found by JNA on the system
 * library paths, and the English data is read from TESSDATA_PREFIX or Debian's tessdata folder.
 */
public class TextRecognizer {

    /** Folders that may hold eng.traineddata; TESSDATA_PREFIX, when set, is tried first. */
    private static final String[] TESSDATA_DIRS = {
            System.getenv("TESSDATA_PREFIX"),
            "/usr/share/tesseract-ocr/5/tessdata",
            "/usr/share/tesseract-ocr/4.00/tessdata",
            "/usr/share/tessdata"
    };

    private final String dataPath;

    private TextRecognizer() {
        dataPath = findDataPath();
    }

    /**
     * The first candidate folder holding English data, or null when there is none.
     */
    private static String findDataPath() {
        for (String dir : TESSDATA_DIRS) {
            if (dir != null && new File(dir, "eng.traineddata").isFile()) {
                return dir;
            }
        }
        return null;
    }

    /**
     * True when the English data was found, so detect can run.
     */
    public boolean isOperational() {
        return dataPath != null;
    }

    /**
     * Reads the text of the frame's bitmap. Paragraphs (separated by blank lines) become one
     * block each, keyed 0, 1, 2...; nothing read gives an empty array.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null || dataPath == null) {
            return blocks;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(dataPath);
        tesseract.setLanguage("eng");
        String text;
        try {
            text = tesseract.doOCR(image);
        } catch (TesseractException e) {
            e.printStackTrace();
            return blocks;
        }
        // Blocks are blank-line paragraphs, not the layout blocks the library finds: "a\n\nb\n"
        // gives blocks 0 "a" and 1 "b".
        for (String paragraph : text.split("\\n\\s*\\n")) {
            if (!paragraph.trim().isEmpty()) {
                blocks.append(blocks.size(), new TextBlock(paragraph.trim()));
            }
        }
        return blocks;
    }

    /**
     * Nothing is held between calls, so there is nothing to free.
     */
    public void release() {
    }

    /**
     * Builds a recognizer: new TextRecognizer.Builder(context).build().
     */
    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
