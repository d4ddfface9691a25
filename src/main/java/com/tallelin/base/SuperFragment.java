/*
 * Gives fragments short toasts and two JSON readers over the server's answers. parseResult turns a
 * whole answer into its ResultEntity envelope. parseData pulls the answer's data field out, either
 * as a string or, given a type, as a Gson-built object. Both use the activity the fragment is
 * attached to for toasts, so they are meant to run while attached.
 */
package com.tallelin.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tallelin.base.utils.GsonUtils;
import com.tallelin.ding.R;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment root of the fragment bases: toasts and the JSON helpers of BaseFragmentActvity, through
 * getActivity().
 */
public abstract class SuperFragment extends Fragment {

	protected void showShortToast(int infoId) {
		Toast.makeText(getActivity(), infoId, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(String info) {
		Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any parse exception yields null after a toast, so callers must check for null.
	 */
	protected ResultEntity parseResult(String json) {
		ResultEntity entity = null;
		try {
			// Gson throws on malformed JSON. The catch turns that into a toast of data_fail and a
			// null return.
			entity = GsonUtils.getInstance().fromJson(json, ResultEntity.class);
		} catch (Exception e) {
			System.out.println("result json parse error");
			showShortToast(R.string.data_fail);
		}
		return entity;
	}

	/**
	 * Reads the "data" field; a null type returns the raw string.
	 */
	protected Object parseData(String json, Type type) {
		Object object = null;
		try {
			// When data is absent, optString gives an empty string. With a null type, that string
			// is returned as is.
			String data = new JSONObject(json.trim()).optString("data");
			object = data;
			if (type != null) {
				// Gson returns null for an empty data string. Its own parse exceptions are not
				// JSONException, so they pass out of this method.
				object = GsonUtils.getInstance().fromJson(data, type);
			}
		} catch (JSONException e) {
			System.out.println("result json parse error");
			e.printStackTrace();
		}
		return object;
	}
}
