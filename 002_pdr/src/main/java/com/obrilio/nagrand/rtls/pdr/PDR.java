/*
 * Feeds accelerometer readings and a given x, y position to the native client and returns the x, y
 * it reports. After start, onSensorChanged appends timestamped samples to a concurrent queue. Each
 * dr call drains up to 51 of them into a native vector, pushes that vector and an orientation
 * sample to the client, and asks it to locate from the given coordinates. dr then frees the native
 * objects it made. Until start has run, dr hands back its input unchanged, and stop unregisters
 * the listener so the queue stops growing.
 */
package com.obrilio.nagrand.rtls.pdr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PDR implements SensorEventListener {

	private Client client;
	/**
	 * Shared between onSensorChanged, which appends, and dr, which polls; the concurrent queue
	 * lets the two run on different threads.
	 */
	private Queue<SensorData> sensorDatas;
	private SensorManager sensorManager;
	/**
	 * Gates dr and keeps start and stop from registering or unregistering the listener twice.
	 */
	private boolean isStart = false;

	public PDR(Context context) {
		client = new Client();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorDatas = new ConcurrentLinkedQueue<SensorData>();
	}

	public void initLocation(LocationPair location) {
		client.Initialize(location);
	}

	/**
	 * Returns the same location array when not started; otherwise a new two-element array, keeping
	 * 0.0 for a coordinate the client does not supply. location must hold at least two entries.
	 */
	public double[] dr(double[] location) {
		if (!isStart) {
			return location;
		}
		
		long stamp = System.currentTimeMillis();
		AccelerationSignalPairVector accelerationSignalPairVector = new AccelerationSignalPairVector();
		

		while (!sensorDatas.isEmpty()) {
			SensorData sensorData = sensorDatas.poll();
			accelerationSignalPairVector.add(new AccelerationSignalPair(
					sensorData.x, sensorData.y, sensorData.z, sensorData.time));
			// Stops once the vector holds 51 samples; anything still queued waits for the next
			// call.
			if (accelerationSignalPairVector.getSize() > 50) {
				break;
			}
		}

		// Built from fixed values rather than sensor data and stamped with the time this call
		// began.
		OrientationSignalPair orientation_signal = new OrientationSignalPair(2, 45, 2, stamp);

		client.PushSignalPair(orientation_signal);
		client.PushSignalPair(accelerationSignalPairVector);

		// The client receives the starting position under the keys x and y, and the result is read
		// back under the same keys.
		StringValueMap stringValueMap = new StringValueMap();
		stringValueMap.add("x", new Value(location[0]));
		stringValueMap.add("y", new Value(location[1]));
		StringValueMap resultMap = client.ThirdPartyLocate(stringValueMap);
		
		double[] xy = { 0.00, 0.00 };
		Value xValue = resultMap.get("x");
		if (null != xValue) {
			xy[0] = xValue.getDouble();
		}
		Value yValue = resultMap.get("y");
		if (null != yValue) {
			xy[1] = yValue.getDouble();
		}
		
		// Every native object made in this call is released here: clear frees the map with the
		// values added to it, and the samples before delete frees the vector.
		stringValueMap.clear();
		resultMap.delete();
		xValue.delete();
		yValue.delete();
		orientation_signal.delete();
		accelerationSignalPairVector.clear();
		accelerationSignalPairVector.delete();
		
		return xy;
	}

	public void start() {
		if (!isStart) {
			isStart = true;
			// Only the accelerometer is registered, at the normal delay rate, and it feeds the
			// queue until stop.
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	public void stop() {
		if (isStart) {
			isStart = false;
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Bounds the queue when dr is not draining it. Once 51 samples are waiting, the next
			// arrival clears the whole backlog and starts a fresh queue of one.
			if (sensorDatas.size() > 50) {
				sensorDatas.clear();
			}

			sensorDatas.add(new SensorData(event.values[0], event.values[1],
					event.values[2], System.currentTimeMillis()));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * One accelerometer event's three values plus the wall-clock time in milliseconds at which it
	 * was received.
	 */
	static class SensorData {

		public double x;
		public double y;
		public double z;
		public long time;

		public SensorData(double x, double y, double z, long time) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.time = time;

		}
	}

}
