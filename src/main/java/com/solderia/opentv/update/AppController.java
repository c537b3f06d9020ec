/*
 * Application subclass that publishes itself through a static instance set in onCreate, so
 * getInstance returns null until then. It lazily builds a single Volley request queue and a single
 * image loader backed by an ImageLruCache.
 */
package com.solderia.opentv.update;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private static AppController instance;

	public static synchronized AppController getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Creates the queue first, because the loader is built from the field directly rather than
		// through the getter.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue,
					new ImageLruCache());
		}
		return this.imageLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
