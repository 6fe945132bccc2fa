/*
 * Runs both BLE managers, BeaconPositioningManager and the older BeaconLocationManager, against a
 * beacon table served by StubServer, with the test standing in for the radio. Beacon positions
 * come from the same stub data the server sends, and scan turns a chosen true point into AltBeacon
 * beacons whose RSSI follows the distance, then calls every notifier the managers registered, so
 * each fix can be checked against that point within a metre. Order matters: a manager must be
 * ranging, seen through waitFor, before scans reach it, and each manager is closed before the next
 * one ranges, all on one shared AltBeacon instance.
 */
package com.obrilio.nagrand.position.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.ScanJob;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BeaconTableHandler;
import stubs.server.StubServer;

/** BLE positioning from the server's beacon table; the test plays the radio. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPositioningTest {

    /** What a phone reads d metres from a beacon sending -59 dBm at one metre. */
    static int rssiAt(double d) {
        // Inverts d = 0.89978 · (rssi / −59)^9 + 0.103, so 1 m gives about −59; rounding to whole
        // dBm blurs the distance, which is why fixes are held only to 1 m.
        return (int) Math.round(-59 * Math.pow((d - 0.103) / 0.89978, 1 / 9.0));
    }

    /** One scan that hears the first {@code count} beacons from (x, y), handed to AltBeacon's notifiers. */
    static void scan(org.altbeacon.beacon.BeaconManager radio, List<MyBeacon> beacons, int count, double x, double y) {
        List<org.altbeacon.beacon.Beacon> heard = new ArrayList<>();
        // subList throws if count exceeds the list; a smaller count lets a test hear fewer beacons
        // from the same point.
        for (MyBeacon b : beacons.subList(0, count)) {
            // Flat distance in x and y only; the floor plays no part.
            double d = Math.hypot(b.getPosition().getX() - x, b.getPosition().getY() - y);
            // Major and minor go in as decimal strings of the numbers each MyBeacon holds.
            heard.add(new org.altbeacon.beacon.Beacon.Builder().setId1(b.getUUID())
                    .setId2(String.valueOf(b.getMajor())).setId3(String.valueOf(b.getMinor()))
                    .setRssi(rssiAt(d)).setTxPower(-59).build());
        }
        // Delivered synchronously, once per notifier and region: with no ranged region nothing is
        // heard, and with two the same scan would arrive twice.
        for (RangeNotifier notifier : radio.getRangingNotifiers()) {
            for (org.altbeacon.beacon.Region region : radio.getRangedRegions()) {
                notifier.didRangeBeaconsInRegion(heard, region);
            }
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 tries of 20 ms, about five seconds, idling the Robolectric main looper each
        // time so posted work runs between checks.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never came true instead of carrying on.
        assertTrue(done.getAsBoolean());
    }

    /** A phone with BLE, and the services AltBeacon's manifest declares, as an app has them merged in. */
    static org.altbeacon.beacon.BeaconManager radio(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Declares BLE so a feature check for it reports true.
        packages.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // BeaconService and ScanJob are added to the shadow package manager as a merged manifest
        // would list them.
        packages.addServiceIfNotPresent(new ComponentName(app, BeaconService.class));
        ServiceInfo scanJob = new ServiceInfo();
        scanJob.packageName = app.getPackageName();
        scanJob.name = ScanJob.class.getName();
        scanJob.metaData = new Bundle();
        scanJob.metaData.putInt("immediateScanJobId", 208352939);
        scanJob.metaData.putInt("periodicScanJobId", 208352940);
        packages.addOrUpdateService(scanJob);
        // The same instance the managers range with, which is why the test can read its ranged
        // regions and notifiers.
        return org.altbeacon.beacon.BeaconManager.getInstanceForApplication(app);
    }

    @Test
    public void rangingGivesAFixNearTheTruePointOnItsFloor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.altbeacon.beacon.BeaconManager radio = radio(app);

        List<MyBeacon> floor2 = new ArrayList<>();
        // The same file the stub serves, so positions here match the table the manager downloads.
        for (MyBeacon b : MyBeacon.parseBluTollthVo(new JSONArray(new String(Files.readAllBytes(
                StubServer.data("beacons/1.json").toPath()), StandardCharsets.UTF_8)))) {
            if (b.getFloor() == BeaconTableHandler.FLOOR_2) {
                floor2.add(b);
            }
        }
        // The true point lies 12 m east and 15 m north of the first floor-2 beacon.
        double x = floor2.get(0).getPosition().getX() + 12;
        double y = floor2.get(0).getPosition().getY() + 15;

        StubServer server = StubServer.start();
        try {
            String url = server.url() + "/beacons";
            BeaconPositioningManager manager = new BeaconPositioningManager(app, BeaconTableHandler.MAP_ID, "key", null, url);
            List<String> events = new ArrayList<>();
            List<double[]> fixes = new ArrayList<>(), olds = new ArrayList<>();
            // Records every status; a MOVE also gives the new fix and, from the second MOVE on,
            // the old one is read too.
            manager.setOnLocationChangeListener((LocationStatus status, BleLocation oldLocation, BleLocation newLocation) -> {
                events.add(status.name());
                if (status == LocationStatus.MOVE) {
                    if (!fixes.isEmpty()) {
                        olds.add(new double[]{oldLocation.getPoint().getCoordinate().getX(), oldLocation.getPoint().getCoordinate().getY()});
                    }
                    fixes.add(new double[]{newLocation.getPoint().getCoordinate().getX(),
                            newLocation.getPoint().getCoordinate().getY(),
                            Location.floorId.get(newLocation.getProperties())});
                }
            });
            manager.start();
            // Scans sent before ranging starts would reach no notifier.
            waitFor(() -> !radio.getRangedRegions().isEmpty());
            scan(radio, floor2, 2, x, y);
            scan(radio, floor2, 2, x, y);
            // Two beacons heard twice give no fix.
            assertTrue(fixes.isEmpty());
            scan(radio, floor2, 5, x, y);
            scan(radio, floor2, 5, x, y);
            // Five beacons heard twice give exactly one MOVE.
            assertEquals(1, fixes.size());
            assertEquals(x, fixes.get(0)[0], 1.0);
            assertEquals(y, fixes.get(0)[1], 1.0);
            // The floor arrives through Location.floorId on the properties and is stored as a
            // double here, hence the cast.
            assertEquals(BeaconTableHandler.FLOOR_2, (long) fixes.get(0)[2]);
            // A second fix, 6 m east: its old location is the first fix.
            scan(radio, floor2, 5, x + 6, y);
            scan(radio, floor2, 5, x + 6, y);
            assertEquals(2, fixes.size());
            // The second fix moved more than a metre east.
            assertTrue(fixes.get(1)[0] > fixes.get(0)[0] + 1);
            // The second MOVE's old location is the first fix, within 1e-6.
            assertEquals(fixes.get(0)[0], olds.get(0)[0], 1e-6);
            assertEquals(fixes.get(0)[1], olds.get(0)[1], 1e-6);
            manager.stop();
            manager.close();

            // Map id 999 is not in the stub's table, so the listener hears ERROR.
            BeaconPositioningManager unknownMap = new BeaconPositioningManager(app, 999, "key", null, url);
            List<String> errors = new ArrayList<>();
            unknownMap.setOnLocationChangeListener((status, oldLocation, newLocation) -> errors.add(status.name()));
            unknownMap.start();
            waitFor(() -> errors.contains("ERROR"));
            unknownMap.close();
            // A table that does not parse is an ERROR too, for both managers.
            BeaconPositioningManager unparsable = new BeaconPositioningManager(app, BeaconTableHandler.UNPARSABLE_MAP_ID, "key", null, url);
            List<String> parseErrors = new ArrayList<>();
            unparsable.setOnLocationChangeListener((status, oldLocation, newLocation) -> parseErrors.add(status.name()));
            unparsable.start();
            waitFor(() -> parseErrors.contains("ERROR"));
            unparsable.close();
            // The older manager has its own listener and LocationStatus; its statuses go into the
            // same list with an "older " prefix.
            BeaconLocationManager unparsableOlder = new BeaconLocationManager(app, BeaconTableHandler.UNPARSABLE_MAP_ID, "key", null, url);
            unparsableOlder.setOnLocationChangeListener((status, oldLocation, newLocation) -> parseErrors.add("older " + status.name()));
            unparsableOlder.start();
            waitFor(() -> parseErrors.contains("older ERROR"));
            unparsableOlder.close();

            // Same table and scans; its fixes come as utils.Location with x, y and floor getters.
            BeaconLocationManager older = new BeaconLocationManager(app, BeaconTableHandler.MAP_ID, "key", null, url);
            List<com.obrilio.nagrand.position.ble.utils.Location> locations = new ArrayList<>();
            older.setOnLocationChangeListener((status, oldLocation, newLocation) -> {
                if (status == BeaconLocationManager.LocationStatus.MOVE) {
                    locations.add(newLocation);
                }
            });
            older.start();
            // Waited for again because the previous manager's close removed its regions.
            waitFor(() -> !radio.getRangedRegions().isEmpty());
            scan(radio, floor2, 5, x, y);
            scan(radio, floor2, 5, x, y);
            assertEquals(1, locations.size());
            assertEquals(x, locations.get(0).getX(), 1.0);
            assertEquals(y, locations.get(0).getY(), 1.0);
            assertEquals(BeaconTableHandler.FLOOR_2, locations.get(0).getFloor());
            older.stop();
            older.close();

            // Closed while ranging, it stops ranging.
            BeaconLocationManager closing = new BeaconLocationManager(app, BeaconTableHandler.MAP_ID, "key", null, url);
            // Handed the floor-2 beacons before start.
            closing.setBeaconContext(floor2);
            closing.start();
            waitFor(() -> !radio.getRangedRegions().isEmpty());
            closing.close();
            // close removed every ranged region from the shared instance.
            assertTrue(radio.getRangedRegions().isEmpty());
            // Built by a subclass on the context alone, a manager closes too.
            new BeaconPositioningManager(app) { }.close();
            new BeaconLocationManager(app) { }.close();
        } finally {
            // Runs even when an assertion or wait fails.
            server.stop();
        }
    }
}
