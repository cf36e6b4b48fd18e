/*
 * Drives the document-scanning screen under Robolectric the way a user would. Each page comes in
 * through a started-for-result request (gallery pick or camera capture), which the test answers
 * with a small grey JPEG. The page then goes through the crop request and the filter screen's
 * Save, whose result is handed back by hand. The images table and the base folder are wiped before
 * each test, so page counts start at zero. One test builds two pages, opens and deletes one, then
 * saves a named PDF; the other checks that a cancelled crop adds nothing.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.squareup.picasso.PicassoProvider;
import com.syvivel.cam.scanner.HB_Common.Common;
import com.syvivel.cam.scanner.HB_Presenters.Common.All_Main_Menu_Activity;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Presenters.ScanDoc.ScanDocActivity;
import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_Room_Data.ImagesDao;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** Scan document (job 5): pages by gallery and camera, crop, filter Save, grid, open, delete, Save PDF. */
@RunWith(RobolectricTestRunner.class)
public class ScanDocJobTest {

    /**
     * Rows of the app's Room database; the tests read and clear them only through getImages(0), so
     * every check on page counts goes through that one query.
     */
    private ImagesDao dao;

    @Before
    public void setUp() {
        // Must run before the base folder is deleted, because deviceReady points external storage
        // at that folder's parent.
        TestSupport.deviceReady();
        // Robolectric does not install content providers from the manifest on its own, so
        // Picasso's provider is set up here to give Picasso a context if a screen uses it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Removes pages and PDFs left by an earlier test, so the existence checks on Receipt.pdf
        // and the temporary folder prove this test's own work.
        UTIL_FILE.deleteRecursive(Constants.BaseDir.Main_DIR);
        dao = Connection.getInstance(RuntimeEnvironment.getApplication()).getDatabase().getImagesDao();
        // The database instance outlives each test, so its rows are deleted one by one to start
        // from an empty grid.
        for (Images row : dao.getImages(0)) {
            dao.delete(row);
        }
        // These static fields carry state between screens, so a path, bitmap or flag set in a
        // previous test is cleared before it can reach the next crop or filter step.
        Constants.filteredPath = null;
        Constants.croppedImageBitmap = null;
        All_Main_Menu_Activity.isTextDetector = false;
    }

    @Test
    public void twoPagesThenDeleteOneThenSavePdfOfTheOther() throws Exception {
        // setup() runs create, start and resume, so the empty-screen tiles are laid out and can
        // take clicks.
        ScanDocActivity scan = Robolectric.buildActivity(ScanDocActivity.class).setup().get();
        RecyclerView grid = scan.findViewById(R.id.rvImages);

        // Page 1 from the gallery tile of the empty screen.
        scan.findViewById(R.id.layout_gallery).performClick();
        // Robolectric records the request instead of running a picker, so the test reads it and
        // answers it itself.
        IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file lives in the public Pictures folder on the storage root that deviceReady
        // set, so its parent folder is created first.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "page.jpg");
        writeJpeg(new FileOutputStream(mkParent(picked)));
        // A Uri in the data field is what a picker returns; the screen is then expected to start
        // the crop request that cropAndFilter reads.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndFilter(scan, grid, 1);

        // Page 2 from the camera, through "add more" and the chooser dialog.
        scan.findViewById(R.id.layout_Addmore).performClick();
        // Add more opens a chooser dialog; its camera button is clicked directly on the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();
        IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture request carries the Uri the screen wants the photo written to; the test
        // writes the JPEG there, as a camera app would, before answering.
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(scan.getContentResolver().openOutputStream(photo));
        // A capture result comes with no data intent, so the screen has to find the photo through
        // the Uri it passed in EXTRA_OUTPUT.
        shadowOf(scan).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndFilter(scan, grid, 2);

        // Open the first page: an image viewer is asked for it.
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping a thumbnail is expected to start a viewer with ACTION_VIEW and an image MIME
        // type.
        Intent view = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());

        // Delete the first page: popup menu, then OK in the confirm dialog.
        grid.getChildAt(0).findViewById(R.id.imgMore).performClick();
        // The menu item is fired through the shadow's menu, since no real popup is shown.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.moreDelete, 0);
        // Read after the menu action and before OK, so it holds the page the confirm dialog is
        // about to delete; the check below shows that a different id survives.
        long deleted = Common.selected_image.getId();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion may finish off the main thread, so the looper is run until the adapter drops to
        // 1 item, failing after 20 seconds.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 1, 20000);
        List<Images> left = dao.getImages(0);
        assertEquals(1, left.size());
        assertNotEquals(deleted, left.get(0).getId());

        // Save PDF: a blank name is refused, then a name writes the PDF of the remaining page.
        scan.findViewById(R.id.layout_SavePdf).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText name = nameDialog.findViewById(R.id.save_edit_Name);
        // Saving with an empty name must set an error on the field and leave the dialog open.
        nameDialog.findViewById(R.id.Btn_Save).performClick();
        assertNotNull(name.getError());
        assertTrue(nameDialog.isShowing());
        name.setText("Receipt");
        nameDialog.findViewById(R.id.Btn_Save).performClick();
        // The screen finishes once the PDF is written, so isFinishing marks completion.
        TestSupport.idleUntil(scan::isFinishing, 20000);
        // Expected path is Main_DIR/Documents/<name>.pdf, so the name Receipt gives Receipt.pdf.
        File pdf = new File(new File(Constants.BaseDir.Main_DIR, "Documents"), "Receipt.pdf");
        assertTrue(pdf.exists());
        // One page, because the deleted page must not be part of the PDF.
        assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
        // After saving, the images table is emptied and the temporary documents folder removed.
        assertTrue(dao.getImages(0).isEmpty());
        assertFalse(Constants.BaseDir.TEMPDOCSFile.exists());
    }

    @Test
    public void cancelledCropAddsNoPage() throws Exception {
        ScanDocActivity scan = Robolectric.buildActivity(ScanDocActivity.class).setup().get();
        // A picked image whose crop is cancelled opens no filter screen and adds no page.
        File picked = new File(scan.getCacheDir(), "page.jpg");
        writeJpeg(new FileOutputStream(picked));
        scan.findViewById(R.id.layout_gallery).performClick();
        IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick result leads to a crop request, which is answered as cancelled.
        IntentForResult crop = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        // Had a filter screen been started for result, it would be the next request here.
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
    }

    /** Answers uCrop with the crop output, saves on the filter screen, hands its result back. */
    private static void cropAndFilter(ScanDocActivity scan, RecyclerView grid, int pages) throws IOException {
        // The first request after a picked or captured image must be uCrop's, matched by its
        // request code.
        IntentForResult crop = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The output Uri is a file Uri, so its path is written directly; the result returns the
        // same Uri under EXTRA_OUTPUT_URI.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeJpeg(new FileOutputStream(out.getPath()));
        shadowOf(scan).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));

        // openNext checks that the crop result started FilterImageActivity and builds that screen
        // from the same intent.
        FilterImageActivity filter = TestSupport.openNext(scan, FilterImageActivity.class);
        filter.findViewById(R.id.layout_Save).performClick();
        TestSupport.idleUntil(filter::isFinishing, 20000);
        // Robolectric does not pass a finished screen's result back to its caller, so the code and
        // intent the filter screen set are delivered by hand.
        shadowOf(scan).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Both the adapter count and the laid-out children must equal pages, because later steps
        // click grid.getChildAt(0).
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == pages
                && grid.getChildCount() == pages, 20000);
    }

    /**
     * Returns f itself so the call can sit inside a stream constructor; the mkdirs result is
     * ignored, as the folder may already exist.
     */
    private static File mkParent(File f) {
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * Writes a 120 by 160 plain grey JPEG at quality 90 and closes the stream, so callers hand in
     * a fresh stream and do not close it.
     */
    private static void writeJpeg(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
