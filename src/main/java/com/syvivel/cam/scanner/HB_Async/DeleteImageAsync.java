/*
 * Runs the delete in the background through DatabaseAsync, so the callback gets either the same
 * Images object on the main thread or the exception the delete threw.
 */
package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

/**
 * Deletes the image row and returns the deleted row.
 */
public class DeleteImageAsync extends DatabaseAsync<Images> {

    private final Images image;

    public DeleteImageAsync(Images image, Activity activity, AsyncTaskCallback<Images> callback) {
        super(activity, callback);
        this.image = image;
    }

    @Override
    Images work(AppDatabase database) {
        // Room deletes by primary key, so image must carry the id it got on insert.
        database.getImagesDao().delete(image);
        return image;
    }
}
