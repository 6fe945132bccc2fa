/*
 * Drives RTLSBeaconLocationManager end to end under Robolectric, with the test supplying the
 * beacons, accelerometer samples and ranging passes. Ten beacons on two floors are handed to the
 * manager, and only MOVE events from its listener are recorded and then checked for count,
 * position and floor. The start, range and stop cycle runs twice on one manager, so the second
 * round shows that stop() ends ranging and leaves the manager able to start again. A second
 * manager is built against a server URL whose beacon table cannot be parsed, and it must report
 * ERROR through the same listener.
 */
package com.obrilio.nagrand.position.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.obrilio.nagrand.position.ble.RTLSBeaconLocationManager.LocationStatus;
import com.obrilio.nagrand.position.ble.utils.Location;
import com.obrilio.rtls.beacon.LocationBeaconVector;

import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BeaconTableHandler;
import stubs.server.StubServer;

/** RTLS positioning from ranging passes and accelerometer samples; the test plays the radio. */
@RunWith(RobolectricTestRunner.class)
public class RTLSBeaconLocationManagerTest {

    @Test
    public void rangingGivesAFixOnItsFloorAndStartsAgainAfterStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The AltBeacon BeaconManager for this application: the test reads its ranged regions to
        // see when ranging has begun or ended, and it feeds scans through it with
        // BeaconPositioningTest.scan.
        org.altbeacon.beacon.BeaconManager radio = BeaconPositioningTest.radio(app);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow SensorManager so the manager can find
        // one; sendSensorEventToListeners below reaches only listeners registered on this sensor
        // manager.
        sensors.addSensor(accelerometer);
        // As on a phone, AltBeacon turns each RSSI into a distance (the curve BeaconPositioningTest.rssiAt inverts).
        org.altbeacon.beacon.Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.89978, 9, 0.103));

        // A 6 m square with its centre on each floor: the manager keeps beacons within 8 m only.
        List<MyBeacon> site = new ArrayList<>();
        // These are the four corners of a 6 by 6 square plus its centre (3, 3), so each corner is
        // sqrt(3² + 3²) ≈ 4.2 m from the centre.
        double[][] offsets = {{0, 0}, {6, 0}, {0, 6}, {6, 6}, {3, 3}};
        for (long floor : new long[]{BeaconTableHandler.FLOOR_1, BeaconTableHandler.FLOOR_2}) {
            for (int i = 0; i < offsets.length; i++) {
                // The floor value is passed twice, once cast to int, and i + 1 numbers the beacons
                // 1 to 5 on each floor, so no two of the ten beacons share both numbers.
                site.add(new MyBeacon("6f2d8c1e-3b4a-4c5d-9e8f-0a1b2c3d4e5f", (int) floor, i + 1, floor,
                        new Point3D(12946450 + offsets[i][0], 4851420 + offsets[i][1], 0)));
            }
        }
        // subList is a view of the last five entries, which are the floor-2 beacons; only these
        // are scanned, so the fix must land on FLOOR_2.
        List<MyBeacon> floor2 = site.subList(offsets.length, site.size());
        // The true position is offset (2, 4) from the square's corner; the farthest floor-2
        // beacon, at (6, 0), is sqrt(4² + 4²) ≈ 5.7 m away, which is still inside the 8 m limit.
        double x = 12946452, y = 4851424;

        RTLSBeaconLocationManager manager = new RTLSBeaconLocationManager(app, BeaconTableHandler.MAP_ID, "key");
        List<Location> fixes = new ArrayList<>();
        // Only MOVE events are kept, so START, STOP and other statuses do not disturb the size
        // checks below.
        manager.setOnLocationChangeListener((status, oldLocation, newLocation) -> {
            if (status == LocationStatus.MOVE) {
                fixes.add(newLocation);
            }
        });
        manager.setBeaconContext(site);
        for (int round = 0; round < 2; round++) {
            manager.start();
            // Ranging starts asynchronously, so the test waits until the radio shows a ranged
            // region before it feeds any scans.
            BeaconPositioningTest.waitFor(() -> !radio.getRangedRegions().isEmpty());
            // Five samples 20 ms apart whose z value alternates between 9.8 and 10.8 (i % 2),
            // giving the manager accelerometer input before the first ranging pass.
            for (int i = 0; i < 5; i++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{0.2f, 0.1f, 9.8f + i % 2}).setTimestamp(i * 20_000_000L).build());
            }
            // Two passes of the same beacons are not enough for a fix, so the listener must still
            // be empty.
            BeaconPositioningTest.scan(radio, floor2, 2, x, y);
            assertTrue(fixes.isEmpty());
            // Five more passes (seven in all) must give exactly one MOVE, within 1 m of (x, y) on
            // each axis and tagged FLOOR_2.
            BeaconPositioningTest.scan(radio, floor2, 5, x, y);
            assertEquals(1, fixes.size());
            assertEquals(x, fixes.get(0).getX(), 1.0);
            assertEquals(y, fixes.get(0).getY(), 1.0);
            assertEquals(BeaconTableHandler.FLOOR_2, fixes.get(0).getFloor());
            manager.stop();
            // stop() must remove every ranged region; the next round depends on this, because its
            // waitFor waits for a region to appear again.
            assertTrue(radio.getRangedRegions().isEmpty());
            // Cleared so that the second round's size checks count only that round's own fixes.
            fixes.clear();
        }
        // The answer of a pass with no fix can be cleared like any map.
        manager.algorithm.Location(new LocationBeaconVector()).clear();
        // Releases the first manager once both rounds are done; nothing uses it afterwards.
        manager.close();

        // A beacon table that does not parse is an ERROR.
        StubServer server = StubServer.start();
        try {
            // With this constructor the beacon table comes from the given URL; paired with
            // UNPARSABLE_MAP_ID, the server answers with a table that the manager fails to parse.
            RTLSBeaconLocationManager unparsable = new RTLSBeaconLocationManager(app,
                    BeaconTableHandler.UNPARSABLE_MAP_ID, "key", null, server.url() + "/beacons");
            List<LocationStatus> events = new ArrayList<>();
            unparsable.setOnLocationChangeListener((status, oldLocation, newLocation) -> events.add(status));
            unparsable.start();
            // The ERROR arrives after start() returns, so the test polls for it rather than
            // checking at once.
            BeaconPositioningTest.waitFor(() -> events.contains(LocationStatus.ERROR));
            unparsable.close();
        } finally {
            // Stopped in finally so that a failed assertion above does not leave the server
            // running.
            server.stop();
        }
    }
}
