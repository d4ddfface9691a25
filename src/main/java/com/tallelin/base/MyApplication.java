/*
 * Application object that holds app-wide state, a user id and two Integer-keyed maps, that any
 * component can reach through the application context. It also initializes Universal Image Loader
 * once at startup, with memory and disk caching and a placeholder image as defaults.
 */
package com.tallelin.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tallelin.ding.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
 /**
  * Null until setRefresh or the setter assigns it.
  */
 private Map<Integer, List<String>> mListId;
 
	private long uid;
	private Map<Integer, Integer> mId;
	
		
    public Map<Integer, List<String>> getmListId() {
		return mListId;
	}
	public void setmListId(Map<Integer, List<String>> mListId) {
		this.mListId = mListId;
	}
	public  Map<Integer, Integer> getmId() {
		return mId;
	}
	public void setmId(Map<Integer, Integer> mId) {
		this.mId = mId;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	/**
	 * Each call drops every stored entry by replacing the map with a new empty one. Holders of the
	 * old map keep seeing the old one.
	 */
	public void setRefresh() {
		mListId = new HashMap<Integer, List<String>>();
	  }
	/**
	 * Like setRefresh, but for mId.
	 */
	public void setRefresh1() {
		mId = new HashMap<Integer, Integer>();
	  }
	@Override
	public void onCreate() {
		super.onCreate();
		// RoundedBitmapDisplayer(0) uses a zero corner radius, so images keep square corners.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().showStubImage(R.drawable.icon_nocontent_big)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.build();
		// This must run before any ImageLoader display call, which is why it happens in the
		// application's onCreate.
		ImageLoader.getInstance().init(configuration);
	}
}
