/*
 * Application object that publishes itself through a static instance set in onCreate and lazily
 * creates one Volley request queue and one image loader backed by a bitmap LRU cache. Every
 * request added through addToRequestQueue gets the same tag. getInstance returns null until
 * onCreate has run.
 */
package com.apps.articles;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ArticlesApplication extends Application{

    public static final String TAG = "h";
 
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
 
    private static ArticlesApplication instance;
 
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
 
    public static synchronized ArticlesApplication getInstance() {
        return instance;
    }
 
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
 
        return requestQueue;
    }
 
    public ImageLoader getImageLoader() {
        // Called first so the queue exists before the loader is built on top of it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        }
        return this.imageLoader;
    }
 
    public <T> void addToRequestQueue(Request<T> req) {
        // One shared tag lets Volley's cancelAll drop all of these requests at once.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

}
