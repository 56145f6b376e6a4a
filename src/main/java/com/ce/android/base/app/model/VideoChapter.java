/*
 * Holds one video chapter. The constructor sets the title, the two descriptions, the duration
 * text, the video address string and an image resource id. There are no setters, so each value
 * stays as it was passed.
 */
package com.ce.android.base.app.model;

/**
 * One entry of the brand's video chapter list.
 */
public class VideoChapter {

    private String title;
    private String shortDescription;
    private String longDescription;
    /**
     * Kept as text exactly as given. Nothing here parses it into a time.
     */
    private String duration;
    private String videoUrl;
    /**
     * An Android resource id for the chapter image, not a URL.
     */
    private int imageResourceID;

    public VideoChapter(String title, String shortDescription, String longDescription, String duration, String videoUrl, int imageResourceID) {
        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.duration = duration;
        this.videoUrl = videoUrl;
        this.imageResourceID = imageResourceID;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getImageResourceID() {
        return imageResourceID;
    }
}
