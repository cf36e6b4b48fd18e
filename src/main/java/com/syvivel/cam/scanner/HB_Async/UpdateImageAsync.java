/*
 * Saves changed fields of an existing page row off the main thread and hands the same object to
 * the callback when done.
 */
package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

/**
 * Updates the image row and returns it.
 */
public class UpdateImageAsync extends DatabaseAsync<Images> {

    private final Images image;

    public UpdateImageAsync(Images image, Activity activity, AsyncTaskCallback<Images> callback) {
        super(activity, callback);
        this.image = image;
    }

    @Override
    Images work(AppDatabase database) {
        // Room matches the row by id; an id with no row updates nothing and raises no error.
        database.getImagesDao().update(image);
        return image;
    }
}
