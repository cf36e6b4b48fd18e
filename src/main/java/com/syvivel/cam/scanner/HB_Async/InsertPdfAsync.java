package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;

/**
 * Inserts the pdf row and returns it with its generated id.
 * The callback, if any, gets the result on the main thread.
 */
public class InsertPdfAsync extends AsyncTask<String, Void, Pdf> {

    private final Pdf pdf;
    private final Activity activity;
    private final AsyncTaskCallback<Pdf> callback;
    private Exception exception;

    public InsertPdfAsync(Pdf pdf, Activity activity, AsyncTaskCallback<Pdf> callback) {
        this.pdf = pdf;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Pdf doInBackground(String... strings) {
        try {
            pdf.setId(Connection.getInstance(activity).getDatabase().getPdfDao().insert(pdf));
            return pdf;
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Pdf result) {
        if (callback == null) {
            return;
        }
        if (exception != null) {
            callback.handleFault(exception);
        } else {
            callback.handleResponse(result);
        }
    }
}
