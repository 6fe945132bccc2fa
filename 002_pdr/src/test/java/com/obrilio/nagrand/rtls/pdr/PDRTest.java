/*
 * Robolectric test of PDR driven by a shadow accelerometer: it registers the sensor, checks dr
 * before setup, then sends jitter and then four step cycles through the shadow manager's
 * listeners, and checks where dr says the walker went.
 */
package com.obrilio.nagrand.rtls.pdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PDRTest {

    /** Dead reckoning from the accelerometer, a step length per step along the heading. */
    @Test
    public void stepsMoveThePositionAlongTheHeading() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensorManager.addSensor(accelerometer);

        PDR pdr = new PDR(context);
        double[] location = {1000, 2000};
        // Before initLocation and start, dr gives back the very array passed in; assertSame checks
        // identity, not values.
        assertSame(location, pdr.dr(location));

        pdr.initLocation(new LocationPair(1000, 2000, System.currentTimeMillis()));
        pdr.start();
        // Twenty samples that swing only 0.1 either side of g must leave the position at 1000,
        // 2000, so such jitter may not count as steps.
        for (int i = 0; i < 20; i++) {
            accelerate(shadowSensorManager, accelerometer, 9.81f + (i % 2 == 0 ? 0.1f : -0.1f));
        }
        double[] still = pdr.dr(location);
        assertEquals(1000, still[0], 1e-9);
        assertEquals(2000, still[1], 1e-9);

        // four steps: the magnitude peaks above g and dips below it once a step
        float[] step = {9.8f, 10.9f, 11.8f, 11.0f, 9.8f, 8.7f, 8.1f, 9.0f};
        for (int i = 0; i < 4; i++) {
            for (float magnitude : step) {
                accelerate(shadowSensorManager, accelerometer, magnitude);
            }
        }
        double[] walked = pdr.dr(location);
        double dx = walked[0] - 1000, dy = walked[1] - 2000;
        // PDR heads along azimuth 2 degrees: north (+y), barely east
        assertTrue(dy > 0 && Math.abs(dx) < 0.1 * dy);
        // The walked distance over four steps is the mean step; 2.8 walked gives 0.7, inside the
        // asserted 0.5 to 0.9.
        double perStep = Math.hypot(dx, dy) / 4;
        assertTrue("step length " + perStep, perStep > 0.5 && perStep < 0.9);
        // The client's answer can be cleared like any map.
        new Client().ThirdPartyLocate(new StringValueMap()).clear();
    }

    /**
     * x and y stay at 0.3 and 0.2, so the magnitude is sqrt(0.13 + z²), e.g. 9.8066 for z = 9.8,
     * barely above z.
     */
    private static void accelerate(ShadowSensorManager shadowSensorManager, Sensor accelerometer, float z) {
        shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.3f, 0.2f, z}).build());
    }
}
