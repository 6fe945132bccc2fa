/*
 * Immutable description of what to range, turned into AltBeacon's Region by toAltBeacon. Its
 * identifier is also the key BeaconManager uses to match ranging results.
 */
package com.obrilio.nagrand.position.ble;

import org.altbeacon.beacon.Identifier;

/**
 * 扫描范围：iBeacon 的 UUID、major、minor，null 表示任意。全零的 UUID 表示任意 beacon。
 * Handed on to AltBeacon as an org.altbeacon.beacon.Region.
 */
public class Region {

    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    /**
     * @param identifier    范围的名字
     * @param proximityUUID UUID，null 或全零表示任意 beacon
     * @param major         null 表示任意
     * @param minor         null 表示任意
     */
    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /**
     * True for a null UUID or one made only of zeros (or of '\0' characters, as the managers'
     * placeholder region is built), which matches any beacon.
     */
    boolean isAnyBeacon() {
        // Dashes are removed before the match, so only the digits count. Any nonzero digit makes
        // the UUID specific.
        return proximityUUID == null || proximityUUID.replace("-", "").matches("[0\\x00]*");
    }

    org.altbeacon.beacon.Region toAltBeacon() {
        // Any-beacon regions drop major and minor as well, so an any-beacon region with a major
        // set still ranges all beacons.
        if (isAnyBeacon()) {
            return new org.altbeacon.beacon.Region(identifier, null, null, null);
        }
        // Identifier.parse needs a well-formed UUID. A null major or minor becomes a null
        // identifier, which stands for any value.
        return new org.altbeacon.beacon.Region(identifier, Identifier.parse(proximityUUID),
                major == null ? null : Identifier.fromInt(major),
                minor == null ? null : Identifier.fromInt(minor));
    }
}
