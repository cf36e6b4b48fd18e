package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Connection;

/**
 * Database work of the async tasks: run in the background, and the callback, if any, gets the
 * result or the failure on the main thread.
 */
public abstract class DatabaseAsync<T> extends AsyncTask<String, Void, T> {

    private final Activity activity;
    private final AsyncTaskCallback<T> callback;
    private Exception exception;

    DatabaseAsync(Activity activity, AsyncTaskCallback<T> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Runs on the background thread. Anything it throws goes to handleFault instead of ending the
     * task.
     */
    abstract T work(AppDatabase database);

    @Override
    protected T doInBackground(String... strings) {
        try {
            return work(Connection.getInstance(activity).getDatabase());
        } catch (Exception e) {
            // Kept for onPostExecute on the main thread, where it takes the place of the null
            // result.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // With no callback, both the result and any failure are dropped.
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
