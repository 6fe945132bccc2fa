/*
 * Subclass of the map's Location, not this package's; it adds only a no-argument constructor.
 */
package com.obrilio.nagrand.position.ble.utils;

import com.obrilio.nagrand.position.Location;

/**
 * 蓝牙定位的位置，BeaconPositioningManager 每次定位重设其点与属性
 */
public class BleLocation extends Location {

    public BleLocation() {
        super();
    }
}
