/*
 * Drives the My Docs screens under Robolectric on real files under Main_DIR. It covers the folder
 * list, a folder's file list with its per-file action dialog (share, rename, view, export to PDF,
 * delete), and the ID-card folder, whose card entries open an image list. Tests create files with
 * jpeg and pdf and move between screens by clicking rows through open, act and rename. They read
 * back what a screen shows through titles, which also checks the row count against the adapter.
 * Main_DIR is deleted before each test, so no files carry over.
 */
package com.syvivel.cam.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivel.cam.scanner.HB_Presenters.Folders.FolderActivity;
import com.syvivel.cam.scanner.HB_Presenters.Folders.SubFolderActivity;
import com.syvivel.cam.scanner.HB_Presenters.Folders.SubFolderIDActivity;
import com.syvivel.cam.scanner.HB_utils.Constants;
import com.syvivel.cam.scanner.HB_utils.UTIL_FILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/** My Docs (issue 10): base folder -> folder -> file actions; the ID-card folder -> card -> images. */
@RunWith(RobolectricTestRunner.class)
public class MyDocsJobTest {
    /**
     * The root that FolderActivity lists. setUp deletes it whole, so each test starts with no
     * folders.
     */
    private final File base = Constants.BaseDir.Main_DIR;
    /**
     * A plain folder that most tests fill; it appears in the list under its own name.
     */
    private final File docs = new File(base, "Docs");

    @Before
    public void setUp() {
        TestSupport.deviceReady();
        UTIL_FILE.deleteDirectory(base);
    }

    @Test
    public void myDocsListsFoldersAndActsOnFiles() throws IOException {
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // With no folders, the empty-state view is visible and the list has no rows.
        assertEquals(View.VISIBLE, folders.findViewById(R.id.ll_nofav).getVisibility());
        assertEquals(Set.of(), titles(folders));

        jpeg(new File(docs, "a.jpg"));
        jpeg(new File(docs, "b.jpg"));
        pdf(new File(docs, "c.pdf"));
        // An ID-card entry is itself a folder under IDCARDFile that holds the card's images.
        File card = new File(Constants.BaseDir.IDCARDFile, "10-30 01-02-25");
        jpeg(new File(card, "front.jpg"));
        jpeg(new File(card, "back.jpg"));
        // The screen is built again because the first one listed the base folder before these
        // files existed.
        folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // The ID-card folder appears under its own name alongside Docs.
        assertEquals(Set.of("Docs", "IDCARD"), titles(folders));
        SubFolderActivity sub = open(folders, "Docs", SubFolderActivity.class);
        assertEquals(Set.of("a.jpg", "b.jpg", "c.pdf"), titles(sub));

        act(sub, "a.jpg", R.id.share_btn);
        // Share goes out as a chooser around ACTION_SEND whose stream URI ends in the file's name.
        Intent send = chooserTarget(sub);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a.jpg"));

        act(sub, "a.jpg", R.id.rename_btn);
        // Renaming to page keeps the .jpg extension, so a.jpg becomes page.jpg and a.jpg is gone.
        rename("page");
        assertTrue(new File(docs, "page.jpg").exists());
        assertFalse(new File(docs, "a.jpg").exists());

        act(sub, "page.jpg", R.id.view_btn);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) preview.findViewById(R.id.imgView)).getDrawable());
        // Export from the preview names the PDF after the full file name, so page.jpg gives
        // page.jpg.pdf, and the list then includes it.
        preview.findViewById(R.id.txt_export_pdf).performClick();
        assertTrue(new File(docs, "page.jpg.pdf").length() > 0);
        assertEquals(Set.of("page.jpg", "b.jpg", "c.pdf", "page.jpg.pdf"), titles(sub));

        // Registers a PDF viewer so the view action can resolve an activity. The test then reads
        // the chooser's inner intent.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(sub.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        act(sub, "c.pdf", R.id.view_btn);
        Intent view = chooserTarget(sub);
        assertEquals("application/pdf", view.getType());
        // A PDF is viewed by its file path and PDF type through another app, not in the in-app
        // preview.
        assertEquals(new File(docs, "c.pdf").getPath(), view.getData().getPath());

        act(sub, "b.jpg", R.id.del_btn);
        // Delete asks first; only the yes button removes the file and its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(new File(docs, "b.jpg").exists());
        assertEquals(Set.of("page.jpg", "c.pdf", "page.jpg.pdf"), titles(sub));

        // The earlier folder screen is reused. Each open clicks a row and builds whatever screen
        // that click started.
        SubFolderActivity cards = open(folders, "IDCARD", SubFolderActivity.class);
        assertEquals(Set.of(card.getName()), titles(cards));
        // A card row opens SubFolderIDActivity, which lists the card's images.
        SubFolderIDActivity images = open(cards, card.getName(), SubFolderIDActivity.class);
        assertEquals(Set.of("front.jpg", "back.jpg"), titles(images));
    }

    @Test
    public void renameRefusesBlankAndKeepsPdfKindDeletingLastFileRemovesFolder() throws IOException {
        File solo = new File(base, "Solo");
        pdf(new File(solo, "c.pdf"));
        SubFolderActivity sub = openFromMyDocs("Solo");
        act(sub, "c.pdf", R.id.rename_btn);
        // A name made only of spaces is refused with a toast, and the list stays unchanged.
        rename("   ");
        assertEquals("Please Enter document name", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("c.pdf"), titles(sub));
        act(sub, "c.pdf", R.id.rename_btn);
        // The PDF keeps its kind: report becomes report.pdf.
        rename("report");
        assertTrue(new File(solo, "report.pdf").exists());

        act(sub, "report.pdf", R.id.del_btn);
        // Deleting the only file removes the Solo folder as well and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(solo.exists());
        assertTrue(sub.isFinishing());
    }

    /** Slip: listing stopped at the first empty subfolder, dropping every entry after it. */
    @Test
    public void emptySubfoldersGoAndTheEntriesAfterThemStay() throws IOException {
        File card = new File(Constants.BaseDir.IDCARDFile, "10-30 01-02-25");
        Set<String> images = new TreeSet<>();
        for (int i = 0; i < 5; i++) { // interleaved, so some image follows an empty folder in any listing order
            assertTrue(new File(docs, "empty" + i).mkdirs() && new File(card, "empty" + i).mkdirs());
            jpeg(new File(docs, "p" + i + ".jpg"));
            jpeg(new File(card, "p" + i + ".jpg"));
            images.add("p" + i + ".jpg");
        }
        // Only the five images are listed, with no empty subfolders, in both the plain folder and
        // the card folder.
        assertEquals(images, titles(openFromMyDocs("Docs")));
        assertEquals(images, titles(open(openFromMyDocs("IDCARD"), card.getName(), SubFolderIDActivity.class)));
        // Docs held ten entries before listing. Only the five images remain, so the listing
        // removed the five empty subfolders from disk.
        assertEquals(5, docs.list().length);
    }

    /** Slip: viewing a file whose path holds "ID" turned the folder into an ID-card folder. */
    @Test
    public void afterViewingAnIdNamedFileATapStillOpensTheActionDialog() throws IOException {
        jpeg(new File(docs, "ID_front.jpg"));
        jpeg(new File(docs, "other.jpg"));
        SubFolderActivity sub = openFromMyDocs("Docs");
        // Viewing a file with ID in its name opens the preview, which is dismissed before the next
        // tap.
        act(sub, "ID_front.jpg", R.id.view_btn);
        ShadowDialog.getLatestDialog().dismiss();
        row(sub, "other.jpg").performClick();
        // A plain tap afterwards must start no screen and instead open the action dialog titled
        // with the tapped file.
        assertNull(shadowOf(sub).getNextStartedActivity());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.text_id);
        assertEquals("other.jpg", title.getText().toString());
    }

    /** Slip: renaming a file to the name another file has replaced that other file. */
    @Test
    public void renamingToATakenNameKeepsBothFiles() throws IOException {
        File card = new File(Constants.BaseDir.IDCARDFile, "10-30 01-02-25");
        jpeg(new File(card, "front.jpg"));
        jpeg(new File(card, "back.jpg"));
        jpeg(new File(docs, "a.jpg"));
        jpeg(new File(docs, "b.jpg"));
        SubFolderIDActivity images = open(openFromMyDocs("IDCARD"), card.getName(), SubFolderIDActivity.class);
        act(images, "front.jpg", R.id.rename_btn);
        // In the card's image list, a clash with an existing name is refused with a toast, and
        // both files stay.
        rename("back");
        assertEquals("File Already Exist", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(card, "front.jpg").exists());
        assertEquals(Set.of("front.jpg", "back.jpg"), titles(images));

        SubFolderActivity sub = openFromMyDocs("Docs");
        act(sub, "a.jpg", R.id.rename_btn);
        // In a plain folder, renaming a.jpg to b must leave a.jpg in place. No toast is checked
        // here.
        rename("b");
        assertTrue(new File(docs, "a.jpg").exists());
        assertEquals(Set.of("a.jpg", "b.jpg"), titles(sub));
    }

    /** Slip: back closed My Docs at once, so the interstitial showed over a closing screen. */
    @Test
    public void backShowsTheLoadedInterstitialAndLeavesWhenItIsDismissed() {
        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // Idling runs whatever setup posted to the main looper before back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The helper records which screen the ad was shown on and the callback it was given. reset
        // in finally undoes it even when an assertion fails.
        TestSupport.LoadedInterstitial ad = new TestSupport.LoadedInterstitial();
        try {
            folders.findViewById(R.id.imgBackPage).performClick();
            assertEquals(folders, ad.shownOn);
            assertFalse(folders.isFinishing());
            // Back must wait for the ad: the screen finishes only once the dismiss callback runs.
            ad.callback.onAdDismissedFullScreenContent();
            assertTrue(folders.isFinishing());
        } finally {
            ad.reset();
        }
    }

    /**
     * Builds a fresh folder list on each call, so it reflects files created just before.
     */
    private SubFolderActivity openFromMyDocs(String folder) {
        return open(Robolectric.buildActivity(FolderActivity.class).setup().get(), folder, SubFolderActivity.class);
    }

    /**
     * Clicks the row titled entry and returns the screen of the given class that the click
     * started.
     */
    private static <T extends Activity> T open(Activity from, String entry, Class<T> screen) {
        row(from, entry).performClick();
        return TestSupport.openNext(from, screen);
    }

    /** Taps a file and then a button of its action dialog. */
    private static void act(Activity screen, String file, int button) {
        row(screen, file).performClick();
        // The action dialog is the latest dialog shown, so the button is looked up there after the
        // row click.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Fills the rename dialog's name field and saves. Callers pass the name without an extension.
     */
    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_edit_Name)).setText(name);
        dialog.findViewById(R.id.Btn_Save).performClick();
    }

    /**
     * Takes the next started intent, requires it to be a chooser, and returns the intent it wraps.
     */
    private static Intent chooserTarget(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Idles first so pending list updates are laid out. It then uses whichever of the two list ids
     * the screen has.
     */
    private static RecyclerView grid(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = screen.findViewById(R.id.recyclerView);
        return (RecyclerView) (v != null ? v : screen.findViewById(R.id.recyclerView1));
    }

    /**
     * Collects the titles of the rows that are laid out, in a sorted set.
     */
    private static Set<String> titles(Activity screen) {
        RecyclerView grid = grid(screen);
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The size must equal the adapter's count. This catches rows that were not laid out, and
        // duplicate titles that the set would collapse.
        assertEquals(grid.getAdapter().getItemCount(), titles.size());
        return titles;
    }

    /**
     * Returns the clickable card of the row whose title matches exactly.
     */
    private static View row(Activity screen, String title) {
        RecyclerView grid = grid(screen);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                return item.findViewById(R.id.card_view);
            }
        }
        // Fails the test with the name of the missing entry.
        throw new AssertionError("no entry " + title);
    }

    private static void jpeg(File file) throws IOException {
        // Parent folders are created, so callers can name a file in a folder that doesn't exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void pdf(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes only a PDF header line and end marker. That is enough for these tests, which
            // list, rename, view and delete the file by name.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
    }
}
