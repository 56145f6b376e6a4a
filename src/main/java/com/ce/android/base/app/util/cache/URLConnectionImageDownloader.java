/*
 * Extends the Universal Image Loader downloader so that an image is reloaded when its server copy
 * changes. getStream takes the real URL and the check flag from an ImageOptions extra, asks
 * ImageRefreshTimeManager whether a check is due, and reads the server's Last-Modified header. The
 * header is compared with the value stored under the URL in the default SharedPreferences; on a
 * difference the cached copies are dropped and the image is fetched again. Every other case goes
 * to the base class.
 */
package com.ce.android.base.app.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class URLConnectionImageDownloader extends BaseImageDownloader {

	private Context mContext;
	
    public URLConnectionImageDownloader(Context context) {
		
    	super(context);
    	mContext = context;
    }
    
    public URLConnectionImageDownloader(Context context, int connectTimeout, int readTimeout) {
		
    	super(context, connectTimeout, readTimeout);
    	mContext = context;
    }
    
	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {

		ImageOptions options = null;
    	String imageUrl = imageUri;
    	
    	// Without an ImageOptions extra, options stays null, so no server check runs and the base
    	// class loads imageUri as given.
    	if (extra != null && (extra instanceof ImageOptions)) {
    		
    		options = (ImageOptions) extra;
    		if (options.getOriginalImageUrl() != null) {
    			
    			imageUrl = options.getOriginalImageUrl();
    		}
    	}
    	
    	if (ImageRefreshTimeManager.getInstance().isImageRefreshCheckRequired(imageUrl)) {

			if (options != null && options.isImageUpdateCheckRequired()) {
	    		
				URL url = new URL(imageUrl);
				URLConnection connection = url.openConnection();
	
				// When the server sends no Last-Modified header, nothing is recorded, so the next
				// request checks again.
				String lastModified = connection.getHeaderField("last-modified");
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
				
				if (lastModified != null) {
					
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					String strCachedLastModified = sharedPreferences.getString(imageUrl, "");
					// An empty stored value means this URL has no recorded header yet; that case
					// and an unchanged header both record the time and header, then fall through
					// to the normal load.
					if (strCachedLastModified.equalsIgnoreCase("") || strCachedLastModified.equalsIgnoreCase(lastModified)) {
						
						ImageRefreshTimeManager.getInstance().updateLastLoadedTime(imageUrl);
						Editor editor = sharedPreferences.edit();
						editor.putString(imageUrl, lastModified);
						editor.apply();
					}
					else {
						
						// Image changed on the server: drop cached copies and store the new one
						DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache());
						MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
						
						InputStream newInoutStream = super.getStream(imageUrl, extra);
						
						// Saves the fresh stream in the disk cache under imageUrl, the same key
						// removed just above.
						try {
							ImageLoader.getInstance().getDiskCache().save(imageUrl, newInoutStream, null);
						} finally {
							newInoutStream.close();
						}
						ImageRefreshTimeManager.getInstance().updateLastLoadedTime(imageUrl);
						Editor editor = sharedPreferences.edit();
						editor.putString(imageUrl, lastModified);
						editor.apply();
						
						File cachedFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
						if (cachedFile != null && cachedFile.exists()) {
							return new FileInputStream(cachedFile);
						}
						return super.getStream(imageUrl, extra);
					}
				}
			}
    	}
    	
		// Loads with imageUri, not with the substituted imageUrl.
		return super.getStream(imageUri, extra);
	}
	
	/**
	 * This override and the network one below only delegate to the base class.
	 */
	@Override
	protected InputStream getStreamFromAssets(String imageUri, Object extra) throws IOException {

		return super.getStreamFromAssets(imageUri, extra);
	}
	
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		
		return super.getStreamFromNetwork(imageUri, extra);
	}
}
