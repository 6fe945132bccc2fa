/*
 * Describes one floor of a building: ids and parent id, descriptive strings, flags, altitude, map
 * id, a coordinate, a planar graph and its POIs. Altitude drives floor numbering: getCustomId
 * turns any altitude into a custom floor number in steps of 5, and isTargetFloor accepts only the
 * one altitude that represents a given number. BuildingModel uses both for its two floor lookups.
 * Everything else is plain state, parcelled field by field in a fixed order.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FloorModel implements Parcelable{

    private long id;

    private long parent;

    private String address;

    private String type;

    private String detailType;

    private boolean mDefault;

    private double altitude;

    private String name;

    private String display;

    private boolean common_area;

    private PlanarGraphModel planarGraphModel;

    private long mapId;

    private CoordinateModel coordinateModel;

    private List<PoiModel> poiList;

    /**
     * Defaults are -1 ids, empty strings, false flags, zero altitude and fresh coordinate, planar
     * graph and POI list objects, so getters return no null until a setter stores one.
     */
    public FloorModel() {
        this.id = -1;
        this.parent = -1;
        this.address = "";
        this.type = "";
        this.detailType = "";
        this.mDefault = false;
        this.altitude = 0;
        this.name = "";
        this.display = "";
        this.common_area = false;
        this.mapId = -1;
        this.coordinateModel = new CoordinateModel();
        this.planarGraphModel = new PlanarGraphModel();
        this.poiList = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public boolean isDefault() {
        return mDefault;
    }

    public void setDefault(boolean mDefault) {
        this.mDefault = mDefault;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean isCommonArea() {
        return common_area;
    }

    public void setCommonArea(boolean common_area) {
        this.common_area = common_area;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public CoordinateModel getCoordinateModel() {
        return coordinateModel;
    }

    public void setCoordinateModel(CoordinateModel coordinateModel) {
        this.coordinateModel = coordinateModel;
    }

    public PlanarGraphModel getPlanarGraphModel() {
        return planarGraphModel;
    }

    public void setPlanarGraphModel(PlanarGraphModel planarGraphModel) {
        this.planarGraphModel = planarGraphModel;
    }

    public List<PoiModel> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiModel> poiList) {
        this.poiList = poiList;
    }

    /**
     * Bins altitude into custom floor numbers in steps of 5. Positive altitudes give
     * floor(altitude/5)+1, and all others give ceil(altitude/5). So 3 gives 1, 10 gives 3, 0 gives
     * 0, -3 gives 0 and -7 gives -1.
     */
    public int getCustomId(){
        return altitude > 0? (int)Math.floor(altitude / 5d) + 1:(int) Math.ceil(altitude / 5d);
    }

    /**
     * Tests for the exact altitude that stands for customId rather than a range: 1 needs altitude
     * 1, other positive n need (n-1)*5, and zero or negative n need n*5. So 3 needs 10 and -2
     * needs -10; altitude 10.5 matches no id, even though getCustomId gives it 3.
     */
    public boolean isTargetFloor(int customId) {
        if (customId > 0) {
            if (customId == 1) {
                return altitude == 1;
            }
            return (customId - 1) * 5d == altitude;
        }
        return altitude == customId * 5;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here, with the planar graph before mapId and the coordinate after it,
        // must be read back the same way by the Parcel constructor; boolean flags are written as
        // single bytes.
        dest.writeLong(this.id);
        dest.writeLong(this.parent);
        dest.writeString(this.address);
        dest.writeString(this.type);
        dest.writeString(this.detailType);
        dest.writeByte(this.mDefault ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.altitude);
        dest.writeString(this.name);
        dest.writeString(this.display);
        dest.writeByte(this.common_area ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.planarGraphModel, flags);
        dest.writeLong(this.mapId);
        dest.writeParcelable(this.coordinateModel, flags);
        dest.writeTypedList(this.poiList);
    }

    protected FloorModel(Parcel in) {
        this.id = in.readLong();
        this.parent = in.readLong();
        this.address = in.readString();
        this.type = in.readString();
        this.detailType = in.readString();
        this.mDefault = in.readByte() != 0;
        this.altitude = in.readDouble();
        this.name = in.readString();
        this.display = in.readString();
        this.common_area = in.readByte() != 0;
        this.planarGraphModel = in.readParcelable(PlanarGraphModel.class.getClassLoader());
        this.mapId = in.readLong();
        this.coordinateModel = in.readParcelable(CoordinateModel.class.getClassLoader());
        // createTypedArrayList rebuilds each POI through PoiModel.CREATOR; a list written as null
        // comes back null.
        this.poiList = in.createTypedArrayList(PoiModel.CREATOR);
    }

    public static final Parcelable.Creator<FloorModel> CREATOR = new Parcelable.Creator<FloorModel>() {
        @Override
        public FloorModel createFromParcel(Parcel source) {
            return new FloorModel(source);
        }

        @Override
        public FloorModel[] newArray(int size) {
            return new FloorModel[size];
        }
    };
}
