/*
 * Carries the two ends of a navigation request: start and end coordinates with their floor ids and
 * custom floor numbers, the building id and the id of the end POI. Instances are made only through
 * the nested Builder, which creates one object up front, sets its fields in place through chained
 * calls and returns that object from create(). The object can also be written to a Parcel as a
 * Parcelable: writeToParcel writes it, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.obrilio.nagrand.mj.navigate;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrilio.nagrand.model.CoordinateModel;

/**
 * 路径导航的点
 */
public class MJNavigatePoint implements Parcelable{
    private CoordinateModel start;
    private CoordinateModel end;
    private long buildingId;
    private long startFloorId;
    private int startCustomId;
    private long endFloorId;
    private int endCustomId;
    private long endPoiId;

    /**
     * Private so that instances come only from the Builder or from the Parcel constructor through
     * CREATOR.
     */
    private MJNavigatePoint(){

    }

    public CoordinateModel getStartPoint() {
        return start;
    }

    public CoordinateModel getEndPoint() {
        return end;
    }

    public long getStartFloorId(){
        return startFloorId;
    }

    public int getStartCustomId() {
        return startCustomId;
    }

    public long getEndFloorId() {
        return endFloorId;
    }

    public int getEndCustomId() {
        return endCustomId;
    }

    public long getEndPoiId() {
        return endPoiId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public static class Builder{

        private MJNavigatePoint navigationPoint;

        public Builder() {
            navigationPoint = new MJNavigatePoint();
        }

        /**
         * Returns the instance made in the Builder constructor rather than a copy, so every call
         * yields the same object and any setter called afterwards still changes it; fields never
         * set keep Java defaults, zero ids and null coordinates.
         */
        public MJNavigatePoint create(){
            return navigationPoint;
        }

        public Builder start(CoordinateModel start){
            navigationPoint.start = start;
            return this;
        }

        public Builder startFloorId(long floorId){
            navigationPoint.startFloorId = floorId;
            return this;
        }

        public Builder startCustomId(int customId){
            navigationPoint.startCustomId = customId;
            return this;
        }

        public Builder end(CoordinateModel end){
            navigationPoint.end = end;
            return this;
        }

        public Builder endFloorId(long floorId){
            navigationPoint.endFloorId = floorId;
            return this;
        }

        public Builder endCustomId(int customId){
            navigationPoint.endCustomId = customId;
            return this;
        }

        public Builder endPoiId(long poiId){
            navigationPoint.endPoiId = poiId;
            return this;
        }

        public Builder buildingId(long buildingId){
            navigationPoint.buildingId = buildingId;
            return this;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in a fixed order (building, start floor, start custom id, start coordinate, then
        // the same for the end plus the POI id) that the Parcel constructor reads back one for
        // one; reordering either side shifts every later value.
        dest.writeLong(this.buildingId);
        dest.writeLong(this.startFloorId);
        dest.writeInt(this.startCustomId);
        dest.writeParcelable(this.start, flags);
        dest.writeLong(this.endFloorId);
        dest.writeInt(this.endCustomId);
        dest.writeLong(this.endPoiId);
        dest.writeParcelable(this.end, flags);
    }

    protected MJNavigatePoint(Parcel in) {
        this.buildingId = in.readLong();
        this.startFloorId = in.readLong();
        this.startCustomId = in.readInt();
        this.start = in.readParcelable(CoordinateModel.class.getClassLoader());
        this.endFloorId = in.readLong();
        this.endCustomId = in.readInt();
        this.endPoiId = in.readLong();
        this.end = in.readParcelable(CoordinateModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<MJNavigatePoint> CREATOR = new Parcelable.Creator<MJNavigatePoint>() {
        @Override
        public MJNavigatePoint createFromParcel(Parcel source) {
            return new MJNavigatePoint(source);
        }

        @Override
        public MJNavigatePoint[] newArray(int size) {
            return new MJNavigatePoint[size];
        }
    };
}
