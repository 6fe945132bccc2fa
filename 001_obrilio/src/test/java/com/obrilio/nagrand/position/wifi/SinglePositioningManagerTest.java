/*
 * Checks SinglePositioningManager's listener contract across all seven constructor forms. Each
 * manager is started and given one position through PositionShadows.locate, and after the main
 * looper has run it must have reported START followed by one MOVE. The first manager then gets a
 * floor filter and more positions. This shows that filtered fixes are dropped, that nothing
 * arrives after stop(), and that a start() after close() reports nothing. Recorder turns each
 * event into a string so that whole sequences can be compared in one assertEquals.
 */
package com.obrilio.nagrand.position.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.PositioningManager.OnLocationChangeListener;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.nagrand.PositionShadows;

/** Network positioning; the test plays the positioning server. */
@RunWith(RobolectricTestRunner.class)
public class SinglePositioningManagerTest {

    /**
     * Records MOVE as "MOVE", the point's x truncated to long, "floor" and the floorId property,
     * with " invalid" added when checkLocation() fails; every other status is recorded by its name
     * alone.
     */
    static class Recorder implements OnLocationChangeListener<Location> {
        final List<String> events = new ArrayList<>();

        @Override
        public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {
            events.add(status != LocationStatus.MOVE ? status.name() : "MOVE "
                    + (long) newLocation.getPoint().getCoordinate().getX() + " floor "
                    + Location.floorId.get(newLocation.getProperties()) + (newLocation.checkLocation() ? "" : " invalid"));
        }
    }

    @Test
    public void fixesArriveAsMovesFromStartToStopAndNoneAfterClose() {
        String url = "http://127.0.0.1/";
        String[] ids = {"AA:00:00:00:00:01", "AA:00:00:00:00:02", "AA:00:00:00:00:03",
                "AA:00:00:00:00:04", "AA:00:00:00:00:05", "tag-6", "uuid-7"};
        // One manager per constructor overload, each with its own id, so a position sent for
        // ids[i] belongs to managers[i] alone.
        SinglePositioningManager[] managers = {
                new SinglePositioningManager(ids[0]),
                new SinglePositioningManager(ids[1], "key"),
                new SinglePositioningManager(ids[2], 1L),
                new SinglePositioningManager(ids[3], "key", 1L, url),
                new SinglePositioningManager(DataType.MAC, ids[4]),
                new SinglePositioningManager(DataType.TAG, ids[5], "key"),
                new SinglePositioningManager(DataType.UUID, ids[6], "key", url)};
        Recorder[] recorders = new Recorder[managers.length];
        for (int i = 0; i < managers.length; i++) {
            recorders[i] = new Recorder();
            managers[i].setOnLocationChangeListener(recorders[i]);
            managers[i].start();
            // Manager i is placed at x = 100 + i, y = 200 on floor 12; the expected MOVE strings
            // use the same 100 + i.
            PositionShadows.locate(ids[i], 100 + i, 200, 12);
        }
        // Fixes on floor 11 are not reported by the first manager.
        managers[0].setFilter((oldLocation, newLocation) ->
                Location.floorId.get(newLocation.getProperties()) == 11);
        // Fixes are delivered on the main looper, so it runs for one simulated second before the
        // events are read; the floor-12 fixes pass the filter that was just set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int i = 0; i < managers.length; i++) {
            assertEquals(Arrays.asList("START", "MOVE " + (100 + i) + " floor 12"), recorders[i].events);
        }

        // Of these two positions the floor-11 one is filtered out, so only "MOVE 160 floor 12" is
        // expected.
        PositionShadows.locate(ids[0], 150, 200, 11);
        PositionShadows.locate(ids[0], 160, 200, 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        managers[0].stop();
        // This position is sent after stop(), so it must not appear among the recorded events.
        PositionShadows.locate(ids[0], 170, 200, 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        managers[0].close();
        // start() after close() adds no START; the expected list ends at CLOSE.
        managers[0].start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("START", "MOVE 100 floor 12", "MOVE 160 floor 12", "STOP", "CLOSE"),
                recorders[0].events);
        // A location with neither a point nor a floor is not valid.
        assertFalse(new Location().checkLocation());
    }
}
