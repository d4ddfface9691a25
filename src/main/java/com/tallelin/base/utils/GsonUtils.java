/*
 * Holds one shared Gson, created when the class loads, for all parsing.
 */
package com.tallelin.base.utils;

import com.google.gson.Gson;

/**
 * One Gson for the whole app.
 */
public class GsonUtils {

	private static Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}
}
