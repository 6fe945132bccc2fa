/*
 * Computes an indoor position by feeding Bluetooth beacon ranging results and accelerometer
 * samples into a LocationAlgorithm, and reports each accepted fix to a listener. start() either
 * uses a beacon list already given to setBeaconContext or fetches one through RestWsTest.get.
 * setBeaconContext filters that list and initializes the algorithm with it. preStart then derives
 * a ranging region and binds to the AltBeacon service, whose connect callback registers the
 * accelerometer and starts ranging. onSensorChanged buffers samples in a concurrent queue, and
 * each ranging callback drains it, runs the algorithm and emits MOVE. stop() and close() unwind
 * this in reverse and release the algorithm objects through delete().
 */
package com.obrilio.nagrand.position.ble;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.RemoteException;

import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Location;
import com.obrilio.rtls.beacon.AccelerationSignalPair;
import com.obrilio.rtls.beacon.AccelerationSignalPairVector;
import com.obrilio.rtls.beacon.BeaconVector;
import com.obrilio.rtls.beacon.LocationAlgorithm;
import com.obrilio.rtls.beacon.LocationBeacon;
import com.obrilio.rtls.beacon.LocationBeaconVector;
import com.obrilio.rtls.beacon.OrientationSignalPair;
import com.obrilio.rtls.beacon.StringValueMap;
import com.obrilio.rtls.beacon.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class RTLSBeaconLocationManager implements SensorEventListener, BeaconConsumer, RangeNotifier {

    /**
     * One accelerometer reading (x, y, z) stamped with wall-clock milliseconds when it was
     * received, not the sensor event's own timestamp.
     */
    static class SensorData {
        public double x, y, z;
        public long time;

        public SensorData(double x, double y, double z, long time) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.time = time;
        }
    }


    /** 位置改变所有状态*/
    public enum LocationStatus {
        /**
         * Each constant carries an integer code, and getState maps a code back to its constant.
         */
        START(0), STOP(1), CLOSE(2), MOVE(3), ENTER(4), OUT(5), HEART_BEAT(6), ERROR(7);
        int state;

        public static LocationStatus getState(int state) {
            for (LocationStatus resourceState : LocationStatus.values()) {
                if (resourceState.state == state)
                    return resourceState;
            }
            // An unknown code falls back to ERROR, so getState(9) returns ERROR rather than null.
            return ERROR;
        }

        private LocationStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return this.state;
        }
    }


    /** 蓝牙位置改变时回调接口*/
    public interface OnLocationChangeListener {
        /** 空回调 */
        public final static OnLocationChangeListener DEFAULT = new OnLocationChangeListener() {
            @Override
            public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {

            }
        };


        /**
         * 位置改变回调方法
         * @param status 状态:{@link LocationStatus}
         * @param oldLocation 旧坐标(只有MOVE时才不为null)
         * @param newLocation 新坐标 (只有MOVE时才不为null)
         **/
        void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation);
    }


    /** 蓝牙过滤接口 **/
    public interface BeaconFilter {
        /** 空实现(都不过滤)*/
        public final static BeaconFilter DEFAULT = new BeaconFilter() {
            // Returning false keeps the beacon, because setBeaconContext drops only beacons for
            // which filter returns true.
            @Override
            public boolean filter(MyBeacon beacon) {
                return false;
            }

        };

        /**
         * 过滤 接口
         * @return 返回过滤结果
         **/
        boolean filter(MyBeacon beacon);

    }

    private BeaconManager beaconManager;

    protected Region region;

    /**
     * Unfiltered beacon list; while it is null, start() fetches the list from the server, and
     * preStart builds the region from this list, not the filtered one.
     */
    protected List<MyBeacon> tmpBeacons = null;

    private StringValueMap config;

    /**
     * Algorithm-side copy of the filtered beacons; it is cleared and deleted before each
     * replacement and in stop().
     */
    private BeaconVector beaconContext;

    protected int scanTime = 900;
    protected int waitTime = 0;
    private Context context;
    LocationAlgorithm algorithm;
    private long mallId;
    private boolean isStarted = false;
    private String appKey;
    protected OnLocationChangeListener listener = OnLocationChangeListener.DEFAULT;
    private SensorManager sensorManager;
    BeaconFilter beaconFilter = BeaconFilter.DEFAULT;
    /**
     * Filled on the sensor callback and drained on the ranging callback, so it is a
     * ConcurrentLinkedQueue; onSensorChanged keeps it at no more than 51 entries.
     */
    private Queue<SensorData> sensorDatas;


    /**
     * newLocation is the latest accepted fix, and oldLocation is passed to the listener as the
     * previous one (null on the first MOVE).
     */
    private Location oldLocation = null;
    private Location newLocation = null;

    /**
     * 构造方法
     *
     * @param mallId        商场id
     * @param appKey        应用key
     * @param context       上下文
     * @param region        范围
     */
    public RTLSBeaconLocationManager(Context context, long mallId, String appKey, Region region) {
        // Passes the current static RestWsTest.PROTOBUF_URL, so the five-argument constructor
        // writes the same value back.
        this(context, mallId, appKey, region, RestWsTest.PROTOBUF_URL);
    }



    /**
     * 构造方法(默认范围)
     *
     * @param appKey           应用key
     * @param context          上下文
     */
    public RTLSBeaconLocationManager(Context context, String appKey) {
        // Mall id 0 and a null region, which the main constructor replaces with a match-all
        // region.
        this(context, 0, appKey, null, RestWsTest.PROTOBUF_URL);
    }


    /**
     * 构造方法(默认范围)
     *
     * @param mallId        商场id
     * @param appKey           应用key
     * @param context          上下文
     */
    public RTLSBeaconLocationManager(Context context, long mallId, String appKey) {
        this(context, mallId, appKey, null);
    }

    /**
     * 构造方法
     *
     * @param mallId        商场id
     * @param appKey        应用key
     * @param context       上下文
     * @param region        范围
     * @param serverURL     服务器地址
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public RTLSBeaconLocationManager(Context context, long mallId, String appKey, Region region, String serverURL) {
        this.context = context;
        this.appKey = appKey;
        this.mallId = mallId;
        // A Region with an empty identifier list matches any beacon; preStart later replaces it
        // with a region derived from the beacon list.
        this.region = null == region ? new Region("", new ArrayList<Identifier>()) : region;

        beaconManager = BeaconManager.getInstanceForApplication(context);
        // The layout constant comes from this package's own BeaconManager class, hence the fully
        // qualified name next to the AltBeacon BeaconManager.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(com.obrilio.nagrand.position.ble.BeaconManager.IBEACON_LAYOUT));

        config = new StringValueMap();
        //添加算法配置信息
        config.add("measured_power", new Value(-59));
        config.add("min_rssi", new Value(-75));
        config.add("max_distance", new Value(8.0));
        config.add("measured_power", new Value(-59));
        config.add("floor_count", new Value(5));           //楼层数量
        config.add("initial_covar", new Value(10.0));
        config.add("walk_expiration", new Value(3000));
        config.add("floor_detector.name", new Value("atmos_pressure"));
        config.add("headding_calculate.name", new Value("headding_offset"));
        config.add("location_calculator.name", new Value("inertial"));
        config.add("posture_calculator.name", new Value("gyro"));
        config.add("step_counter.name", new Value("windowed_peak_detect"));
        config.add("step_length_calculator.name", new Value("constant"));
        config.add("walk_detector.name", new Value("magnitude_threshold"));
        config.add("walk_detector.magnitude_thresh", new Value(10.5));

        config.add("step_counter.peak_valley_update_thresh", new Value(1.3));
        config.add("step_counter.min_peak_valley_thresh", new Value(0.6));
        config.add("step_counter.max_peak_valley_thresh", new Value(4.0));
        config.add("step_counter.min_peak_thresh", new Value(10.5));          //峰最小值
        config.add("step_counter.max_peak_thresh", new Value(12.5));          //峰最大值
        config.add("step_counter.min_valley_thresh", new Value(7.6));
        config.add("step_counter.max_valley_thresh", new Value(9.5));
        config.add("step_counter.min_peak_valley_stamp_thresh", new Value(200l));
        config.add("step_counter.max_peak_valley_stamp_thresh", new Value(1000l));
        config.add("step_counter.min_peak_stamp_thresh", new Value(500l));
        config.add("step_counter.max_peak_stamp_thresh", new Value(2000l));
        config.add("step_counter.min_valley_stamp_thresh", new Value(500l));
        config.add("step_counter.max_valley_stamp_thresh", new Value(2000l));
        config.add("step_counter.kalman_filter_status", new Value(false));

        // The algorithm can only locate after setBeaconContext has called Initialize with the
        // beacon table.
        algorithm = new LocationAlgorithm(config);

        // PROTOBUF_URL is static, so each construction overwrites the URL seen by every instance.
        RestWsTest.PROTOBUF_URL = serverURL;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorDatas = new ConcurrentLinkedQueue<>();
    }

    /**
     * 设置位置改变监听器
     *
     * @param listener 位置改变监听器
     **/
    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        // A null argument is replaced by the no-op DEFAULT, so listener is never null and calls
        // need no check.
        this.listener = null == listener ? OnLocationChangeListener.DEFAULT : listener;
    }


    /**
     * 设置过滤器
     *
     * @param filter 过滤器实例
     **/
    public void setBeaconFilter(BeaconFilter filter) {
        this.beaconFilter = null == filter ? BeaconFilter.DEFAULT : filter;
    }

    /**
     * Called by AltBeacon after beaconManager.bind(this) in preStart; the accelerometer starts
     * here, not in start(), so samples only queue while ranging runs.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            beaconManager.addRangeNotifier(this);
            beaconManager.startRangingBeaconsInRegion(region);

        } catch (RemoteException e) {
            if (listener == null) {
                return;
            }
            // A RemoteException from starting ranging is reported as ERROR with null locations.
            listener.onLocationChange(LocationStatus.ERROR, null, null);
        }
    }

    /**
     * The next three methods let AltBeacon bind its service through the context given at
     * construction.
     */
    @Override
    public Context getApplicationContext() {
        return this.context.getApplicationContext();

    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        this.context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return this.context.bindService(intent, serviceConnection, i);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        LocationBeaconVector lbs = new LocationBeaconVector();
        for (Beacon b : beacons) {
            // Maps identifier 1 as the UUID string and identifiers 2 and 3 as integers, together
            // with RSSI and AltBeacon's distance estimate.
            LocationBeacon lb = new LocationBeacon(b.getId1().toString(), b.getId2().toInt(), b.getId3().toInt(), b.getRssi(), b.getDistance());
            lbs.add(lb);
        }

        long stamp = System.currentTimeMillis();
        AccelerationSignalPairVector aVector = new AccelerationSignalPairVector();
        // The check runs before each add, so up to 51 samples are taken; any left over stay queued
        // for the next cycle.
        while (!sensorDatas.isEmpty() && aVector.getSize() <= 50) {
            SensorData sData = sensorDatas.poll();
            aVector.add(new AccelerationSignalPair(sData.x, sData.y, sData.z, sData.time));
        }


        // Built from constant arguments rather than a sensor reading, stamped with this cycle's
        // time.
        OrientationSignalPair orientation_signal = new OrientationSignalPair(2, 45, 2, stamp);

        //加入惯性定位传感器信息 为每个传感器数据打上了时间戳
        algorithm.PushSignalPair(orientation_signal);
        algorithm.PushSignalPair(aVector);

        // Returns a map whose x, y and floorId entries are read below.
        StringValueMap location =
                algorithm.Location(lbs);

        Value x = location.get("x");
        Value y = location.get("y");
        Value floorId = location.get("floorId");
        double positionX = x.getDouble();
        double positionY = y.getDouble();
        // The floor is read as a long, held as a double for the zero test, and cast back to long
        // for Location.
        double positionZ = floorId.getLong();
        // A fix is accepted only when x, y and floor are all nonzero; for example x=3.2, y=0 is
        // dropped with no event.
        if (positionX != 0 && positionY != 0 && positionZ != 0) {
            oldLocation = newLocation;
            newLocation = new Location(positionX, positionY, (long) positionZ);
            listener.onLocationChange(LocationStatus.MOVE, oldLocation, newLocation);
            oldLocation = newLocation;
        }

        // The per-cycle algorithm objects are released explicitly with delete(); the two vectors
        // are cleared first.
        location.delete();
        orientation_signal.delete();
        lbs.clear();
        lbs.delete();
        aVector.clear();
        aVector.delete();

    }

    /**
     * 设置Beacon范围信息
     *
     * @param beacons Beacon范围信息
     */
    public void setBeaconContext(List<MyBeacon> beacons) {
        // Stored before filtering, so tmpBeacons is non-null afterwards and start() skips the
        // server fetch; a null list throws at the loop.
        tmpBeacons = beacons;
        List<MyBeacon> target = new ArrayList<>();
        for (MyBeacon beacon : tmpBeacons) {
            if (!beaconFilter.filter(beacon)) {
                target.add(beacon);
            }
        }

        // The previous vector is released before a new one replaces it.
        if (null != beaconContext) {
            beaconContext.clear();
            beaconContext.delete();
        }

        beaconContext = new BeaconVector();
        for (MyBeacon beacon : target) {
            // Fully qualified to tell the algorithm's Beacon apart from AltBeacon's Beacon
            // imported above.
            com.obrilio.rtls.beacon.Beacon b = new com.obrilio.rtls.beacon.Beacon(beacon.getUUID(), beacon.getMajor(), beacon.getMinor(),
                    beacon.getFloor(), beacon.getPosition().getX(), beacon.getPosition().getY());
            beaconContext.add(b);

        }
        algorithm.Initialize(beaconContext);
    }

    /**
     * 开启蓝牙
     **/
    public void start() {
        // isStarted becomes true only in preStart(), which blocks a second start until stop()
        // clears it.
        if (isStarted) {
            return;
        }
        // START is sent before the beacon list is known, so a later failed fetch or an empty list
        // follows it with ERROR.
        listener.onLocationChange(LocationStatus.START, null, null);
        if (null == tmpBeacons) {
            try {
                // Asynchronous fetch of the mall's beacon table; on success the JSON is parsed,
                // installed and ranging is started through preStart.
                RestWsTest.get(context, mallId, appKey, new RequestCallBack2() {

                    @Override
                    public void onError(int errorCode) {
                        listener.onLocationChange(LocationStatus.ERROR, null, null);
                    }

                    @Override
                    public void onComplete(JSONArray jsonArray) {
                        try {
                            setBeaconContext(MyBeacon.parseBluTollthVo(jsonArray));
                            preStart();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLocationChange(LocationStatus.ERROR, null, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLocationChange(LocationStatus.ERROR, null, null);
            }
        } else {
            preStart();
        }

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Once more than 50 samples are waiting, the whole backlog is discarded instead of the
            // oldest ones, so a stalled ranging loop sees only fresh data.
            if (this.sensorDatas.size() > 50) {
                sensorDatas.clear();
            }
            sensorDatas.add(new SensorData(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2],
                    System.currentTimeMillis()));

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Builds the ranging region and binds; must run after setBeaconContext so the algorithm has
     * been initialized.
     */
    protected void preStart() {
        // With no beacons, ERROR is reported and isStarted stays false, so start() can be called
        // again.
        if (tmpBeacons == null || tmpBeacons.size() <= 0) {
            listener.onLocationChange(LocationStatus.ERROR, null, null);
            return;
        }
        isStarted = true;
        // The region's UUID is taken from the first beacon, so the list is assumed to share one
        // UUID.
        MyBeacon beacon = tmpBeacons.get(0);
        int major = beacon.getMajor();
        // -1 marks beacons with differing majors
        for (MyBeacon myBeacon : tmpBeacons) {
            if (major != myBeacon.getMajor()) {
                major = -1;
                break;
            }
        }
        // Major is used only when every beacon shares one positive value: majors 3,3,3 give a
        // region with major 3, while 3,4 or all 0 leave major null (any); minor is always null.
        this.region = new Region("", Identifier.parse(beacon.getUUID()), major <= 0 ? null : Identifier.fromInt(major), null);

        // Binding is asynchronous; ranging and the accelerometer begin in onBeaconServiceConnect.
        beaconManager.bind(this);

    }

    /**
     * 关闭蓝牙
     **/
    public void stop() {
        try {
            if (beaconManager == null) {
                return;
            }
            // Clearing isStarted lets start() run again.
            isStarted = false;
            // STOP is sent before the teardown; unregistering the sensor is harmless if it was
            // never registered.
            listener.onLocationChange(LocationStatus.STOP, null, null);
            sensorManager.unregisterListener(this);
            // Ranging calls are made only while bound, so stop() also works after a start() that
            // failed before preStart.
            if (beaconManager.isBound(this)) {
                beaconManager.stopRangingBeaconsInRegion(region);
                beaconManager.removeRangeNotifier(this);
                beaconManager.unbind(this);
            }
            // tmpBeacons is kept, so a later start() goes straight to preStart without fetching
            // again.
            if (beaconContext != null) {
                beaconContext.clear();
                beaconContext.delete();
                beaconContext = null;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭并释放资源
     **/
    public void close() {
        // CLOSE goes to the current listener, which is then reset to DEFAULT, so the STOP sent by
        // stop() reaches no one.
        listener.onLocationChange(LocationStatus.CLOSE, null, null);
        listener = OnLocationChangeListener.DEFAULT;
        this.stop();

        // The configuration and algorithm are deleted and nulled after stop() has ended ranging,
        // which is the only caller of the algorithm.
        if (config != null) {
            config.clear();
            config.delete();
            config = null;
        }
        if (null != algorithm) {
            algorithm.delete();
            algorithm = null;
        }
    }
}
