/*
 * Room DAO for Pdf rows; it offers only insert and update, which the async tasks call.
 */
package com.syvivel.cam.scanner.HB_Room_Data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Update;

@Dao
public interface PdfDao {

    /** Returns the generated id. */
    @Insert
    long insert(Pdf pdf);

    @Update
    void update(Pdf pdf);
}
