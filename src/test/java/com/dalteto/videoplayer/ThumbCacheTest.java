/*
 * Checks that ThumbCache evicts by total bitmap size in KB, not by entry count.
 */
package com.dalteto.videoplayer;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThumbCacheTest {

    @Test
    public void evictsOnceItsBitmapsPassItsSizeInKb() {
        ThumbCache cache = new ThumbCache(50);
        // 100 x 100 ARGB_8888 is 40000 bytes, 39 KB each.
        cache.put("a", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        cache.put("b", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // After b, the two bitmaps total 78 KB, over the 50 KB limit, so the older a goes and b
        // alone fits.
        assertNull(cache.get("a"));
        assertNotNull(cache.get("b"));
    }
}
