/*
 * Tests the ID-card flow on IDCardScanActivity, where each side goes through a picker dialog, a
 * gallery pick, a uCrop result and the FilterImageActivity save, each answered by hand through
 * Robolectric shadows. cardWithBothSides checks that the save options appear once both sides are
 * added and that each side shows its own colour. The tests then save as two named JPEGs, as a
 * two-page PDF, after the user has left, or with a refused name. setUp clears the base folder and
 * resets the static subfolder and filterImageBitmap, which would otherwise carry over between
 * tests.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Presenters.IDCard.IDCardScanActivity;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 6 (issue 8): ID card front and back, each gallery -> crop -> filter; saved as two images or one PDF. */
@RunWith(RobolectricTestRunner.class)
public class IDCardJobTest {

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        deleteAll(Constants.BaseDir.Main_DIR);
        // subfolder is static and is set once sides are added; resetting it keeps a test from
        // reading the previous test's folder.
        IDCardScanActivity.subfolder = null;
        Constants.filterImageBitmap = null;
    }

    @Test
    public void frontAndBackSavedAsTwoNamedImages() throws Exception {
        IDCardScanActivity card = cardWithBothSides();
        File folder = IDCardScanActivity.subfolder;
        // Each side is first stored as Front.jpg or Back.jpg in subfolder; saving as images with
        // the name "myid" writes myid_front.jpg and myid_back.jpg into the same folder.
        assertTrue(new File(folder, "Front.jpg").exists() && new File(folder, "Back.jpg").exists());

        saveAs(card, R.id.layout_SaveImage, "myid").findViewById(R.id.Btn_Save).performClick();
        assertTrue(new File(folder, "myid_front.jpg").length() > 0 && new File(folder, "myid_back.jpg").length() > 0);
        assertTrue(card.isFinishing());
    }

    @Test
    public void frontAndBackSavedAsTwoPagePdf() throws Exception {
        IDCardScanActivity card = cardWithBothSides();
        File folder = IDCardScanActivity.subfolder;
        saveAs(card, R.id.layout_SavePdf, "mycard").findViewById(R.id.Btn_Save).performClick();
        // The PDF is not done when the click returns, so the looper runs for up to 20000 ms until
        // the screen finishes.
        TestSupport.idleUntil(card::isFinishing, 20000);

        // in a folder of the base folder that My Docs lists as a plain folder (no "ID" in its name)
        File pdf = null;
        // Keeps the last base-folder entry that holds mycard.pdf and has no "ID" in its name; if
        // none matches, pdf stays null and the PdfReader line throws.
        for (File dir : Constants.BaseDir.Main_DIR.listFiles()) {
            pdf = new File(dir, "mycard.pdf").exists() && !dir.getName().contains("ID") ? new File(dir, "mycard.pdf") : pdf;
        }
        assertEquals(2, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
        // The folder holding the side images is gone once the PDF is made.
        assertFalse(folder.exists());
    }

    @Test
    public void pdfFinishedAfterUserLeftIsStillRecorded() throws Exception {
        ActivityController<IDCardScanActivity> screen = Robolectric.buildActivity(IDCardScanActivity.class).setup();
        IDCardScanActivity card = screen.get();
        addSide(card, R.id.img_add_front, Color.RED);
        addSide(card, R.id.img_add_back, Color.BLUE);
        File folder = IDCardScanActivity.subfolder;
        saveAs(card, R.id.layout_SavePdf, "leftcard").findViewById(R.id.Btn_Save).performClick();
        // the user leaves before the PDF is written
        card.findViewById(R.id.imgBackPage).performClick();
        screen.pause().stop().destroy();

        TestSupport.idleUntil(() -> !folder.exists(), 20000);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankOrTakenNameRefused() throws Exception {
        IDCardScanActivity card = cardWithBothSides();
        // A name of only spaces counts as blank; the dialog stays open and the screen stays.
        Dialog dialog = saveAs(card, R.id.layout_SaveImage, "   ");
        dialog.findViewById(R.id.Btn_Save).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(card.isFinishing());

        // Only taken_back.jpg exists, yet "taken" is refused, so a clash with either side's target
        // file is enough.
        assertTrue(new File(IDCardScanActivity.subfolder, "taken_back.jpg").createNewFile());
        EditText name = dialog.findViewById(R.id.save_edit_Name);
        name.setText("taken");
        dialog.findViewById(R.id.Btn_Save).performClick();
        assertNotNull(name.getError());
        // Front.jpg still being there shows nothing was renamed on the refused save.
        assertTrue(dialog.isShowing() && new File(IDCardScanActivity.subfolder, "Front.jpg").exists());
        assertFalse(card.isFinishing());
    }

    private IDCardScanActivity cardWithBothSides() throws Exception {
        IDCardScanActivity card = Robolectric.buildActivity(IDCardScanActivity.class).setup().get();
        View options = card.findViewById(R.id.layout_save_option);
        addSide(card, R.id.img_add_front, Color.RED);
        // With only the front added, the save options stay hidden.
        assertEquals(View.GONE, options.getVisibility());
        addSide(card, R.id.img_add_back, Color.BLUE);
        // each side shows its own filtered image
        assertTrue(Color.red(shown(card, R.id.linear_front)) > 200);
        assertTrue(Color.blue(shown(card, R.id.linear_back)) > 200);
        assertEquals(View.VISIBLE, options.getVisibility());
        return card;
    }

    private static int shown(Activity screen, int side) {
        // Reads the centre pixel of the side's background; the cast requires that background to be
        // a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) screen.findViewById(side).getBackground()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** One side: picker dialog -> gallery -> crop -> filter screen Save -> result handed back. */
    private static void addSide(IDCardScanActivity card, int addButton, int color) throws Exception {
        card.findViewById(addButton).performClick();
        FilterImageActivity filter = cropToFilterScreen(card, color);
        // After Save the filter screen finishes with a result; the card's pending for-result
        // launch is then answered with that result code and intent, as the system would.
        filter.findViewById(R.id.layout_Save).performClick();
        TestSupport.idleUntil(filter::isFinishing, 20000);
        IntentForResult asked = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(FilterImageActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(card).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** From the shown camera/gallery dialog: picks a gallery image, answers uCrop; returns the filter screen. */
    static FilterImageActivity cropToFilterScreen(Activity host, int color) throws Exception {
        // Relies on the latest dialog being the camera/gallery picker that the caller's click
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
        IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = jpeg(new File(host.getCacheDir(), "picked.jpg"), color);
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // No crop screen runs, so the test writes a solid-colour JPEG to the output Uri that was
        // sent to uCrop and returns that Uri as the crop result.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpeg(new File(out.getPath()), color);
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        // After the crop, the host starts FilterImageActivity with a plain start, and the filter
        // screen is built from that intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FilterImageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FilterImageActivity.class, next).setup().get();
    }

    /** Clicks a save option, types the name; returns the shown name dialog. */
    static Dialog saveAs(Activity screen, int option, String name) {
        screen.findViewById(option).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.save_edit_Name)).setText(name);
        return dialog;
    }

    static File jpeg(File file, int color) throws Exception {
        // A 60x40 bitmap in one colour, saved as JPEG at quality 90; mkdirs creates any missing
        // parent folders.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, which is treated as no
        // children; children go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteAll(child);
        }
        file.delete();
    }
}
