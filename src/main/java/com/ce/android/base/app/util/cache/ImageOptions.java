/*
 * Holds the two values passed to the downloader as its extra object: the URL to check and cache
 * under, and whether a Last-Modified check should run.
 */
package com.ce.android.base.app.util.cache;

public class ImageOptions {

	private boolean isImageUpdateCheckRequired;
	private String originalImageUrl;
	
	public ImageOptions(String originalImageUrl, boolean isImageUpdateCheckRequired) {
		
		this.originalImageUrl = originalImageUrl;
		this.isImageUpdateCheckRequired = isImageUpdateCheckRequired;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}
	
	public boolean isImageUpdateCheckRequired() {
		return isImageUpdateCheckRequired;
	}
}
