/*
 * Loads images by url on a background thread and hands them to a callback on the main thread. Each
 * loaded drawable is kept under a soft reference, so a repeat request returns at once until the
 * garbage collector clears it. loadDrawable is the cached path; loadImageFromUrl is the blocking
 * fetch that it runs on each miss.
 */
package com.tallelin.base.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载，按地址缓存已加载的图片
 */
public class AsyncImageLoader {

	/** Touched on the UI thread only */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so cache writes and callbacks run on the UI thread whatever thread
	 * did the load.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the drawable held for the url, or null after starting a load whose result reaches
	 * the callback on the UI thread.
	 */
	public Drawable loadDrawable(final Context context, final String url, final ImageCallback imageCallback) {
		SoftReference<Drawable> reference = imageCache.get(url);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(context, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed load is not held, so the next request for that url tries again.
						// The callback still runs, with null.
						if (drawable != null) {
							imageCache.put(url, new SoftReference<Drawable>(drawable));
						}
						imageCallback.imageLoaded(drawable, url);
					}
				});
			}
		}.start();
		return null;
	}

	/** Loads at once; null when it fails */
	public static Drawable loadImageFromUrl(Context context, String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// The finally block closes the stream whether decoding succeeds or throws.
				return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
