package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Pdf;

/**
 * Updates the pdf row and returns it.
 * The callback, if any, gets the result on the main thread.
 */
public class UpdatePdfAsync extends AsyncTask<String, Void, Pdf> {

    private final Pdf pdf;
    private final Activity activity;
    private final AsyncTaskCallback<Pdf> callback;
    private Exception exception;

    public UpdatePdfAsync(Pdf pdf, Activity activity, AsyncTaskCallback<Pdf> callback) {
        this.pdf = pdf;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Pdf doInBackground(String... strings) {
        try {
            Connection.getInstance(activity).getDatabase().getPdfDao().update(pdf);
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
