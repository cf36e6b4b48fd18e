/*
 * Room database of the Images and Pdf tables, reached through Connection's single instance; an
 * entity change needs a higher version.
 */
package com.syvivel.cam.scanner.HB_Room_Data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Images.class, Pdf.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

    public abstract ImagesDao getImagesDao();

    public abstract PdfDao getPdfDao();
}
