/*
 * Plain data holder for one row's content and drawing settings, with only field access and no
 * other logic; filePath and height have no setters, so they keep their defaults.
 */
package com.quateto.salesapp;

import android.graphics.Bitmap;

/**
 * One row of TimelineAdapter's timeline: the title, description and image it shows and the colours
 * and sizes it draws the row with. lineSize is the constructor's argument. Defaults: imageSize 50,
 * backgroundSize 50; lineColor, height, backgroundColor and textColor 0; strings and image null.
 */
public class ImageOptions {

    public int getHeight() {
        return height;
    }

    public int getBackgroundSize() {
        return backgroundSize;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineSize() {
        return lineSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getImageSize() {
        return imageSize;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * getTitleColor and getDescriptionColor both return the single textColor set through
     * setTextColor, so title and description always share one colour.
     */
    public int getTitleColor() {
        return textColor;
    }

    public int getDescriptionColor() {
        return textColor;
    }

    /**
     * The key is the title itself, so it is null until setTitle is called and rows with equal
     * titles have equal keys.
     */
    public Comparable getKey() {
        return title;
    }

    public void setBackgroundSize(int backgroundSize) {
        this.backgroundSize = backgroundSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * No setter or constructor assigns filePath, so getFilePath returns null.
     */
    private String filePath = null;
    private String title = null;
    private String description = null;
    private Bitmap image = null;
    private int lineColor = 0;
    /**
     * The only constructor overwrites this 6 with its argument.
     */
    private int lineSize = 6;
    private int imageSize = 50;

    public ImageOptions(int lineSize) {
        this.lineSize = lineSize;
    }

    /**
     * Like filePath, height is never assigned after this, so getHeight returns 0.
     */
    private int height = 0;
    private int backgroundSize = 50;
    private int backgroundColor = 0;
    private int textColor = 0;
}
