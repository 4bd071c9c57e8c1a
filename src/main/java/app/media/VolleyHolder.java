/*
 * Lazily created singleton that owns one Volley request queue and an ImageLoader backed by a
 * default-size BitmapLruCache. Every caller shares the queue and the in-memory image cache.
 */
package app.media;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

public class VolleyHolder {
    private RequestQueue queue;
    private ImageLoader imageLoader;

    private static VolleyHolder instance;

    private VolleyHolder(Context context) {
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(
                queue, new BitmapLruCache());
    }

    public static VolleyHolder getInstance(Context context) {
        // Only the first call's context builds the queue and loader. Contexts passed later are
        // ignored.
        if (instance == null)
            instance = new VolleyHolder(context);
        return instance;
    }

    public void addToRequestQueue(Request<?> req) {
        // Every request gets the same tag, so all of them can be cancelled together with cancelAll
        // on that tag.
        req.setTag("hairandeye");
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }
}
