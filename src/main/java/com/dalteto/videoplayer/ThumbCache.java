package com.dalteto.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/**
 * Thumbnail cache shared by the whole process, keyed by absolute file path.
 */
public class ThumbCache extends LruCache<String, Bitmap> {

    private static ThumbCache instance;
    private static final String TAG = "ThumbCache";

    public static ThumbCache getInstance() {
        if (instance == null) {
            int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // One quarter of the heap in KB. For example, a 256 MB heap gives 262144 / 4 = 65536.
            // sizeOf gives each bitmap's size in KB, so the limit counts kilobytes.
            int cacheSize = maxMem/4;
            Log.d(TAG,"max memory " + maxMem + " cache size " + cacheSize);
            instance = new ThumbCache(cacheSize);
        }
        return instance;
    }

    public ThumbCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

}
