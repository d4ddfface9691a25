/*
 * Thin wrapper over android.util.Log.d that returns Log's result unchanged.
 */
package com.tallelin.base.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
	public static int d(String tag, String msg) {
		return Log.d(tag, msg);
	}
}
