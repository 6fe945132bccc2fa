/*
 * Holds one connection point of a planned route; NavigateManager.getConnectInfo returns these in
 * an array. Each holds POI and floor ids, a position, a category, an altitude, a floor name and
 * display names. The four constructors fill different subsets and leave the rest at Java defaults.
 * equals and hashCode use only mPoiId, mFloorId and coordinate, so entries that differ only in
 * index, name or category compare equal.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

import java.io.Serializable;

public class ConnectedInfo implements Serializable {
	//对应navi::ConnectedInfo的index
	public int mIndex;
	//C中ConnectedInfo定义
	public long mPoiId;
	public long mFloorId;
    public Coordinate coordinate;
    public long categoryId;
    public float altitude;
    public String floorName;
    //POI类型名称
    public String mCategoryName;
    //POI名称
    public String mName;

    /**
     * mIndex, categoryId and altitude stay 0, and all three name fields stay null.
     */
    public ConnectedInfo(long poiId, long floorId, Coordinate coordinate) {
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        this.coordinate = coordinate;
    }
    
    /**
     * Same as above, but builds a new Coordinate from x, y, z.
     */
    public ConnectedInfo(long poiId, long floorId, double x, double y, double z) {
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        coordinate = new Coordinate(x, y, z);
    }

    public ConnectedInfo(int index, long poiId, long floorId, Coordinate coordinate, long categoryId, float altitude, String floorName) {
    	this.mIndex = index;
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        this.coordinate = coordinate;
        this.categoryId = categoryId;
        this.altitude = altitude;
        this.floorName = floorName;
    }
    
    /**
     * Flat form with the coordinate last as x, y, z. It is the only constructor that sets
     * mCategoryName and mName.
     */
    public ConnectedInfo(int index, long poiId, long floorId, long categoryId, float altitude, String floorName,
            String categoryName, String name, double x, double y, double z) {
        this.mIndex = index;
        this.mPoiId = poiId;
        this.mFloorId = floorId;
        coordinate = new Coordinate(x, y, z);
        this.categoryId = categoryId;
        this.altitude = altitude;
        this.floorName = floorName;
        this.mCategoryName = categoryName;
        this.mName = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public long getPoiId() {
        return mPoiId;
    }

    public void setPoiId(long poiId) {
        this.mPoiId = poiId;
    }

    public long getFloorId() {
        return mFloorId;
    }

    public void setFloorId(long floorId) {
        this.mFloorId = floorId;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectedInfo)) return false;

        ConnectedInfo that = (ConnectedInfo) o;

        if (mPoiId != that.mPoiId) return false;
        if (mFloorId != that.mFloorId) return false;
        // Null-safe: two null coordinates match; otherwise Coordinate.equals decides.
        return !(coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null);

    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id by XOR of its two halves, as Long.hashCode does. For example,
        // mPoiId 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (mPoiId ^ (mPoiId >>> 32));
        result = 31 * result + (int) (mFloorId ^ (mFloorId >>> 32));
        // A null coordinate adds 0, which agrees with equals treating two null coordinates as
        // equal.
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        return result;
    }
}
