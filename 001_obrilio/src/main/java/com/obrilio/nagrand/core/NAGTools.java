/*
 * Reads the Wi-Fi MAC address through the application context's WifiManager and returns an empty
 * string when any step yields null.
 */
package com.obrilio.nagrand.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NAGTools {

	/**
	 * 获取设备的 Wi-Fi MAC 地址，无法获取时返回空字符串
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// A null manager or null connection info gives a null mac, not an exception.
		WifiInfo info = null == wifiManager ? null : wifiManager.getConnectionInfo();
		String mac = null == info ? null : info.getMacAddress();
		return null == mac ? "" : mac;
	}
}
