package com.syvivel.cam.scanner.HB_Common;

import android.app.Activity;
import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.syvivel.cam.scanner.HB_Room_Data.Images;
import com.syvivel.cam.scanner.HB_utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes the images as one PDF, one A4 page per image in list order, named fileName + ".pdf".
 * type picks the folder: "Passport" and "Sign" go to their own folders, anything else
 * (ScanDoc, IDCARD) to the Documents folder of the base folder. The callback gets the PDF's
 * path on the main thread; it is not called when writing fails.
 */
public class GeneratePdf extends AsyncTask<String, Void, String> {

    public interface IPdfCallBack {
        void afterPdfCreated(String pdfPath);
    }

    private final List<Images> images;
    private final String fileName;
    private final String type;
    private final IPdfCallBack callBack;

    public GeneratePdf(List<Images> images, Activity activity, String fileName, String type, IPdfCallBack callBack) {
        this.images = images;
        this.fileName = fileName;
        this.type = type;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            File dir;
            // type is compared ignoring case. A null type throws, so no PDF and no callback.
            if (type.equalsIgnoreCase("Passport")) {
                dir = Constants.BaseDir.PASSPORTFile;
            } else if (type.equalsIgnoreCase("Sign")) {
                dir = Constants.BaseDir.SIGNFile;
            } else {
                dir = new File(Constants.BaseDir.Main_DIR, "Documents");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A PDF of the same name already in the folder is overwritten.
            String dest = dir + File.separator + fileName + ".pdf";

            Document document = new Document(PageSize.A4);
            // The writer is attached before open() so every page goes to dest.
            PdfWriter.getInstance(document, new FileOutputStream(dest));
            document.open();
            for (Images item : images) {
                // secondPath is the page's current image file (ScanDocActivity moves edited
                // pages there); for the other screens it equals path.
                Image image = Image.getInstance(item.getSecondPath());
                image.setAlignment(5);
                // Scaled to fit the page with its aspect ratio kept, then centred.
                image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                // An image scaled to 595x421 on the 595x842 A4 page sits at x = 0, y = 210.5.
                float x = (PageSize.A4.getWidth() - image.getScaledWidth()) / 2;
                float y = (PageSize.A4.getHeight() - image.getScaledHeight()) / 2;
                image.setAbsolutePosition(x, y);
                document.add(image);
                // iText ignores newPage on a page with no content, so the last image adds no blank
                // page.
                document.newPage();
            }
            document.close();
            return dest;
        } catch (Exception e) {
            e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // null means writing failed; the callback only ever gets a written path.
        if (path != null) {
            callBack.afterPdfCreated(path);
        }
    }
}
