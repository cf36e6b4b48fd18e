package com.syvivel.cam.scanner.HB_Room_Data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A page image row. path is the file first written; secondPath is the page's current image file
 * (ScanDocActivity points it at the edited copy). priority is the page's place in its document.
 */
@Entity
public class Images {

    /**
     * Room treats 0 as unset and generates the id on insert; InsertImageAsync writes it back here.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Groups the pages of one document; getImages selects by it.
     */
    private long fileId;
    private String path;
    private String secondPath;
    private String addedAt;
    /**
     * Pages with equal priority keep insertion order, since getImages sorts by id next.
     */
    private int priority;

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

    public String getSecondPath() {
        return secondPath;
    }

    public void setSecondPath(String secondPath) {
        this.secondPath = secondPath;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
