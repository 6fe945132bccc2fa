/*
 * Wraps the application-wide AltBeacon manager. The constructor registers the iBeacon parser once,
 * and connect binds the scanning service through an inner consumer that forwards binding to the
 * given Context. startRanging records a Region and starts ranging its AltBeacon form. Each ranging
 * callback is matched back to the recorded Region by identifier, filtered to full iBeacons and
 * wrapped before it reaches the RangingListener. Call connect and wait for onServiceReady before
 * startRanging; disconnect detaches the notifier and unbinds.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 蓝牙 beacon 扫描管理：hands on to AltBeacon's BeaconManager (the application's one instance),
 * which does the scanning with the iBeacon layout. Results of the regions this manager ranges go to
 * its RangingListener.
 */
public class BeaconManager {

    /** iBeacon 广播格式 */
    static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * 扫描结果的监听
     */
    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    /**
     * 扫描服务就绪的回调
     */
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Context context;
    private final org.altbeacon.beacon.BeaconManager manager;
    /**
     * Regions being ranged. The list is guarded by its own lock because the notifier reads it
     * while startRanging and stopRanging change it.
     */
    private final List<Region> regions = new ArrayList<Region>();
    private RangingListener rangingListener;
    private ServiceReadyCallback callback;

    private final BeaconConsumer consumer = new BeaconConsumer() {
        @Override
        public void onBeaconServiceConnect() {
            // connect may store a null callback; the bind then completes without a notice.
            if (callback != null) {
                callback.onServiceReady();
            }
        }

        @Override
        public Context getApplicationContext() {
            return context.getApplicationContext();
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            context.unbindService(connection);
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return context.bindService(intent, connection, flags);
        }
    };

    private final RangeNotifier notifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> ranged,
                                            org.altbeacon.beacon.Region altRegion) {
            // Maps the AltBeacon region back to ours through its uniqueId, which toAltBeacon sets
            // to our identifier. The loop does not stop at a match, so when identifiers repeat the
            // last recorded region wins.
            Region region = null;
            synchronized (regions) {
                for (Region r : regions) {
                    if (r.getIdentifier().equals(altRegion.getUniqueId())) {
                        region = r;
                    }
                }
            }
            // Read once into a local, so a setRangingListener call in between cannot change it
            // between the null check and the call.
            RangingListener listener = rangingListener;
            // Callbacks for regions already stopped, or arriving when no listener is set, are
            // dropped.
            if (region == null || listener == null) {
                return;
            }
            List<Beacon> beacons = new ArrayList<Beacon>();
            for (org.altbeacon.beacon.Beacon b : ranged) {
                // Only beacons with the three iBeacon identifiers (UUID, major, minor).
                if (b.getIdentifiers().size() >= 3) {
                    beacons.add(new Beacon(b));
                }
            }
            // Called even when no beacon passed the filter, with an empty list.
            listener.onBeaconsDiscovered(region, beacons);
        }
    };

    public BeaconManager(Context context) {
        this.context = context;
        manager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(context);
        // The AltBeacon instance is shared by every wrapper in the app, so the check and the add
        // run under its lock and the iBeacon layout is registered only once. Returning here ends
        // the constructor after the fields are already set.
        synchronized (manager) {
            for (BeaconParser parser : manager.getBeaconParsers()) {
                if (IBEACON_LAYOUT.equals(parser.getLayout())) {
                    return;
                }
            }
            manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        }
    }

    /**
     * @param scanPeriodMillis 每次扫描的时长
     * @param waitTimeMillis   两次扫描之间的间隔
     */
    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        manager.setForegroundScanPeriod(scanPeriodMillis);
        manager.setForegroundBetweenScanPeriod(waitTimeMillis);
    }

    public void setRangingListener(RangingListener listener) {
        this.rangingListener = listener;
    }

    /**
     * 连接扫描服务，就绪后调用 callback
     */
    public void connect(ServiceReadyCallback callback) {
        this.callback = callback;
        manager.bind(consumer);
    }

    /**
     * 断开扫描服务
     */
    public void disconnect() {
        // Removed before unbinding, so ranging results stop reaching the listener.
        manager.removeRangeNotifier(notifier);
        manager.unbind(consumer);
    }

    public void startRanging(Region region) throws RemoteException {
        synchronized (regions) {
            // Recorded before ranging starts, so the first callback can already find it.
            regions.add(region);
        }
        manager.addRangeNotifier(notifier);
        manager.startRangingBeaconsInRegion(region.toAltBeacon());
    }

    public void stopRanging(Region region) throws RemoteException {
        synchronized (regions) {
            // Region has no equals of its own, so removal matches by identity. Pass the same
            // object that was given to startRanging.
            regions.remove(region);
        }
        manager.stopRangingBeaconsInRegion(region.toAltBeacon());
    }
}
