/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): only the
 * members the app calls.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
