/*
 * Builds alert dialogs with a title and message. setNegativeButton ends the chain: it adds a
 * cancel button whose null listener only dismisses, then shows the dialog.
 */
package com.tallelin.base.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.tallelin.ding.R;

/**
 * 对话框工具类
 */
public class BuilderUtil {

	public static AlertDialog.Builder getBuilder(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	/** Adds the cancel button and shows the dialog. */
	public static void setNegativeButton(AlertDialog.Builder builder) {
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
