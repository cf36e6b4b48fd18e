package com.syvivel.cam.scanner.HB_Room_Data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ImagesDao {

    /** Returns the generated id. */
    @Insert
    long insert(Images images);

    /**
     * Update and delete match the row by primary key only.
     */
    @Update
    void update(Images images);

    @Delete
    void delete(Images images);

    /** The pages of one document in page order: priority, then insertion order. */
    @Query("SELECT * FROM Images WHERE fileId = :fileId ORDER BY priority, id")
    List<Images> getImages(long fileId);
}
