/*
 * Turns collections of Value, Beacon and LocationBeacon objects into arrays of the long handles
 * their getCPtr methods return; a map becomes two parallel arrays held in MapMapping.
 */
package com.obrilio.rtls.beacon.utils;

import com.obrilio.rtls.beacon.Beacon;
import com.obrilio.rtls.beacon.LocationBeacon;
import com.obrilio.rtls.beacon.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeCast {

    /**
     * Pairs key[i] with value[i]; the setters replace either array alone, so callers must keep the
     * lengths equal.
     */
    public static class MapMapping {
        private String[] key;
        private long[] value;

        public MapMapping(String[] key, long[] value) {
            this.key = key;
            this.value = value;
        }

        public String[] getKey() {
            return key;
        }

        public void setKey(String[] key) {
            this.key = key;
        }

        public long[] getValue() {
            return value;
        }

        public void setValue(long[] value) {
            this.value = value;
        }
    }

    /**
     * Fills both arrays at the same index in one pass, so order follows HashMap iteration and is
     * unsorted; an empty map gives two zero-length arrays.
     */
    public static MapMapping castMap(HashMap<String, Value> map) {
        String[] keys = new String[map.size()];
        long[] values = new long[map.size()];

        int index = 0;
        for (Map.Entry<String, Value> entry : map.entrySet()) {
            keys[index] = entry.getKey();
            values[index] = Value.getCPtr(entry.getValue());
            index++;
        }

        return new MapMapping(keys, values);
    }


    /**
     * Keeps list order, so element i becomes entry i of the result.
     */
    public static long[] castVectorByBeacon(List<Beacon> values) {
        long[] vs = new long[values.size()];

        int index = 0;
        for (Beacon value : values) {
            vs[index++] = Beacon.getCPtr(value);
        }

        return vs;
    }

    /**
     * Same as castVectorByBeacon, for LocationBeacon lists.
     */
    public static long[] castVectorByBeaconInfo(List<LocationBeacon> values) {
        long[] vs = new long[values.size()];

        int index = 0;
        for (LocationBeacon value : values) {
            vs[index++] = LocationBeacon.getCPtr(value);
        }

        return vs;
    }


}
