/*
 * Gives every activity built on it a one-call short toast for a string resource id.
 */
package com.tallelin.base;

import android.app.Activity;
import android.widget.Toast;

/**
 * Plain Activity root of BaseActivity.
 */
public abstract class SuperActivity extends Activity {

	protected void showShortToast(int infoId) {
		Toast.makeText(this, infoId, Toast.LENGTH_SHORT).show();
	}
}
