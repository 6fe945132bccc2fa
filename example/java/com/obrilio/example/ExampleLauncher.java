/*
 * The server is started first and stopped in finally, so it goes away even if setup, the surface
 * calls or the wait throw; setup takes the Activity through create, start and resume before the
 * surface is faked.
 */
package com.obrilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.obrilio.nagrand.view.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import stubs.server.StubServer;

/**
 * Runs the example under Robolectric, the Android host here: it starts the stubs/ map server,
 * starts ExampleActivity on it, does what Android does for the map's surface (surfaceCreated and
 * surfaceChanged with a size) and nothing more, lets the main looper run until the map has loaded
 * and prints what the Activity shows. Run it as the README says:
 * mvn -B -q verify -Dtest=ExampleLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    private static final int WIDTH = 480, HEIGHT = 800;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.url());
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            ExampleActivity activity = controller.get();

            MapView mapView = activity.getMap().mapView();
            SurfaceHolder holder = mapView.getHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks while it runs
            // cannot break the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(mapView).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            }
            // Waits for any text in floorInfo, for at most 1000 rounds; idleFor moves only the
            // looper clock and runs tasks that are due, while the real 10 ms sleep gives work off
            // the main thread time to post its results.
            for (int i = 0; i < 1000 && activity.getFloorInfo().getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println("The example shows:");
            System.out.println(activity.getFloorInfo().getText());
            // destroy runs onDestroy, which destroys the map data source while the server is still
            // up.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
