package com.syvivel.cam.scanner.HB_Async;

import android.app.Activity;

import com.syvivel.cam.scanner.HB_Room_Data.AppDatabase;
import com.syvivel.cam.scanner.HB_Room_Data.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the image rows of one file id in page order (priority, then id) into a list the caller
 * may change.
 */
public class GetAllImagesAsync extends DatabaseAsync<List<Images>> {

    private final long fileId;

    public GetAllImagesAsync(long fileId, Activity activity, AsyncTaskCallback<List<Images>> callback) {
        super(activity, callback);
        this.fileId = fileId;
    }

    @Override
    List<Images> work(AppDatabase database) {
        // Copied so callers can reorder or remove pages in the list. An unknown fileId gives an
        // empty list.
        return new ArrayList<>(database.getImagesDao().getImages(fileId));
    }
}
