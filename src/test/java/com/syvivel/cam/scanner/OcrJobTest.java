/*
 * Runs the OCR screen's flow under Robolectric. A gallery pick leads to a UCrop crop request, the
 * crop result to the filter screen, and the filter screen's saved result back to a preview.
 * Recognise then leads to a screen that reads text from the image. The helpers pick, pickAndCrop
 * and pickCropAndFilter each stop one step later than the last, answering every request as the
 * started screen would. Shared image state (Constants.croppedImageBitmap and the BitmapHelper
 * singleton) is cleared before each test, along with the OCR folder, so one test's image can't be
 * recognised in another.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Presenters.OCR.OCRScanActivity;
import com.syvivel.cam.scanner.HB_Presenters.RecogniseActivity;
import com.syvivel.cam.scanner.HB_utils.BitmapHelper;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/** Job 8, OCR: image -> crop -> filter screen -> preview -> Recognise; and a filter picked on the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class OcrJobTest {

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        Constants.croppedImageBitmap = null;
        BitmapHelper.getInstance().setBitmap(null);
        UTIL_FILE.deleteRecursive(Constants.BaseDir.OCRFile);
    }

    /** A white page with large black printed words, written as PNG. */
    private static File printedPage(File file) throws Exception {
        Bitmap page = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Large black text on white keeps the words legible for recognition. The baseline at 125
        // keeps the 60-pixel text inside the 200-pixel height.
        paint.setTextSize(60);
        canvas.drawText("HELLO SCANNER 42", 30, 125, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the letter edges lossless.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Gallery pick answered with a printed page; returns the crop screen the OCR screen opened. */
    private static IntentForResult pick(OCRScanActivity ocr) throws Exception {
        // The add button opens a dialog, and its gallery button starts an ACTION_PICK for a
        // result.
        ocr.findViewById(R.id.img_add_ocr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        IntentForResult gallery = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = printedPage(new File(ocr.getCacheDir(), "gallery.png"));
        // The answer carries a file URI to a printed page in the cache folder, as a gallery would
        // return.
        shadowOf(ocr).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(ocr).getNextStartedActivityForResult();
        // The pick is answered with a crop request to UCrop, identified by its request code.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        return crop;
    }

    /** Gallery pick and crop answered as those screens would; returns the filter screen the OCR screen opened. */
    private static IntentForResult pickAndCrop(OCRScanActivity ocr) throws Exception {
        IntentForResult crop = pick(ocr);
        // The crop screen is never run. The page is written straight to the output URI the OCR
        // screen chose, and that URI is returned as the result.
        Uri cropOut = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        printedPage(new File(cropOut.getPath()));
        shadowOf(ocr).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropOut));
        IntentForResult filter = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(FilterImageActivity.class.getName(), filter.intent.getComponent().getClassName());
        return filter;
    }

    /** The filter screen saves the cropped image and hands it back to the OCR screen. */
    private static void pickCropAndFilter(OCRScanActivity ocr) throws Exception {
        IntentForResult filterRequest = pickAndCrop(ocr);
        // The real filter screen is built from the exact intent the OCR screen sent, so it gets
        // whatever extras the OCR screen set.
        FilterImageActivity filter = Robolectric.buildActivity(FilterImageActivity.class, filterRequest.intent).setup().get();
        filter.findViewById(R.id.layout_Save).performClick();
        // Saving completes later, so the test idles until the screen closes itself, with a 20000
        // ms limit.
        TestSupport.idleUntil(filter::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter screen's result code and intent are handed back to the OCR screen, as happens
        // on return.
        shadowOf(ocr).receiveResult(filterRequest.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void recognisesTheWordsOfAPickedImage() throws Exception {
        OCRScanActivity ocr = Robolectric.buildActivity(OCRScanActivity.class).setup().get();
        pickCropAndFilter(ocr);

        assertNotNull("the filtered image is previewed", ((ImageView) ocr.findViewById(R.id.previewImg)).getDrawable());
        ocr.findViewById(R.id.layout_recognize).performClick();
        RecogniseActivity recognise = TestSupport.openNext(ocr, RecogniseActivity.class);
        TextView text = recognise.findViewById(R.id.text_value);
        // Recognition completes later. The test waits for 42, the last word, with a 30000 ms
        // limit, then checks the whole line.
        TestSupport.idleUntil(() -> text.getText().toString().contains("42"), 30000);
        assertTrue(text.getText().toString(), text.getText().toString().contains("HELLO SCANNER 42"));
    }

    @Test
    public void recogniseWithLoadedInterstitialOpensRecogniseAfterTheAd() throws Exception {
        OCRScanActivity ocr = Robolectric.buildActivity(OCRScanActivity.class).setup().get();
        pickCropAndFilter(ocr);

        TestSupport.LoadedInterstitial ad = new TestSupport.LoadedInterstitial();
        try {
            ocr.findViewById(R.id.layout_recognize).performClick();
            assertEquals("the ad is shown", ocr, ad.shownOn);
            assertFalse("the screen stays under the ad", ocr.isFinishing());
            // Recognise waits on the ad. Only after it is dismissed is RecogniseActivity started
            // and the OCR screen finished.
            ad.callback.onAdDismissedFullScreenContent();
            assertEquals(RecogniseActivity.class.getName(), shadowOf(ocr).getNextStartedActivity().getComponent().getClassName());
            assertTrue(ocr.isFinishing());
        } finally {
            ad.reset();
        }
    }

    @Test
    public void aPickedFilterReachesThePhotoEditor() throws Exception {
        OCRScanActivity ocr = Robolectric.buildActivity(OCRScanActivity.class).setup().get();
        // The filter screen is built but never saved, so only the editor's state is checked.
        FilterImageActivity filter = Robolectric.buildActivity(FilterImageActivity.class, pickAndCrop(ocr).intent).setup().get();
        ViewGroup editorView = filter.findViewById(R.id.croppedImage);
        GLSurfaceView filterView = null;
        // Looks for the GLSurfaceView among the editor view's children; if there are several, the
        // last one found is kept.
        for (int i = 0; i < editorView.getChildCount(); i++) {
            if (editorView.getChildAt(i) instanceof GLSurfaceView) {
                filterView = (GLSurfaceView) editorView.getChildAt(i);
            }
        }
        assertNotNull(filterView);
        // The filter view stays hidden until a filter is picked.
        assertEquals(View.GONE, filterView.getVisibility());

        RecyclerView filters = filter.findViewById(R.id.rvFilterView);
        // Position 2 of the filter list is expected to be BLACK WHITE, and the text check catches
        // a change in order.
        RecyclerView.ViewHolder row = filters.findViewHolderForAdapterPosition(2);
        assertEquals("BLACK WHITE", ((TextView) row.itemView.findViewById(R.id.txtFilterName)).getText().toString());
        row.itemView.performClick();
        // The editor shows its filter view with the picked effect (rendering it needs GL: not run here).
        assertEquals(View.VISIBLE, filterView.getVisibility());
        // The effect is read by reflection from the view's private field mCurrentEffect.
        assertEquals(PhotoFilter.BLACK_WHITE, ReflectionHelpers.getField(filterView, "mCurrentEffect"));
    }

    @Test
    public void nothingToRecogniseWhenCropOrFilterIsCancelledOrThePageHasNoWords() throws Exception {
        OCRScanActivity ocr = Robolectric.buildActivity(OCRScanActivity.class).setup().get();
        // A cancelled crop returns no intent.
        shadowOf(ocr).receiveResult(pick(ocr).intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled crop opens no filter screen", shadowOf(ocr).getNextStartedActivityForResult());

        shadowOf(ocr).receiveResult(pickAndCrop(ocr).intent, Activity.RESULT_CANCELED, null);
        // A cancelled filter screen leaves the preview empty.
        assertNull(((ImageView) ocr.findViewById(R.id.previewImg)).getDrawable());
        // Leftover started intents are cleared, so the next null check sees only what Recognise
        // starts.
        shadowOf(ocr).clearNextStartedActivities();
        ocr.findViewById(R.id.layout_recognize).performClick();
        assertNull("Recognise starts nothing without a filtered image", shadowOf(ocr).getNextStartedActivity());

        Bitmap blank = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // RecogniseActivity is built on its own here, with a blank white page placed in the
        // BitmapHelper singleton.
        BitmapHelper.getInstance().setBitmap(blank);
        RecogniseActivity recognise = Robolectric.buildActivity(RecogniseActivity.class).setup().get();
        TextView text = recognise.findViewById(R.id.text_value);
        // Waits until the text no longer starts with Recognising, then expects the no-text
        // message.
        TestSupport.idleUntil(() -> !text.getText().toString().startsWith("Recognising"), 30000);
        assertEquals("No text found", text.getText().toString());
    }
}
