/*
 * Room entity for a generated PDF; its plain fields map one-to-one to columns of the Pdf table and
 * are written through PdfDao by the async insert and update tasks.
 */
package com.syvivel.cam.scanner.HB_Room_Data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A generated PDF row: the file's path and its creation date as "dd/MM/yyyy".
 */
@Entity
public class Pdf {

    /**
     * Zero on a new object, so Room assigns the next id on insert, and InsertPdfAsync stores that
     * id back here.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private long fileId;
    private String path;
    private String createdAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
