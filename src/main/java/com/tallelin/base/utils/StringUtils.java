/*
 * A null-safe emptiness test; whitespace-only strings count as not empty.
 */
package com.tallelin.base.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
