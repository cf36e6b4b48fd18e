/*
 * Exercises the signature screen under Robolectric. Strokes are drawn by sending made-up touch
 * events to the pad, then the save dialog writes either an image, opened on the final page, or a
 * PDF. Saved images are decoded and sampled pixel by pixel to check colour and pen width. The base
 * folder is removed before each test, so file counts in the signature folder start at zero. Other
 * tests cover an unmounted storage, the final page's share, home and delete buttons, and refusals
 * for an empty, cleared or unnamed signature.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfReader;
import com.syvivel.cam.scanner.HB_Presenters.Common.FinalPageActivity;
import com.syvivel.cam.scanner.HB_Presenters.Signature.Create_Sign;
import com.syvivel.cam.scanner.HB_utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Jobs 11 and 13: a signature drawn on Create_Sign, saved as image or PDF, and its final page. */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobTest {

    /**
     * Folder where saved signatures are expected; File equality compares paths, so assertions
     * against it check the exact folder.
     */
    private static final File SIGN = Constants.BaseDir.SIGNFile;

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        // Storage is set up first so the right folder is removed, letting SIGN.list() count only
        // this test's output.
        deleteTree(Constants.BaseDir.Main_DIR);
    }

    @Test
    public void drawsThinAndThickInPickedColourAndSavesImageToFinalPage() {
        Create_Sign sign = Robolectric.buildActivity(Create_Sign.class).setup().get();
        View pad = sign.findViewById(R.id.signature_pad);
        sign.findViewById(R.id.linear_sign_colorpicker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ArrayList<View> swatches = new ArrayList<>();
        // Swatches are found by content description, so the Red one is clicked without knowing its
        // view id.
        picker.getWindow().getDecorView().findViewsWithText(swatches, "Red", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatches.get(0).performClick();
        // Picking a colour must close the dialog.
        assertFalse(picker.isShowing());
        View pen = sign.findViewById(R.id.linear_sign_select);
        pen.performClick();                 // thin
        // Each stroke runs across the pad at its own height, so the two pen widths can be measured
        // apart.
        stroke(pad, 20, 40);
        pen.performClick();                 // thick again
        stroke(pad, 20, 120);

        FinalPageActivity finalPage = saveAsImage(sign, "Contract");
        // The final page gets the saved image's path in the Sign extra.
        File image = new File(finalPage.getIntent().getStringExtra("Sign"));
        assertEquals(SIGN, image.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        // The middle column at y=120 lies on the thick stroke, which must be drawn in the picked
        // red.
        assertEquals(Color.RED, saved.getPixel(pad.getWidth() / 2, 120));
        // Within the 41-row window the thick stroke must cover more rows than the thin one.
        assertTrue(inkHeight(saved, 120) > inkHeight(saved, 40));
        // The final page must display the saved bitmap, so the same pixel is checked on its
        // ImageView.
        Bitmap shown = ((BitmapDrawable) ((ImageView) finalPage.findViewById(R.id.img_final)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(pad.getWidth() / 2, 120));
    }

    @Test
    public void savesImageInTheAppFolderWhenStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Create_Sign sign = drawn();
        Dialog dialog = openSaveDialog(sign, "Receipt");
        dialog.findViewById(R.id.radiobtn_SinglePage).performClick();
        dialog.findViewById(R.id.Btn_Save).performClick();
        File image = new File(shadowOf(sign).getNextStartedActivity().getStringExtra("Sign"));
        // With storage unmounted, the image is expected in the app's private folder that getDir
        // gives for SIGN's folder name.
        assertEquals(sign.getDir(SIGN.getName(), Context.MODE_PRIVATE), image.getParentFile());
        assertTrue(image.length() > 0);
    }

    @Test
    public void finalPageSharesDeletesAndGoesHome() {
        FinalPageActivity page = saveAsImage(drawn(), "Lease");
        File image = new File(page.getIntent().getStringExtra("Sign"));
        page.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // Sharing wraps an ACTION_SEND intent in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority, and its Uri path ends with
        // the saved file's name.
        assertEquals("com.syvivel.cam.scanner.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(image.getName()));

        page.findViewById(R.id.btn_home).performClick();
        assertTrue(page.isFinishing());

        // The first page has finished, so a new one is built from the same intent to test delete;
        // confirming removes the file and finishes the page.
        FinalPageActivity again = Robolectric.buildActivity(FinalPageActivity.class, page.getIntent()).setup().get();
        again.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(image.exists());
        assertTrue(again.isFinishing());
    }

    @Test
    public void savesPdfAndRemovesTheTemporaryImage() throws Exception {
        Create_Sign sign = drawn();
        Dialog dialog = openSaveDialog(sign, "Invoice");
        // The two-page option is expected to save a PDF rather than an image.
        dialog.findViewById(R.id.radiobtn_TwoPage).performClick();
        dialog.findViewById(R.id.Btn_Save).performClick();
        File pdf = new File(SIGN, "Invoice.pdf");
        // The screen finishes once the PDF is written, waiting at most 10 seconds.
        TestSupport.idleUntil(sign::isFinishing, 10000);
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
        // Only the PDF remains in SIGN, so the JPG made on the way is deleted.
        assertEquals(1, SIGN.list().length);   // the temporary JPG is gone
        // Saving a PDF starts no final page.
        assertNull(shadowOf(sign).getNextStartedActivity());
    }

    @Test
    public void emptyPadClearedPadAndBlankNameAreRefused() {
        Create_Sign sign = Robolectric.buildActivity(Create_Sign.class).setup().get();
        sign.findViewById(R.id.linear_sign_save).performClick();
        // Saving an empty pad shows a toast and opens no dialog.
        assertEquals("Please make signature first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        stroke(sign.findViewById(R.id.signature_pad), 20, 40);
        sign.findViewById(R.id.linear_sign_clear).performClick();
        // The toast is reset so the next check sees a new toast, not the one from the empty pad.
        ShadowToast.reset();
        sign.findViewById(R.id.linear_sign_save).performClick();
        assertEquals("Please make signature first", ShadowToast.getTextOfLatestToast());

        stroke(sign.findViewById(R.id.signature_pad), 20, 40);
        // A name of spaces only counts as blank.
        Dialog dialog = openSaveDialog(sign, "   ");
        dialog.findViewById(R.id.Btn_Save).performClick();
        assertEquals("Please enter document name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A refused save writes nothing to SIGN.
        assertEquals(0, SIGN.list().length);
    }

    /**
     * A fresh signature screen with one stroke at y=40, enough ink for save to open the dialog.
     */
    private static Create_Sign drawn() {
        Create_Sign sign = Robolectric.buildActivity(Create_Sign.class).setup().get();
        stroke(sign.findViewById(R.id.signature_pad), 20, 40);
        return sign;
    }

    /**
     * The single-page option saves an image, and openNext checks that FinalPageActivity was
     * started.
     */
    private static FinalPageActivity saveAsImage(Create_Sign sign, String name) {
        Dialog dialog = openSaveDialog(sign, name);
        dialog.findViewById(R.id.radiobtn_SinglePage).performClick();
        dialog.findViewById(R.id.Btn_Save).performClick();
        return TestSupport.openNext(sign, FinalPageActivity.class);
    }

    /**
     * The name is typed into the dialog but not submitted, so callers choose the option and press
     * Save.
     */
    private static Dialog openSaveDialog(Create_Sign sign, String name) {
        sign.findViewById(R.id.linear_sign_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_edit_Name)).setText(name);
        return dialog;
    }

    /** A horizontal stroke at height y across the middle of the pad, as a finger draws it. */
    private static void stroke(View pad, int x, int y) {
        // A width of 0 means the pad was never laid out, and the stroke would have no length.
        assertNotEquals(0, pad.getWidth());
        long t = SystemClock.uptimeMillis();
        // The stroke starts x from the left edge and ends x from the right: on a 400-pixel pad
        // with x=20 the ten moves go 56, 92, … 380, 36 pixels and 10 ms apart.
        int end = pad.getWidth() - x;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (end - x) * i / 10f, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, end, y, 0));
    }

    /** How many rows around y hold ink in the middle column. */
    private static int inkHeight(Bitmap bitmap, int y) {
        int n = 0;
        // Counts the 41 rows from y-20 to y+20 in the middle column that are not pure white, so y
        // must lie at least 20 rows inside the bitmap.
        for (int row = y - 20; row <= y + 20; row++) {
            n += bitmap.getPixel(bitmap.getWidth() / 2, row) != Color.WHITE ? 1 : 0;
        }
        return n;
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there
        // and only the delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
