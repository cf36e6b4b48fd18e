package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

/**
 * Deletes the image row and returns the deleted row.
 * The callback, if any, gets the result on the main thread.
 */
public class DeleteImageAsync extends AsyncTask<String, Void, Images> {

    private final Images image;
    private final Activity activity;
    private final AsyncTaskCallback<Images> callback;
    private Exception exception;

    public DeleteImageAsync(Images image, Activity activity, AsyncTaskCallback<Images> callback) {
        this.image = image;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Images doInBackground(String... strings) {
        try {
            Connection.getInstance(activity).getDatabase().getImagesDao().delete(image);
            return image;
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Images result) {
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
