/*
 * Mutable holder for a video clip: paths to the clip, its background and its thumbnail, plus
 * width, height, startTime, length and name. Fields stay null or 0 until their setters are called,
 * and nothing checks the values. toString lists every field through CallHistoryAdapter.
 */
package com.belrazo.binder.ui.vo;

import helpers.CallHistoryAdapter;

public class VideoClipVO {
    private String path;
    private String backgroundPath;
    private String thumbnailPath;
    private int width;
    private int height;
    private long startTime;
    private long length;
    private String name;

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public int getHeight() {
        return height;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Passes this to CallHistoryAdapter and chains one append call per field, picking appendValue,
     * appendInt or appendLong by the field's type; the labels carry an "m" prefix that the field
     * names lack.
     */
    @Override
    public String toString() {
        return new CallHistoryAdapter(this)
                .appendValue("mPath", path)
                .appendValue("mBackgroundPath", backgroundPath)
                .appendValue("mThumbnailPath", thumbnailPath)
                .appendInt("mWidth", width)
                .appendInt("mHeight", height)
                .appendLong("mStartTime", startTime)
                .appendLong("mLength", length)
                .appendValue("mName", name)
                .toString();
    }
}
