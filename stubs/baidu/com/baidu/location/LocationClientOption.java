/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): only the
 * members the app calls. Of the options only the GPS switch changes the stand-in's fix.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPriority(int priority) {
	}
}
