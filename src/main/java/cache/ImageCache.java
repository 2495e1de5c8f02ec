/*
 * Wraps an LruCache of bitmaps keyed by Long ids. Its limit counts entries, not bytes, and clear
 * evicts every entry.
 */
package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** A count-limited cache of bitmaps, keyed by a long id. */
public class ImageCache {
    public final LruCache<Long, Bitmap> lruCache;

    public ImageCache(int maxCount) {
        lruCache = new LruCache<>(maxCount);
    }

    public void clear() {
        lruCache.evictAll();
    }
}
