/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): only the
 * members the app calls. A fix is Android's last known location.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
