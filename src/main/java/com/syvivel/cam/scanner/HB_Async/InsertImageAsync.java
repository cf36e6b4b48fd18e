/*
 * Stores a new page row off the main thread and passes the same object, now with its row id, to
 * the callback's handleResponse.
 */
package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

/**
 * Inserts the image row and returns it with its generated id.
 */
public class InsertImageAsync extends DatabaseAsync<Images> {

    private final Images image;

    public InsertImageAsync(Images image, Activity activity, AsyncTaskCallback<Images> callback) {
        super(activity, callback);
        this.image = image;
    }

    @Override
    Images work(AppDatabase database) {
        // The id Room returns is written back into image, so a later update or delete of this
        // object matches its row.
        image.setId(database.getImagesDao().insert(image));
        return image;
    }
}
