/*
 * Limits server update checks per URL by remembering, in one shared instance, when each URL was
 * last checked or reloaded. Callers ask isImageRefreshCheckRequired before a check, call
 * updateLastLoadedTime once a check passes, and call reset to make every URL due again.
 */
package com.ce.android.base.app.util.cache;

import java.util.HashMap;
import java.util.Map;

public class ImageRefreshTimeManager {

	private static final long REFRESH_TIME_INTERVAL_IN_MILLIS = 1000 * 300;	//5 minutes
	
	private static ImageRefreshTimeManager instance = null;
	private Map<String, Long> imageLastLoadTimeCache;
	
	public static ImageRefreshTimeManager getInstance() {
		
		if (instance == null) {
			
			instance = new ImageRefreshTimeManager();
		}
		
		return instance;
	}
	
	private ImageRefreshTimeManager() {
		
		imageLastLoadTimeCache = new HashMap<String, Long>(0);
	}
	
	public boolean isImageRefreshCheckRequired(String imageUrl) {
		
		long currentTimeStamp = System.currentTimeMillis();

        boolean isRefreshRequired = true;
        // A check is due for an unseen URL, for a stored time later than now (the clock moved
        // back), or after five minutes: stored 1000 and now 300999 gives 299999, so no check; now
        // 301000 gives a check.
        if ((!imageLastLoadTimeCache.containsKey(imageUrl))
                || (currentTimeStamp < imageLastLoadTimeCache.get(imageUrl))
                || (currentTimeStamp - imageLastLoadTimeCache.get(imageUrl)) >= REFRESH_TIME_INTERVAL_IN_MILLIS) {

            isRefreshRequired = true;
        } else {

            isRefreshRequired = false;
        }
		
		return isRefreshRequired;
	}
	
	public void updateLastLoadedTime(String imageUrl){
		
		imageLastLoadTimeCache.put(imageUrl, System.currentTimeMillis());
	}
	
	public void reset() {
		
		imageLastLoadTimeCache.clear();
	}
}
