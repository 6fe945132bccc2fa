/*
 * Keeps Wi-Fi scanning going in a loop. start registers a receiver for scan-results broadcasts and
 * asks for a first scan. Each broadcast logs how many results arrived and asks for the next scan,
 * and the loop continues until stop unregisters the receiver. The context is held weakly, so
 * registering and unregistering are skipped once it has been collected, but the scan request in
 * start still runs.
 */
package com.obrilio.nagrand.position.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScanWIFIManager {
	private WifiScanReceiver mWifiScanReceiver;
	private WifiManager mWifiManager;
	private WeakReference<Context> mContext;
	class WifiScanReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			Log.w("WifiScanReceiver", "scan size:" + scanResults.size() + "");
			mWifiManager.startScan();
		}
	}

	public ScanWIFIManager(Context context) {
		mContext = new WeakReference<Context>(context);
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 注册wifi扫描的监听广播
	 */
	public void start() {
		mWifiScanReceiver = new WifiScanReceiver();
		if (mContext.get() != null) {
			mContext.get().registerReceiver(mWifiScanReceiver,
					new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		// 开始扫描wifi
		mWifiManager.startScan();
	}

	/**
	 * 注销wifi扫描的监听广播
	 */
	public void stop() {
		if (null != mWifiScanReceiver) {
			if (mContext.get() != null) {
				mContext.get().unregisterReceiver(mWifiScanReceiver);
			}
			// Setting the receiver to null turns any later stop call into a no-op until start is
			// called again.
			mWifiScanReceiver = null;
		}
	}

}
