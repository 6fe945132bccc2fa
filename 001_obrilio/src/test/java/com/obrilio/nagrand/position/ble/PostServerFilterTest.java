/*
 * Checks PostServerFilter on a SinglePositioningManager: accepted fixes are gathered and posted,
 * five to a batch, to the stub server's /trail path from a background HandlerThread. The main
 * looper is advanced in 2.5 s steps so each step gives one fix, then the post thread is idled
 * before the stub's record is read back.
 */
package com.obrilio.nagrand.position.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obrilio.nagrand.position.wifi.SinglePositioningManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.nagrand.PositionShadows;
import stubs.server.StubServer;

/** The fix trail is posted, five fixes a batch, to the upload server. */
@RunWith(RobolectricTestRunner.class)
public class PostServerFilterTest {

    @Test
    public void everyFifthAcceptedFixSendsOneBatch() throws Exception {
        StubServer server = StubServer.start();
        HandlerThread thread = new HandlerThread("post");
        thread.start();
        try {
            String id = "AA:00:00:00:00:08";
            SinglePositioningManager manager = new SinglePositioningManager(
                    SinglePositioningManager.DataType.MAC, id, "key", 1L, server.url());
            manager.setFilter(new PostServerFilter(server.url() + "/trail",
                    RuntimeEnvironment.getApplication(), "key", new Handler(thread.getLooper())));
            List<String> events = new ArrayList<>();
            manager.setOnLocationChangeListener((status, oldLocation, newLocation) -> events.add(status.name()));
            // Started a while after the filter was made; one fix each 2.5 s, one sample each 2 s at most.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            manager.setInterval(2500);
            manager.start();
            for (int i = 0; i < 6; i++) {
                // Sets the stub's answer for this id: x 100 + i, y 200, floor 12.
                PositionShadows.locate(id, 100 + i, 200, 12);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            }
            // Runs the queued upload on the post thread before reading what the server got.
            shadowOf(thread.getLooper()).idle();
            // Six located fixes give seven events.
            assertEquals(7, events.size());

            JSONArray batches;
            // A GET on /trail returns every batch the stub received as one JSON array.
            try (InputStream in = new URL(server.url() + "/trail").openStream()) {
                batches = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Only one batch: the sixth fix does not fill a second batch of five.
            assertEquals(1, batches.length());
            JSONArray coordinates = batches.getJSONObject(0).getJSONArray("coordinates");
            assertEquals(5, coordinates.length());
            for (int i = 0; i < 5; i++) {
                JSONObject fix = coordinates.getJSONObject(i);
                assertEquals(12, fix.getLong("floor_id"));
                // Fixes are sent in order, so the i-th carries x = 100 + i.
                assertEquals(100 + i, fix.getJSONArray("coordinate").getDouble(0), 1e-9);
                assertEquals(200, fix.getJSONArray("coordinate").getDouble(1), 1e-9);
                assertTrue(fix.getLong("timestamp") > 0);
            }
        } finally {
            // The thread quits and the server stops even if an assertion fails.
            thread.quit();
            server.stop();
        }
    }
}
