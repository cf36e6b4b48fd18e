/*
 * Saves changes to an existing PDF row off the main thread; the callback gets the same object, or
 * the exception the update threw.
 */
package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;

/**
 * Updates the PDF row and returns it.
 */
public class UpdatePdfAsync extends DatabaseAsync<Pdf> {

    private final Pdf pdf;

    public UpdatePdfAsync(Pdf pdf, Activity activity, AsyncTaskCallback<Pdf> callback) {
        super(activity, callback);
        this.pdf = pdf;
    }

    @Override
    Pdf work(AppDatabase database) {
        // The row is found by pdf's id, so pdf must come from an earlier insert or query.
        database.getPdfDao().update(pdf);
        return pdf;
    }
}
