/*
 * Runs the same beacon-ranging pipeline as BeaconLocationManager, but as a PositioningManager with
 * no native object. It reports BleLocation values that hold a Point and a MapElement carrying an
 * id and floor_id. start() uses a list from setBeaconPositionData or fetches one; after a fetch it
 * builds the region, connects and installs the ranging callback. Every second ranging batch
 * Algorithm yields x, y and floor, newLocation is reset, and the inherited filter decides whether
 * MOVE is sent. oldLocation is then reset to the same coordinates. finalize drops the element and
 * both locations.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.util.Log;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.http.RequestCallBack2;
import com.obrilio.nagrand.position.ble.http.RestWsTest;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BeaconPositioningManager extends PositioningManager<BleLocation> {



    /**
     * Returning true excludes a beacon from the data given to Algorithm; DEFAULT keeps all.
     */
    public interface BeaconFilter {


        /**
         * 默认
         */
        BeaconFilter DEFAULT = new BeaconFilter() {
            @Override
            public boolean filter(MyBeacon beacon) {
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


    /** 定位元素id，每创建一个实例自增 */
    public static long location_id = 122;

    /** 扫描范围 */
    protected Region region;

    /** 需要扫描的蓝牙集合 */
    protected ArrayList<MyBeacon> tmpBeacons = null;

    /** 蓝牙管理 */
    protected BeaconManager beaconManager;

    /** 扫描射频信号持续时间 */
    protected int scanTime = 900;

    /** 停止扫描的时间 */
    protected int waitTime = 0;

    /**
     * Rebuilt by initAlgorithm every time the ranging callback is installed.
     */
    private Algorithm algorithm = null;

    private Context context;

    /** 迭代次数 */
    private int QueNO = 20;

    /** 定位迭代次数控制变量 */
    private int scanCount = 0;

    /** 定位迭代次数控制变量 */
    private int IterationTotalNo = 2;

    private double PositionX = 0;

    private double PositionY = 0;

    private double PositionZ = 0;

    private long mapId;

    /**
     * Set by setBeaconPositionData or a successful fetch; together with a non-empty tmpBeacons it
     * lets start() skip the request.
     */
    private boolean hasBeacons = false;

    private String appKey;

    /**
     * 是否过滤
     */
    BeaconFilter beaconFilter = BeaconFilter.DEFAULT;

    /**
     * Created once by the full constructor and reset on each report instead of replaced; the
     * protected constructor leaves both null.
     */
    private BleLocation oldLocation = null;
    private BleLocation newLocation = null;

    /**
     * Holds "id" from location_id; floor_id is added again on each report, and both locations are
     * reset with this one element.
     */
    private MapElement element;

    private HandlerThread handlerThread;


    /**
     * @param context
     * @param mapId   地图id
     * @param appKey  认证号码
     * @param region  搜索的范围
     */
    public BeaconPositioningManager(Context context, long mapId, String appKey, Region region) {
        this(context, mapId, appKey, region, RestWsTest.PROTOBUF_URL);
    }

    /**
     * @param context
     * @param appKey  认证号码
     */
    public BeaconPositioningManager(Context context, String appKey) {
        this(context, 0, appKey, null, RestWsTest.PROTOBUF_URL);
    }

    /**
     * @param context
     * @param appKey  认证号码
     */
    public BeaconPositioningManager(Context context, long mapId, String appKey) {
        this(context, mapId, appKey, null);
    }


    /**
     * @param context
     * @param mapId   地图id
     * @param appKey  id
     * @param region  搜索的范围
     */
    public BeaconPositioningManager(Context context, long mapId, String appKey, Region region, String url) {
        // Ptr.NULLPTR means this manager wraps no native object of its own.
        super(Ptr.NULLPTR);
        this.context = context;
        this.appKey = appKey;
        this.mapId = mapId;

        this.region = null == region ? new Region("", new String(new char[32]), 0, 0) : region;

        beaconManager = new BeaconManager(context);
        // Writes a static field, so the URL applies to every later RestWsTest request.
        RestWsTest.PROTOBUF_URL = url;
        element = new MapElement();
        // Post-increment: this instance takes the current value and the next one gets one more,
        // e.g. 122 then 123.
        element.addElement("id", new BasicElement<Long>(location_id++));
        newLocation = new BleLocation();
        oldLocation = new BleLocation();
        handlerThread = new HandlerThread("beacon_post_server");
        handlerThread.start();
        // Replaces the inherited Filter.DEFAULT with a PostServerFilter whose Handler runs on
        // handlerThread; setFilter can replace it again.
        filter = new PostServerFilter("http://location.mapvendor.example/bluetooth/", context, appKey,
                new Handler(handlerThread.getLooper()));
    }

    /**
     * 设置BeaconFilter，默认不过滤任何Beacon.
     *
     * @param filter the filter
     */
    public void setBeaconFilter(BeaconFilter filter) {
        this.beaconFilter = null == filter ? BeaconFilter.DEFAULT : filter;
    }

    /**
     * Sets only context, beaconManager and an element with its id; no region, locations, filter
     * replacement or thread.
     */
    protected BeaconPositioningManager(Context context) {
        super(Ptr.NULLPTR);
        this.context = context;
        beaconManager = new BeaconManager(context);
        element = new MapElement();
        element.addElement("id", new BasicElement<Long>(location_id++));
    }


    /**
     * Iterates tmpBeacons, so it must run after a list is set; builds Algorithm with limits 50 and
     * -50, queue size QueNO and the accepted beacons.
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

        for (MyBeacon b : tmpBeacons) {
            if (!beaconFilter.filter(b)) {
                accepted.add(b);
            }
        }

        //设置beacon基本数据
        algorithm.setAllBeacons(accepted);
    }

    /**
     * 启动
     */
    @Override
    public void start() {
        // There is no running guard here, so each call sets the period and reports START again.
        beaconManager.setForegroundScanPeriod(scanTime, waitTime);

        listener.onLocationChange(PositioningManager.LocationStatus.START, null, null);

        // With a list, the ranging callback is installed before the connection; the fetch path
        // connects first and installs it afterwards.
        if (hasBeacons && tmpBeacons.size() > 0) {
            starRangingListener();
            connectToService();
        } else {

            try {
                RestWsTest.get(context, this.mapId, this.appKey, new RequestCallBack2() {
                    @Override
                    public void onError(int errorCode) {
                        listener.onLocationChange(LocationStatus.
                                ERROR, null, null);
                    }

                    @Override
                    public void onComplete(JSONArray beacons) {


                        try {
                            // The parsed result replaces any earlier list, even when it is empty.
                            tmpBeacons = MyBeacon.parseBluTollthVo(beacons);

                            // Returns before hasBeacons is set and before ranging starts, so start()
                            // fetches again next time.
                            if(null == tmpBeacons || tmpBeacons.size() <= 0){
                                listener.onLocationChange(LocationStatus.
                                    ERROR, null, null);
                                return;
                            }

                            MyBeacon b = tmpBeacons.get(0);

                            int major = b.getMajor();

                            // 所有beacon的major一致时才按major限定扫描范围
                            for (MyBeacon bb : tmpBeacons) {
                                // Majors 4, 4, 4 scan major 4; 4, 4, 7 set -1, and the region gets
                                // a null major.
                                if (major != bb.getMajor()) {
                                    major = -1;
                                }
                            }

                            region = new Region("", b.getUUID(),
                                    major == -1 ? null : major,
                                    null);

                            connectToService();
                        } catch (Exception e) {
                            // A reply that does not parse is an ERROR, as an empty one is.
                            e.printStackTrace();
                            listener.onLocationChange(LocationStatus.
                                    ERROR, null, null);
                            return;
                        }



                        // A later start with a non-empty list skips the request.
                        hasBeacons = true;

                        starRangingListener();

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLocationChange(LocationStatus.
                        ERROR, null, null);
            }


        }

    }

    /**
     * Stores the caller's list as given; an empty list still sets hasBeacons, but start() checks
     * the size and so fetches anyway.
     */
    public void setBeaconPositionData(ArrayList<MyBeacon> beacons) {

        this.hasBeacons = true;
        this.tmpBeacons = beacons;


    }

    protected void starRangingListener() {
        initAlgorithm();
        beaconManager.setRangingListener(new BeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(Region rangedRegion, List<Beacon> beacons) {
                algorithm.accumulateData(beacons);//对搜索到的beaconList数据进行累积


                // With IterationTotalNo 2, a position is computed after every second batch and the
                // counter then restarts.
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

                    // A result with any coordinate equal to 0 is skipped, e.g. (8.0, 3.5, 0) is
                    // not reported.
                    if (PositionX != 0 && PositionY != 0 && PositionZ != 0) {
                        // The point carries only x and y; the floor is stored in the element as
                        // floor_id, cast to long.
                        Point point = GeometryFactory.createPoint(new Coordinate(PositionX, PositionY));

                        element.obtain();
                        element.addElement("floor_id",
                                new BasicElement<Long>((long) PositionZ));
                        newLocation.reset(point, element);
                        // A true result from the filter suppresses MOVE, but oldLocation is still
                        // updated below either way.
                        if (!filter.filter(oldLocation, newLocation)) {
                            listener.onLocationChange(LocationStatus.MOVE, oldLocation, newLocation);
                        }

                        // oldLocation gets a fresh point built from the reported coordinates, not
                        // the point held by newLocation.
                        Coordinate coordinate = newLocation.getPoint().getCoordinate();
                        oldLocation.reset(GeometryFactory.createPoint(new Coordinate(coordinate.getX(),
                                coordinate.getY())), element);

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
                    // Uses the region built from the beacon list, or the constructor's region when
                    // the list was set directly; a RemoteException is reported as ERROR.
                    beaconManager.startRanging(region);
                } catch (RemoteException e) {
                    if (null == listener) {
                        return;
                    }
                    listener.onLocationChange(PositioningManager.
                            LocationStatus.ERROR, null, null);
                }
            }
        });
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        // Unlike BeaconLocationManager, stop() keeps the list, so a later start() reuses it.
        if (null == beaconManager) {
            return;
        }

        try {

            listener.onLocationChange(PositioningManager.LocationStatus.
                    STOP, null, null);

            // The catch sits inside this try, so disconnect still runs when stopRanging throws.
            // hasBeacons is not cleared, so the next start reuses the list.
            beaconManager.stopRanging(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        beaconManager.disconnect();
    }

    /**
     * 关闭
     */
    @Override
    public void close() {
        // close() neither stops ranging nor disconnects; those happen only in stop().
        listener.onLocationChange(PositioningManager.LocationStatus.CLOSE,
                null, null);
        listener = OnLocationChangeListener.DEFAULT;
        // The protected constructor starts no handlerThread.
        if (null != handlerThread) {
            handlerThread.quit();
        }

    }


    @Override
    protected void finalize() throws Throwable {
        // Runs when the object is collected: the element is dropped, then both locations through
        // preStop.
        if (null != element) {
            element.drop();
        }
        preStop();
    }

    /**
     * The null checks cover the protected constructor, which creates no locations.
     */
    private void preStop() {
        if (null != this.oldLocation) {
            oldLocation.drop();
        }

        if (null != this.newLocation) {
            newLocation.drop();
        }
    }
}
