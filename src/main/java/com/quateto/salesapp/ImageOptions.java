package com.quateto.salesapp;

import android.graphics.Bitmap;

/**
 * Holds image settings and results. maxCount is the constructor's argument. Defaults: quality 50,
 * maxSize 50; width, height, orientation and status 0; strings and thumbnail null.
 */
public class ImageOptions {

    public int getHeight() {
        return height;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStatus() {
        return status;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getQuality() {
        return quality;
    }

    public String getFileName() {
        return fileName;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getTitle() {
        return fileName;
    }

    public String getDescription() {
        return mimeType;
    }

    public Bitmap getImage() {
        return thumbnail;
    }

    public int getLineColor() {
        return width;
    }

    public int getLineSize() {
        return maxCount;
    }

    public int getImageSize() {
        return quality;
    }

    public int getBackgroundSize() {
        return maxSize;
    }

    public int getBackgroundColor() {
        return orientation;
    }

    public int getTitleColor() {
        return status;
    }

    public int getDescriptionColor() {
        return status;
    }

    public Comparable getKey() {
        return fileName;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * filePath and height have no setters, so they keep these defaults.
     */
    private String filePath = null;
    private String fileName = null;
    private String mimeType = null;
    private Bitmap thumbnail = null;
    private int width = 0;
    private int maxCount = 6;
    private int quality = 50;

    public ImageOptions(int maxCount) {
        this.maxCount = maxCount;
    }

    private int height = 0;
    private int maxSize = 50;
    private int orientation = 0;
    private int status = 0;
}
