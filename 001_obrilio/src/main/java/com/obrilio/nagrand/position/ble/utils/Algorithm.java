/*
 * Turns repeated scans into a floor and a map position. Callers feed each scan to accumulateData,
 * then call preprocessBeacons and read the getters. State lives in the known MyBeacon list, whose
 * per-beacon RSSI queues link the two steps, and in the three position fields, which every
 * preprocessBeacons call overwrites. Call setAllBeacons first; until then no scan matches
 * anything.
 */
package com.obrilio.nagrand.position.ble.utils;

import android.content.Context;

import com.obrilio.nagrand.position.ble.Beacon;
import com.obrilio.nagrand.position.ble.MyBeacon;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.ContainmentContainmentSeparation;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.IntersectionIntersectionIntersection;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.SeparationSeparationSeparation;
import com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy.TriPointsStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 蓝牙三点定位算法。
 * <p>
 * accumulateData 把每次扫描的结果记入各 beacon 的 RSSI 队列（没扫到记 "null"）；preprocessBeacons
 * 取队列中至少一半次数被扫到的 beacon，按平均 RSSI 估算距离，以最近的 beacon 定楼层，再用该楼层最近的
 * 三个 beacon 做三点定位：三个圆两两相交、两两相离、或两个包含一个相离时用对应的策略，其余情况按距离
 * 倒数加权。不足三个 beacon 时没有结果，坐标与楼层都为 0。
 */
public class Algorithm {

    private Context context;

    private String packageName;

    /** 信号强度界限：RSSI 与 1 米处信号强度之差 (dB) 在 [lowerLimit, upperLimit] 之外的读数不用 */
    private int upperLimit = 50;
    private int lowerLimit = -50;

    /** 每个 beacon 保留的 RSSI 个数 */
    private int queueNO = 10;

    private List<MyBeacon> allBeacons = new ArrayList<MyBeacon>();

    private double positionX = 0;
    private double positionY = 0;
    private double positionFloor = 0;

    public Algorithm(Context context) {
        this.context = context;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 设置信号强度界限
     *
     * @param upper RSSI 比 1 米处信号强度最多高出的 dB
     * @param lower RSSI 比 1 米处信号强度最多低出的 dB（负数）
     */
    public void setLimit(int upper, int lower) {
        this.upperLimit = upper;
        this.lowerLimit = lower;
    }

    /**
     * 设置每个 beacon 保留的 RSSI 个数
     */
    public void setQueueNO(int queueNO) {
        this.queueNO = queueNO;
        // Also applied to beacons already known, so the new length takes effect without another
        // setAllBeacons call.
        for (MyBeacon b : allBeacons) {
            b.setQueueNO(queueNO);
        }
    }

    /**
     * 设置参与定位的 beacon（位置与楼层），清空之前的读数
     */
    public void setAllBeacons(List<MyBeacon> beacons) {
        // The list is copied but the MyBeacon objects are shared with the caller, so their RSSI
        // queues are cleared and filled in place.
        allBeacons = new ArrayList<MyBeacon>(beacons);
        for (MyBeacon b : allBeacons) {
            b.setQueueNO(queueNO);
            b.clear_RSSI();
        }
    }

    /**
     * 累积一次扫描的结果
     */
    public void accumulateData(List<Beacon> beacons) {
        // Every known beacon gets exactly one entry per scan, either a reading or the string null,
        // so all queues advance together.
        for (MyBeacon known : allBeacons) {
            String rssi = "null";
            for (Beacon b : beacons) {
                if (b.getProximityUUID().equalsIgnoreCase(known.getUUID())
                        && b.getMajor() == known.getMajor() && b.getMinor() == known.getMinor()) {
                    // Only a negative broadcast tx power replaces the stored one; otherwise the
                    // stored value stays in use.
                    if (b.getMeasuredPower() < 0) {
                        known.setMeasuredPower(b.getMeasuredPower());
                    }
                    // Example with limits -50 and 50: measured power -59 and RSSI -75 give -16,
                    // which is kept; RSSI -115 gives -56, which is recorded as null.
                    int diff = b.getRssi() - known.getMeasuredPower();
                    if (diff >= lowerLimit && diff <= upperLimit) {
                        rssi = String.valueOf(b.getRssi());
                    }
                    // Only the first matching beacon in the scan counts.
                    break;
                }
            }
            known.add_RSSI(rssi);
        }
    }

    /**
     * 由累积的读数计算位置
     */
    public void preprocessBeacons() {
        // Reset first, so every early return below reports 0, 0 and floor 0 rather than the
        // previous fix.
        positionX = 0;
        positionY = 0;
        positionFloor = 0;

        final List<MyBeacon> heard = new ArrayList<MyBeacon>();
        for (MyBeacon b : allBeacons) {
            int effective = b.getEffectiveNo();
            // At least half the queue must be heard: with 10 entries, 5 readings pass and 4 do
            // not. A distance of 0 or less also excludes the beacon.
            if (effective > 0 && effective * 2 >= b.getRSSI_chain().size() && b.getDistance() > 0) {
                heard.add(b);
            }
        }
        if (heard.isEmpty()) {
            return;
        }
        // Sorted by ascending distance, so index 0 is the nearest beacon.
        Collections.sort(heard, new Comparator<MyBeacon>() {
            @Override
            public int compare(MyBeacon b1, MyBeacon b2) {
                return Double.compare(b1.getDistance(), b2.getDistance());
            }
        });

        // The floor comes from the nearest beacon alone. Beacons on other floors are skipped,
        // which leaves the three nearest on this floor.
        long floor = heard.get(0).getFloor();
        List<MyBeacon> nearest = new ArrayList<MyBeacon>();
        for (MyBeacon b : heard) {
            if (b.getFloor() == floor && nearest.size() < 3) {
                nearest.add(b);
            }
        }
        // Fewer than three beacons on that floor means no fix, and the zeros stay.
        if (nearest.size() < 3) {
            return;
        }

        // Solved around the nearest beacon, so the strategies work with small numbers.
        double originX = nearest.get(0).getPosition().getX();
        double originY = nearest.get(0).getPosition().getY();
        LocationPoint[] points = new LocationPoint[3];
        // Example: beacons at (1000, 2000), (1003, 2000) and (1000, 2004) become (0, 0), (3, 0)
        // and (0, 4). Their distances stay the same and serve as radii.
        for (int i = 0; i < 3; i++) {
            MyBeacon b = nearest.get(i);
            points[i] = new LocationPoint(b.getPosition().getX() - originX,
                    b.getPosition().getY() - originY, b.getDistance());
        }

        LocationPoint result = strategy(points).calculate();
        // A strategy that gives NaN or infinity leaves the zeros in place.
        if (Double.isNaN(result.getX()) || Double.isNaN(result.getY())
                || Double.isInfinite(result.getX()) || Double.isInfinite(result.getY())) {
            return;
        }
        // Shifted back into map coordinates by the same origin.
        positionX = result.getX() + originX;
        positionY = result.getY() + originY;
        positionFloor = floor;
    }

    private static final int INTERSECTION = 0, SEPARATION = 1, CONTAINMENT = 2;

    /** How two circles meet. */
    private static int relation(LocationPoint p1, LocationPoint p2) {
        // Tangent circles, where d equals the sum or the difference of the radii, count as
        // intersecting. Example with centres 10 apart: radii 3 and 4 are separate (10 > 7), 12 and
        // 1 are contained (10 < 11), and 6 and 5 intersect.
        double d = Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
        if (d > p1.getDistance() + p2.getDistance()) {
            return SEPARATION;
        }
        if (d < Math.abs(p1.getDistance() - p2.getDistance())) {
            return CONTAINMENT;
        }
        return INTERSECTION;
    }

    /**
     * Picks the strategy from how the three circles meet. For two containments and a separation,
     * the circle in both containments goes first and the two separated ones follow.
     */
    private static TriPointsStrategy strategy(LocationPoint[] p) {
        int ab = relation(p[0], p[1]);
        int ac = relation(p[0], p[2]);
        int bc = relation(p[1], p[2]);
        if (ab == INTERSECTION && ac == INTERSECTION && bc == INTERSECTION) {
            return new IntersectionIntersectionIntersection(p[0], p[1], p[2]);
        }
        // Here p[0] is in both containments and p[1] and p[2] are apart. The next two cases
        // reorder the points so the shared circle always comes first.
        if (ab == CONTAINMENT && ac == CONTAINMENT && bc == SEPARATION) {
            return new ContainmentContainmentSeparation(p[0], p[1], p[2]);
        }
        if (ab == CONTAINMENT && bc == CONTAINMENT && ac == SEPARATION) {
            return new ContainmentContainmentSeparation(p[1], p[0], p[2]);
        }
        if (ac == CONTAINMENT && bc == CONTAINMENT && ab == SEPARATION) {
            return new ContainmentContainmentSeparation(p[2], p[0], p[1]);
        }
        // Every other mix, such as two intersections and one separation, falls to this strategy.
        return new SeparationSeparationSeparation(p[0], p[1], p[2]);
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getPositionFloor() {
        return positionFloor;
    }
}
