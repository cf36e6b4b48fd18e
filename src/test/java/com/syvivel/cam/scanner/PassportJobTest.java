/*
 * Follows the passport flow under Robolectric: the add button, then crop, then the filter screen.
 * From there it either saves as an image, which leads to the final page, or saves as a PDF. Crop
 * and naming steps reuse helpers from IDCardJobTest. The Main_DIR tree is removed before each
 * test, so PASSPORTFile holds only what the test saves. On the final page, the tests check share,
 * a cancelled delete and a confirmed delete, and home.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.itextpdf.text.pdf.PdfReader;
import com.syvivel.cam.scanner.HB_Presenters.Common.FilterImageActivity;
import com.syvivel.cam.scanner.HB_Presenters.Common.FinalPageActivity;
import com.syvivel.cam.scanner.HB_Presenters.Passport.PassportSaveActivity;
import com.syvivel.cam.scanner.HB_utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 7 (issue 8): passport image -> crop -> filter -> Save Image (final page: share, delete, home) or Save PDF; job 13. */
@RunWith(RobolectricTestRunner.class)
public class PassportJobTest {

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        IDCardJobTest.deleteAll(Constants.BaseDir.Main_DIR);
    }

    @Test
    public void savedImageSharedThenDeletedOnFinalPage() throws Exception {
        FinalPageActivity last = savedImageOnFinalPage("pass");

        File[] saved = Constants.BaseDir.PASSPORTFile.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file is saved; its name starts with the typed name and an underscore, and it
        // is not empty.
        assertTrue(saved[0].getName().startsWith("pass_") && saved[0].length() > 0);
        assertNotNull(((BitmapDrawable) ((ImageView) last.findViewById(R.id.img_final)).getDrawable()).getBitmap());

        last.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(last).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through a content URI rather than a file URI, and its path ends in
        // the saved name.
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath().endsWith(saved[0].getName()));

        last.findViewById(R.id.btn_delete).performClick();
        // Answering no keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(saved[0].exists());
        // A second final page built from the same intent checks home: it closes that page and
        // leaves the file in place.
        FinalPageActivity again = Robolectric.buildActivity(FinalPageActivity.class, last.getIntent()).setup().get();
        again.findViewById(R.id.btn_home).performClick();
        assertTrue(again.isFinishing() && saved[0].exists());
        last.findViewById(R.id.btn_delete).performClick();
        // Answering yes deletes the file and closes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(saved[0].exists());
        assertTrue(last.isFinishing());
    }

    /** A name with ".pdf" in it takes the email-type share; a device with no email app still shows its chooser. */
    @Test
    public void imageNamedLikePdfSharedWithoutEmailApp() throws Exception {
        FinalPageActivity last = savedImageOnFinalPage("visa.pdf");

        // A system chooser is registered and activity checks are turned on, so starting the
        // chooser works only if an activity resolves it. No email app is registered.
        ResolveInfo systemChooser = new ResolveInfo();
        systemChooser.activityInfo = new ActivityInfo();
        systemChooser.activityInfo.packageName = "android";
        systemChooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(last.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), systemChooser);
        shadowOf(last.getApplication()).checkActivities(true);
        last.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(last).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The inner intent has the email type even though the file is an image.
        assertEquals("message/rfc822", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void savedAsPdfOfTheImage() throws Exception {
        FilterImageActivity filter = filterScreen();
        // Saves as PDF under passdoc and confirms the dialog that saveAs returns.
        IDCardJobTest.saveAs(filter, R.id.layout_SavePdf, "passdoc").findViewById(R.id.Btn_Save).performClick();
        TestSupport.idleUntil(filter::isFinishing, 20000);
        File pdf = new File(Constants.BaseDir.PASSPORTFile, "passdoc.pdf");
        // One image gives a one-page PDF, read back with iText's PdfReader.
        assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
    }

    private static FilterImageActivity filterScreen() throws Exception {
        PassportSaveActivity passport = Robolectric.buildActivity(PassportSaveActivity.class).setup().get();
        passport.findViewById(R.id.img_add_passport).performClick();
        FilterImageActivity filter = IDCardJobTest.cropToFilterScreen(passport, Color.GREEN);
        // The filter screen learns through its from extra that it was opened by the passport
        // screen.
        assertEquals("Passport", filter.getIntent().getStringExtra("from"));
        return filter;
    }

    /** Save Image under the name: the final page shows the saved image. */
    private static FinalPageActivity savedImageOnFinalPage(String name) throws Exception {
        FilterImageActivity filter = filterScreen();
        IDCardJobTest.saveAs(filter, R.id.layout_SaveImage, name).findViewById(R.id.Btn_Save).performClick();
        TestSupport.idleUntil(filter::isFinishing, 20000);
        // Save Image ends on FinalPageActivity, which is opened from the intent the filter screen
        // started.
        return TestSupport.openNext(filter, FinalPageActivity.class);
    }
}
