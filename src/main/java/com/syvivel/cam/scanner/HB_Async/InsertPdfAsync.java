/*
 * Records a generated PDF in the database off the main thread; handleResponse gets the same Pdf
 * object, or handleFault gets the insert's exception.
 */
package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;

/**
 * Inserts the PDF row and returns it with its generated id.
 */
public class InsertPdfAsync extends DatabaseAsync<Pdf> {

    private final Pdf pdf;

    public InsertPdfAsync(Pdf pdf, Activity activity, AsyncTaskCallback<Pdf> callback) {
        super(activity, callback);
        this.pdf = pdf;
    }

    @Override
    Pdf work(AppDatabase database) {
        // Writing the new id back lets a later UpdatePdfAsync on this object find its row.
        pdf.setId(database.getPdfDao().insert(pdf));
        return pdf;
    }
}
