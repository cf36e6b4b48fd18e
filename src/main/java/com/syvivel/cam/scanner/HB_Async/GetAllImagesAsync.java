package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvivel.cam.scanner.HB_Room_Data.Connection;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the image rows of one file id in page order (priority, then id) into a list the caller
 * may change. The callback, if any, gets the result on the main thread.
 */
public class GetAllImagesAsync extends AsyncTask<String, Void, List<Images>> {

    private final long fileId;
    private final Activity activity;
    private final AsyncTaskCallback<List<Images>> callback;
    private Exception exception;

    public GetAllImagesAsync(long fileId, Activity activity, AsyncTaskCallback<List<Images>> callback) {
        this.fileId = fileId;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected List<Images> doInBackground(String... strings) {
        try {
            return new ArrayList<>(Connection.getInstance(activity).getDatabase().getImagesDao().getImages(fileId));
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Images> result) {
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
