/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): only the
 * members the app calls. requestLocation hands the listener Android's last known location (GPS
 * when the option opens it, else the network's; null when there is none), posted to the main
 * looper, never inside the call.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private Context context;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Only sets a flag: nothing is located or delivered until requestLocation runs. This differs
	 * from the Baidu client, whose start launches its location service.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					Location fix = manager.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER
							: LocationManager.NETWORK_PROVIDER);
					listener.onReceiveLocation(fix == null ? null : new BDLocation(fix.getLatitude(), fix.getLongitude()));
				}
			}
		});
	}
}
