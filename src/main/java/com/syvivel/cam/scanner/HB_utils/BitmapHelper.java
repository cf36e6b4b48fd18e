/*
 * Keeps one eagerly created shared instance that holds bitmaps and URL strings for parts of the
 * app to pass between each other. It stores a general bitmap and a second bitmap, plus a front and
 * back pair of URLs and bitmaps. The setters and getters store and return references with no copy
 * and no locking. Each value starts null and keeps the last value set until it is overwritten.
 */
package com.syvivel.cam.scanner.HB_utils;

import android.graphics.Bitmap;

public class BitmapHelper {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static final BitmapHelper ourInstance = new BitmapHelper();
    private Bitmap bitmap = null;
    private Bitmap twoBitmap = null;
    private String front_url;
    private String back_url;
    private Bitmap front_bit = null;
    private Bitmap back_bit = null;

    public static BitmapHelper getInstance() {
        return ourInstance;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setTwoBitmap(Bitmap bitmap) {
        this.twoBitmap = bitmap;
    }

    public Bitmap getTwoBitmap() {
        return this.twoBitmap;
    }

    public void setFront_url(String front_url) {
        this.front_url = front_url;
    }

    public String getFront_url() {
        return front_url;
    }

    public void setBack_url(String back_url) {
        this.back_url = back_url;
    }

    public String getBack_url() {
        return back_url;
    }

    public Bitmap getFront_bit() {
        return front_bit;
    }

    public void setFront_bit(Bitmap front_bit) {
        this.front_bit = front_bit;
    }

    public Bitmap getBack_bit() {
        return back_bit;
    }

    public void setBack_bit(Bitmap back_bit) {
        this.back_bit = back_bit;
    }
}
