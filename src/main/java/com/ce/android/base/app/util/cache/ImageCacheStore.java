/*
 * Keeps downloaded bitmaps (such as the map pin) as PNG files in the application's cache folder,
 * one store per package name, one file per URL.
 */
package com.ce.android.base.app.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ImageCacheStore {

    private static final String TAG = "ImageCacheStore";
    /**
     * Holds one store per package name. Stores are created lazily under getInstance's lock and are
     * never removed.
     */
    private static final Map<String, ImageCacheStore> instances = new HashMap<>();

    private final File cacheDir;

    private ImageCacheStore(String packageName) {
        // The folder is not created here; saveCacheFile creates it on the first save.
        cacheDir = new File(IncentivioAplication.getIncentivioAplicationInstance().getCacheDir(), "images_" + packageName);
    }

    public static synchronized ImageCacheStore getInstance(String packageName) {
        ImageCacheStore store = instances.get(packageName);
        if (store == null) {
            store = new ImageCacheStore(packageName);
            instances.put(packageName, store);
        }
        return store;
    }

    /**
     * Returns null for a null URL, a missing file, or a file BitmapFactory cannot decode.
     */
    public Bitmap getCacheFile(String url) {
        File file = getFile(url);
        if (file != null && file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    public void saveCacheFile(String url, Bitmap bitmap) {
        File file = getFile(url);
        // Returns without saving when the URL or bitmap is null, or when the folder can neither be
        // found nor created.
        if (file == null || bitmap == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save " + url, e);
        }
    }

    private File getFile(String url) {
        if (url == null) {
            return null;
        }
        try {
            // The MD5 digest of the URL's UTF-8 bytes becomes the file name, so any URL maps to a
            // valid name. BigInteger drops leading zeros, which can make names shorter than 32 hex
            // digits while keeping each URL's name the same every time.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, new BigInteger(1, digest).toString(16) + ".png");
        } catch (NoSuchAlgorithmException e) {
            // A null file makes both getCacheFile and saveCacheFile do nothing.
            return null;
        }
    }
}
