/*
 * Provides one shared memory cache for bitmaps, sized by the heap, plus a static map of weak
 * references whose keys mark the entries that may be released. releaseBitMap uses those keys to
 * evict the matching entries from the LRU cache and then empties the map. All other cached bitmaps
 * stay.
 */
package com.tormevel.handicap.app;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory image caches. The image cache holds bitmaps strongly, up to an eighth of the heap;
 * the soft image cache holds weak references to the bitmaps that may be let go, and
 * releaseBitMap drops those from both caches.
 */
public class AppCache {
	private static AppCache instance;
	private static Map<String, WeakReference<Bitmap>> softImageCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
	private ImageCache imageCache = new ImageCache();

	private AppCache() {
	}

	public static synchronized AppCache getInstance() {
		if (instance == null) {
			instance = new AppCache();
		}
		return instance;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	public static Map<String, WeakReference<Bitmap>> getSoftImageCache() {
		return softImageCache;
	}

	public void releaseBitMap() {
		for (String key : softImageCache.keySet()) {
			imageCache.remove(key);
		}
		softImageCache.clear();
	}

	public static class ImageCache {
		private LruCache<String, Bitmap> cache;

		ImageCache() {
			// Capacity in kilobytes: with a 256 MB heap, 262144 KB / 8 = 32768 KB.
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			cache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Counts in kilobytes to match the capacity; a bitmap under 1 KB still counts
					// as 1, so every entry takes room.
					return Math.max(1, value.getByteCount() / 1024);
				}
			};
		}

		public Bitmap get(String key) {
			return cache.get(key);
		}

		public void put(String key, Bitmap bitmap) {
			// Null keys or bitmaps are skipped because LruCache rejects them.
			if (key != null && bitmap != null) {
				cache.put(key, bitmap);
			}
		}

		public boolean isCached(String key) {
			// This lookup also marks the entry as recently used.
			return cache.get(key) != null;
		}

		void remove(String key) {
			cache.remove(key);
		}
	}
}
