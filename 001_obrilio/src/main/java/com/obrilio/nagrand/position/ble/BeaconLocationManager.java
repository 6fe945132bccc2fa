/*
 * Turns Bluetooth beacon ranging into x, y and floor positions and reports them to a listener.
 * start() either uses a list given through setBeaconContext or fetches one with RestWsTest.get.
 * preStart then builds the scan region from that list, connects to the beacon service and installs
 * a ranging callback. Each callback feeds Algorithm, and every IterationTotalNo batches a position
 * is computed and sent as MOVE. stop() ends ranging and disconnects, and close() also quits the
 * helper thread. The callbacks and the public methods share the scan counter, position fields and
 * the isStarted flag.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BeaconLocationManager {

    public static long location_id = 122;

    /** 扫描范围 */
    protected Region region;

    /** 需要扫描的蓝牙集合 */
    protected List<MyBeacon> tmpBeacons = null;

    /** 蓝牙管理 */
    protected BeaconManager beaconManager;

    /** 扫描射频信号持续时间 */
    protected int scanTime = 900;

    /** 停止扫描的时间 */
    protected int waitTime = 0;

    /**
     * Replaced by initAlgorithm each time ranging is set up, so samples gathered in an earlier run
     * are not carried over.
     */
    private Algorithm algorithm = null;

    private Context context;

    /** 迭代次数 */
    private int QueNO = 20;

    /** 定位迭代次数控制变量 */
    private int scanCount = 0;

    /** 定位迭代次数控制变量 */
    private int IterationTotalNo = 2;

    /**
     * Last values read from Algorithm; they are only used to log and build the reported Location.
     */
    private double PositionX = 0;

    private double PositionY = 0;

    private double PositionZ = 0;

    private long mallId;

    /**
     * Set only once preStart has a non-empty list, and cleared in stop().
     */
    private boolean isStarted = false;

    private String appKey;

    /**
     * The Listener.
     */
    protected OnLocationChangeListener listener
            = OnLocationChangeListener.DEFAULT;

    /**
     * 是否过滤
     */
    BeaconFilter beaconFilter = BeaconFilter.DEFAULT;

    /**
     * After a report both fields refer to the same Location, so the next MOVE's old location is
     * the previous report; the first MOVE has a null old location.
     */
    private Location oldLocation = null;
    private Location newLocation = null;

    /**
     * Started by the full constructor and quit in close().
     */
    private HandlerThread handlerThread;


    /**
     * @param context
     * @param mallId  商城id
     * @param appKey  注册号码
     * @param region  搜索的范围
     */
    public BeaconLocationManager(Context context, long mallId, String appKey, Region region) {
        // Passes the current static URL, which the full constructor then writes back to that same
        // field, leaving it unchanged.
        this(context, mallId, appKey, region, RestWsTest.PROTOBUF_URL);
    }

    /**
     * @param context
     * @param appKey  注册号码
     */
    public BeaconLocationManager(Context context, String appKey) {
        // mallId 0 and no region, so the placeholder region is used until preStart builds one.
        this(context, 0, appKey, null, RestWsTest.PROTOBUF_URL);
    }

    /**
     * @param context
     * @param appKey  注册号码
     */
    public BeaconLocationManager(Context context, long mallId, String appKey) {
        this(context, mallId, appKey, null);
    }


    /**
     * @param context
     * @param mallId  商城id
     * @param appKey  id
     * @param region  搜索的范围
     */
    public BeaconLocationManager(Context context, long mallId, String appKey, Region region, String url) {

        this.context = context;
        this.appKey = appKey;
        this.mallId = mallId;

        // A null region gets a placeholder; preStart always replaces it from the beacon list, so
        // the placeholder only matters if stop() runs before that.
        this.region = null == region ? new Region("", new String(new char[32]), 0, 0) : region;

        beaconManager = new BeaconManager(context);
        // Writes a static field, so the URL applies to every later RestWsTest request, including
        // those of other instances.
        RestWsTest.PROTOBUF_URL = url;
        handlerThread = new HandlerThread("beacon_post_server");
        handlerThread.start();
    }

    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        // Null restores the no-op DEFAULT, so listener is never null.
        this.listener = null == listener ? OnLocationChangeListener.DEFAULT : listener;
    }

    /**
     * 设置BeaconFilter，默认不过滤任何Beacon.
     *
     * @param filter the filter
     */
    public void setBeaconFilter(BeaconFilter filter){
        this.beaconFilter = null == filter ? BeaconFilter.DEFAULT : filter;
    }

    /**
     * Sets only context and beaconManager; region, appKey, mallId and handlerThread stay unset
     * until preStart or never.
     */
    protected BeaconLocationManager(Context context) {
        this.context = context;
        beaconManager = new BeaconManager(context);
    }


    /**
     * Needs tmpBeacons to be non-null because it iterates it; builds a fresh Algorithm with signal
     * limits 50 and -50, queue size QueNO and the accepted beacons.
     */
    private void initAlgorithm() {
        //初始化算法类
        algorithm = new Algorithm(context);
        //获取包名
        algorithm.setPackageName(context.getPackageName());

        //设置信号强度界限
        algorithm.setLimit(50, -50);

        //设置迭代次数
        algorithm.setQueueNO(QueNO);

        ArrayList<MyBeacon> accepted = new ArrayList<MyBeacon>();

        // A beacon is dropped when the filter returns true, e.g. 5 beacons with 2 filtered give
        // the algorithm 3; DEFAULT keeps all.
        for (MyBeacon b : tmpBeacons) {
            if(!beaconFilter.filter(b)){
                accepted.add(b) ;
            }
        }

        //设置beacon基本数据
        algorithm.setAllBeacons(accepted);
    }


    /**
     * Stores the caller's list as given; a non-null list makes start() skip the server request.
     */
    public void setBeaconContext(List<MyBeacon> beacons){
        this.tmpBeacons = beacons;
    }


    /**
     * 启动
     */
    public void start() {
        // isStarted is set in preStart and cleared in stop(), so a repeated start while running
        // does nothing.
        if (isStarted) {
            return;
        }
        // Applies scanTime and waitTime before any connection or ranging begins.
        beaconManager.setForegroundScanPeriod(scanTime, waitTime);

        // START goes out before the beacon list is known, so a listener can see START followed by
        // ERROR.
        listener.onLocationChange(BeaconLocationManager.LocationStatus.START, null, null);

        // Without a list the setup happens asynchronously: preStart runs in onComplete after the
        // request succeeds.
        if (null == tmpBeacons) {
            try {
                RestWsTest.get(context, this.mallId, this.appKey, new RequestCallBack2() {
                    @Override
                    public void onError(int errorCode) {
                        // isStarted is still false here, so calling start() again repeats the
                        // request.
                        listener.onLocationChange(BeaconLocationManager.
                                LocationStatus.ERROR, null, null);
                    }

                    @Override
                    public void onComplete(JSONArray beacons) {
                        try {
                            // A parse failure is reported as ERROR and ranging does not start.
                            setBeaconContext(MyBeacon.parseBluTollthVo(beacons));
                            preStart();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onLocationChange(BeaconLocationManager.
                                    LocationStatus.ERROR, null, null);
                        }

                    }
                });
            } catch (Exception e) {
                // An exception from setting up the request is reported as ERROR.
                e.printStackTrace();
                listener.onLocationChange(BeaconLocationManager.
                        LocationStatus.ERROR, null, null);
            }

        } else {
            preStart();
        }

    }


    /**
     * Shared by both start paths; whatever list is in tmpBeacons at this point decides the region
     * and the algorithm input.
     */
    protected void preStart() {
        // Returns before isStarted is set, so start() can be retried after ERROR.
        if (null == tmpBeacons || tmpBeacons.size() <= 0) {
            listener.onLocationChange(LocationStatus.ERROR, null, null);
            return;
        }

        isStarted = true;

        // The region takes its UUID from the first beacon only.
        MyBeacon b = tmpBeacons.get(0);

        int major = b.getMajor();

        // 所有beacon的major一致时才按major限定扫描范围
        for (MyBeacon bb : tmpBeacons) {
            // Majors 10, 10, 10 keep 10 and scan that major; 10, 10, 12 set -1, and the region
            // then gets a null major.
            if (major != bb.getMajor()) {
                major = -1;
            }
        }

        // The minor is always null, so every minor under the UUID (and major, if set) is ranged.
        region = new Region("", b.getUUID(),
                major == -1 ? null : major,
                null);

        // Ranging itself begins in the service-ready callback; the ranging callback is installed
        // right after the connection is requested.
        connectToService();
        starRangingListener();


    }

    protected void starRangingListener() {
        initAlgorithm();
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region rangedRegion, List<Beacon> beacons) {
                algorithm.accumulateData(beacons);//对搜索到的beaconList数据进行累积


                // With IterationTotalNo 2, a position is computed after batches 2, 4, 6 and so on,
                // and the counter restarts at 0 each time.
                scanCount++;
                if (scanCount >= IterationTotalNo) {
                    scanCount = 0;
                    //预处理


                    algorithm.preprocessBeacons();
                    PositionX = algorithm.getPositionX();
                    PositionY = algorithm.getPositionY();
                    PositionZ = algorithm.getPositionFloor();


                    Log.v("beacon_pos", "PositionX+" + PositionX + "PositionY!!="
                            + PositionY + "PositionZ=" + PositionZ);

                    // A result with any coordinate equal to 0 is not reported, e.g. (12.5, 0, 3)
                    // is skipped.
                    if (PositionX != 0 && PositionY != 0 && PositionZ != 0) {
                        oldLocation = newLocation;
                        // The floor value is cast to long, dropping any fraction, and each report
                        // gets a new Location object.
                        newLocation = new Location(PositionX, PositionY, (long)PositionZ) ;
                        listener.onLocationChange(LocationStatus.MOVE,oldLocation,newLocation);
                        oldLocation = newLocation;
                    }
                }
            }
        });
    }

    protected void connectToService() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    // Uses the region built in preStart; a RemoteException is reported as ERROR.
                    beaconManager.startRanging(region);
                } catch (RemoteException e) {
                    if (null == listener) {
                        return;
                    }
                    listener.onLocationChange(BeaconLocationManager.
                            LocationStatus.ERROR, null, null);
                }
            }
        });
    }

    /**
     * 停止
     */
    public void stop() {
        try {
            if (null == beaconManager) {
                return;
            }

            // Cleared before stopping, so start() is allowed again even if stopRanging throws.
            isStarted = false;


            listener.onLocationChange(BeaconLocationManager.LocationStatus.
                    STOP, null, null);

            // stopRanging and disconnect share one try, so a RemoteException from stopRanging
            // means disconnect is not called.
            beaconManager.stopRanging(region);

            beaconManager.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭
     */
    public void close() {
        // CLOSE reaches the current listener, but the listener is then replaced with DEFAULT, so
        // the STOP sent by stop() below goes nowhere.
        listener.onLocationChange(BeaconLocationManager.LocationStatus.CLOSE,
                null, null);
        listener = OnLocationChangeListener.DEFAULT;
        // Ranging still on is stopped, so the scan and the service connection end with it.
        if (isStarted) {
            stop();
        }

        // The protected constructor starts no handlerThread.
        if (null != handlerThread) {
            handlerThread.quit();
        }
    }

    public enum LocationStatus {
        START(0),//启动
        STOP(1),//暂停
        CLOSE(2),//关闭
        MOVE(3),//移动
        ENTER(4),//进入
        OUT(5),//离开
        HEART_BEAT(6),
        ERROR(7);

        /**
         * The State.
         */
        int state;

        /**
         * Codes without a matching constant map to ERROR, as in PositioningManager.LocationStatus.
         */
        public static LocationStatus getState(int state) {
            for (LocationStatus resourceState : LocationStatus.values()) {
                if (resourceState.state == state) {
                    return resourceState;
                }
            }
            return ERROR;
        }

        LocationStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

    }


    /**
     * The interface On location change listener.
     */
    public interface OnLocationChangeListener {
        /**
         * 默认
         */
        OnLocationChangeListener DEFAULT =
                new OnLocationChangeListener() {
                    // Ignores every event; used whenever no listener is set.
                    @Override
                    public void onLocationChange(BeaconLocationManager.LocationStatus status,
                                                 Location oldLocation,
                                                 Location newLocation) {
                    }
                };

        /**
         * On location status change.
         *
         * @param status      the status
         * @param oldLocation the old location
         * @param newLocation the new location
         */
        void onLocationChange(BeaconLocationManager.LocationStatus status,
                              Location oldLocation,
                              Location newLocation);
    }


    /**
     * Returning true excludes a beacon from the positioning data.
     */
    public interface BeaconFilter {


        /**
         * 默认
         */
        BeaconFilter DEFAULT = new BeaconFilter() {
            @Override
            public boolean filter(MyBeacon beacon) {
                // Keeps every beacon.
                return false;
            }
        };

        /**
         * Filter.
         *
         * @param beacon the beacon
         */
        boolean filter(MyBeacon beacon);
    }


}
