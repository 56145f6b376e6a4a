/*
 * Keeps single values and lists in one map under string keys, each wrapped with its creation time
 * so that it expires a fixed time after insertion. Every method locks on the map, so puts, reads
 * and removes from different threads do not interleave. Expiry is lazy: get and getList drop a
 * stale entry only when it is read, and nothing else removes it, so stale entries stay in the map
 * until then.
 */
package com.ce.android.base.app.util.cache;

import java.util.HashMap;
import java.util.List;

/**
 * Simple cache mechanism generically Cache functionality <br/>
 *
 * @see SimpleCacheObject <br/>
 * @see SimpleCacheArray <br/>
 * @see HashMap <br/>
 */
public class SimpleCacheManager {

    private HashMap<String, Object> cacheMap;
    private long timeToLive;
    private int maxLength;

    /**
     * @param lifeTime
     *      Long
     * @param size
     *      int
     * */
    public SimpleCacheManager(long lifeTime, int size) {
        // lifeTime is in seconds, so 60 becomes 60000 ms.
        timeToLive = lifeTime * 1000;
        maxLength = size;
        // maxLength only sets the map's initial capacity; put never checks the size or evicts.
        cacheMap = new HashMap<String, Object>(maxLength);
    }

    /**
     * @param key
     *      String
     * @param value
     *      Object
     * */
    public void put(String key, Object value) {
        synchronized (cacheMap) {
            // Putting an existing key replaces its entry and restarts its lifetime.
            SimpleCacheObject tempObj = new SimpleCacheObject(value);
            cacheMap.put(key, tempObj);
        }
    }

    /**
     * @param key
     *      String
     * @param listValues
     *      List<?>
     * */
    public void putList(String key, List<?> listValues) {
        synchronized (cacheMap) {
            SimpleCacheArray tempObj = new SimpleCacheArray(listValues);
            cacheMap.put(key, tempObj);
        }
    }

    /**
     * @param key
     *      String
     * */
    public boolean contains(String key) {
        synchronized (cacheMap) {
            // Also true for an expired entry that get or getList has not yet removed.
            return cacheMap.containsKey(key);
        }
    }

    /**
     * @param key
     *      String
     * */
    public Object get(String key) {
        synchronized (cacheMap) {
            // Values stored with put must be read with get and lists with getList, since each
            // casts the stored wrapper to its own type.
            SimpleCacheObject tempObj = (SimpleCacheObject) cacheMap.get(key);
            if (tempObj == null) {
                return null;
            } else {
                // With timeToLive 60000, an entry created at 10000 is returned while the clock is
                // below 70000; at 70000 the sum is no longer greater, so the entry is removed and
                // null returned.
                if (tempObj.createdOn + timeToLive > System.currentTimeMillis()) {
                    return tempObj.cacheValue;
                } else {
                    // Remove expired entry
                    remove(key);
                    return null;
                }
            }
        }
    }

    /**
     * @param key
     *      String
     * */
    public List<?> getList(String key) {
        synchronized (cacheMap) {
            SimpleCacheArray tempObj = (SimpleCacheArray) cacheMap.get(key);
            if (tempObj == null) {
                return null;
            } else {
                if (tempObj.createdOn + timeToLive > System.currentTimeMillis()) {
                    return tempObj.cacheList;
                } else {
                    // Remove expired entry
                    remove(key);
                    return null;
                }
            }
        }
    }

    /**
     * @param key
     *      String
     * */
    public void remove(String key) {
        synchronized (cacheMap) {
            cacheMap.remove(key);
        }
    }

    public int size() {
        synchronized (cacheMap) {
            // The count includes expired entries that have not been read since expiring.
            return cacheMap.size();
        }
    }

    /**
     * Wipes away entire collection of cached entries.
     * */
    public void cleanupCache() {
        synchronized (cacheMap) {
            cacheMap.clear();
        }
    }

    protected class SimpleCacheObject {

        public long createdOn;
        public Object cacheValue;

        /**
         * @param originalValue
         *      Object
         * */
        public SimpleCacheObject(Object originalValue){
            // The lifetime starts when put wraps the value, not when the value was made.
            createdOn = System.currentTimeMillis();
            cacheValue = originalValue;
        }
    }

    protected class SimpleCacheArray {

        public long createdOn;
        public List<?> cacheList;

        /**
         * @param originalList
         *      List<?>
         * */
        public SimpleCacheArray(List<?> originalList){
            createdOn = System.currentTimeMillis();
            // Keeps the caller's list itself, so later changes to that list show through getList.
            cacheList = originalList;
        }
    }
}
