/*
 * A plain mutable holder filled through setters. getImageData returns the stored array itself and
 * setImageData keeps the array it is given, so changing that array later also changes this
 * object's data.
 */
package com.ce.sdk.domain.imageutil;

/**
 * A downloaded image: its id, content type and, for GIFs, its bytes.
 */
public class GIFImageResponse {

    private String imageID;
    private String fileType;
    private byte[] imageData;

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
