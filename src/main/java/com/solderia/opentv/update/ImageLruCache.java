package com.solderia.opentv.update;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for the Volley image loader, backed by an LruCache
 * sized in kilobytes.
 */

public class ImageLruCache extends LruCache<String, Bitmap> implements
		ImageLoader.ImageCache {
	public ImageLruCache() {
		this(defaultCacheSize());
	}

	/**
	 * Maximum size is in kilobytes, matching the units returned by sizeOf.
	 */
	public ImageLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	public static int defaultCacheSize() {
		// For example, a 256 MB heap gives 262144 KB and a cache of 32768 KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		return maxMemory / 8;
	}

	protected int sizeOfBitmap(String key, Bitmap value) {
		// Integer division, so bitmaps under 1 KB count as 0. For example, 100 rows of 400 bytes
		// give 40000 bytes, counted as 39 KB.
		return value.getRowBytes() * value.getHeight() / 1024;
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
	protected int	sizeOf(String key, Bitmap value)
	{
		return sizeOfBitmap(key, value);
	}
}
