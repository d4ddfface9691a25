/*
 * Holds app-wide constants: a debug switch, a collection paging value, a fragment tag and a
 * platform string built from the Android release.
 */
package com.tallelin.common;

import android.os.Build;

public class Constants {
	
	/**调试模式*/
	public static final boolean DEBUG=true;
	
	/**收藏分页*/
	public final static int COLLECT_PAGE=1;
	
	/**fragmentTag*/
	public final static String FRAGMENT_TAG="ftagment_tag";
	
	/** 平台标识 */
	public static final String PLATFORM = "android_" + Build.VERSION.RELEASE;
}
