/*
 * Runs on-device text recognition on the bitmap another screen left in BitmapHelper and shows what
 * it reads. onCreate builds the recognizer first. It shows a message instead of recognising when
 * there is no bitmap or the recognizer is not ready. Otherwise a worker thread detects text
 * blocks, joins them and posts the string back to the TextView. onDestroy releases the recognizer.
 */
package com.syvivel.cam.scanner.HB_Presenters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.syvivel.cam.scanner.HB_utils.BitmapHelper;
import com.syvivel.cam.scanner.R;

/**
 * Shows the text read from the bitmap that OCRScanActivity left in BitmapHelper. Recognition runs
 * on a background thread, and the result is shown on the UI thread.
 */
public class RecogniseActivity extends AppCompatActivity {

    private static final String NO_TEXT = "No text found";

    TextView textValue;
    ImageView backButton;
    TextRecognizer textRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognise);

        textValue = findViewById(R.id.text_value);
        backButton = findViewById(R.id.imgBackPage);
        backButton.setOnClickListener(v -> finish());

        final Bitmap bitmap = BitmapHelper.getInstance().getBitmap();
        // Built before the early returns, so onDestroy always has a recognizer to release.
        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        if (bitmap == null) {
            textValue.setText(NO_TEXT);
            return;
        }
        // isOperational is false until the recognition library is ready on the device, so the
        // screen says so instead of calling detect.
        if (!textRecognizer.isOperational()) {
            textValue.setText("Text recognition is not available");
            return;
        }
        textValue.setText("Recognising...");
        new Thread(() -> {
            SparseArray<TextBlock> blocks = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
            // The blocks are joined in order, one paragraph each.
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < blocks.size(); i++) {
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(blocks.valueAt(i).getValue());
            }
            // No blocks, or blocks whose values are all empty, leave the builder empty and show
            // NO_TEXT.
            final String result = text.length() == 0 ? NO_TEXT : text.toString();
            // Views may only be changed on the UI thread, hence the hand-off.
            runOnUiThread(() -> textValue.setText(result));
        }).start();
    }

    @Override
    protected void onDestroy() {
        textRecognizer.release();
        super.onDestroy();
    }
}
