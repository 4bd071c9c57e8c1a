package app.media;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import r1.o_2;

import s1.n_2;

public class VolleyHolder {
    private o_2 queue;
    private ImageLoader imageLoader;

    private static VolleyHolder instance;

    private VolleyHolder(Context context) {
        queue = n_2.a(context);
        imageLoader = new ImageLoader(
                queue, new BitmapLruCache());
    }

    /**
     * A lazy singleton without synchronization. Only the context from the first call is used to
     * build the queue and loader.
     */
    public static VolleyHolder getInstance(Context context) {
        if (instance == null)
            instance = new VolleyHolder(context);
        return instance;
    }

    public void addToRequestQueue(r1.n_2 req) {
        req.U("hairandeye");
        getRequestQueue().a(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public o_2 getRequestQueue() {
        return queue;
    }
}
