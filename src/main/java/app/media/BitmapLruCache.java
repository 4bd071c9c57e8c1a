/*
 * Keeps decoded bitmaps in memory, keyed by URL, and serves as the image cache of a Volley
 * ImageLoader. Both the capacity and each entry's size are measured in kilobytes, so the least
 * recently used bitmaps are evicted once the summed kilobytes pass the limit.
 */
package app.media;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    protected int bitmapSizeKb(String key, Bitmap value) {
        // For example, a 1000x1000 ARGB_8888 bitmap has 4000 row bytes, giving 4000*1000/1024 =
        // 3906 KB. Integer division makes a bitmap under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight()/1024;
    }

    // One eighth of the maximum heap, in kilobytes
    public static int defaultCacheSize() {
        // A 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSizeKb(key, value);
    }

}
