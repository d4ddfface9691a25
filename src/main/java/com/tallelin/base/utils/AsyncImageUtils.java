/*
 * Static facade over one shared AsyncImageLoader: loadDrawable logs the URL and hands it to the
 * loader's asynchronous path with a callback, while loadImageFromUrl logs and calls the loader's
 * static synchronous fetch.
 */
package com.tallelin.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 异步工具类
 */
public class AsyncImageUtils {

	/** 全局日志标签 */
	private static final String TAG = AsyncImageUtils.class.getSimpleName();

	/** 封装好的异步工具 */
	private static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * 异步加载
	 * 
	 * @param url
	 *            图片地址
	 * @param imageCallback
	 *            回调借口
	 * @return
	 */
	public static Drawable loadDrawable(Context context, final String url, AsyncImageLoader.ImageCallback imageCallback) {
		LogUtils.d(TAG, "load image from:" + url);
		// Every caller shares the single static loader created when the class loads.
		return asyncImageLoader.loadDrawable(context, url, imageCallback);
	}

	/**
	 * 同步加载
	 * 
	 * @param url
	 * @return
	 */
	public static Drawable loadImageFromUrl(Context context, String url) {
		LogUtils.d(TAG, "load image from:" + url);
		return AsyncImageLoader.loadImageFromUrl(context, url);
	}

}
