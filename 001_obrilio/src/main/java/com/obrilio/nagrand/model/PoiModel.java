/*
 * Describes one point of interest (ids for itself, its parent, map, building and planar graph,
 * plus text fields, altitude, coordinate and category) and carries it across Android Parcels. The
 * no-arg constructor sets ids to -1, strings to empty and nested models to fresh instances. Most
 * is* predicates classify the POI only by its category id and return false when category is null;
 * isPublicFacilities compares detailType instead. getName and getLongitudeAndLatitude compute
 * their results from other fields rather than returning one stored value.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obrilio.nagrand.data.DataUtil;

public class PoiModel implements Parcelable {

    private long id, parent;
    private String address, type, detailType;
    private boolean mDefault;
    private double altitude;

    private String name, display;
    private boolean common_area;

    private long planarGraphId, mapId;
    private CoordinateModel coordinateModel;

    private String logo;
    private CategoryModel category;

    private long buildingId;

    public PoiModel(){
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

        this.planarGraphId = -1;
        this.mapId = -1;
        this.coordinateModel = new CoordinateModel();

        this.logo = "";
        this.category = new CategoryModel();

        this.buildingId = -1;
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

    public long getPlanarGraphId() {
        return planarGraphId;
    }

    public void setPlanarGraphId(long planarGraphId) {
        this.planarGraphId = planarGraphId;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public void setCategory(CategoryModel category) {
        this.category = category;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Returns display when it is non-empty. Otherwise it returns the category's getName4(), or ""
     * when category is null. The name field is not read here, so setName only changes what
     * writeToParcel sends. Example: with display "" and a category whose getName4() is X, the
     * result is X.
     */
    public String getName() {
        if (TextUtils.isEmpty(this.display)) return category == null ? "" : category.getName4();
        return display;
    }

    /**
     * 获取
     * @return 经度、纬度
     */
    public CoordinateModel getLongitudeAndLatitude(){
        // A null coordinateModel yields a default-constructed CoordinateModel, never null.
        // Otherwise x and y go through DataUtil.webMercator2lonLat, and the first two entries of
        // the returned array become the new model's components. The stored coordinate is left
        // unchanged.
        if (coordinateModel != null) {
            float[] vals = DataUtil.webMercator2lonLat(coordinateModel.getX(), coordinateModel.getY());
            return new CoordinateModel(vals[0], vals[1]);
        }
        return new CoordinateModel();
    }

    public boolean isEmptyShop(){
        if (category == null) return false;
        // True only for a category id of exactly 23006000.
        return category.getId() == 23006000;
    }

    public boolean isCommonShop(){
        if (category == null) return false;
        // Integer division keeps the leading digits. Id 13005000 gives 13 and returns true. Id
        // 130000000 gives 130 and id -1 gives 0, so both return false.
        return category.getId() / 1000000 == 13;
    }

    public boolean isParkingSpace(){
        if (category == null) return false;
        // The range is inclusive: 22001000 and 22010000 both pass, and 22010001 does not.
        return category.getId() >= 22001000 && category.getId() <= 22010000;
    }

    public boolean isPublicFacilities(){
        // Needs a non-null detailType, since equalsIgnoreCase is called on it. The constructor's
        // "" satisfies this, but a null set directly or read from a Parcel throws
        // NullPointerException.
        return this.getDetailType().equalsIgnoreCase("FACILITY");
    }

    public boolean isVerticalLadder(){
        if (category == null) return false;
        // Matches exactly two ids, 24091000 and 24092000.
        return (category.getId() == 24091000 || category.getId() == 24092000);
    }

    public boolean isEscalator(){
        if (category == null) return false;
        // The range is inclusive from 24093000 to 24096000, so an id such as 24094500 also
        // matches.
        return (category.getId() >= 24093000 && category.getId() <= 24096000);
    }

    public boolean isHollowArea(){
        if (category == null) return false;
        return category.getId() == 23062000;
    }

    public boolean isSelectable() {
        if (category == null) return false;
        // Returns false for a null category and for eight listed ids, among them -1 and the ids
        // that isEmptyShop and isHollowArea test. Every other id counts as selectable.
        long id = category.getId();
        return (id != 23999000 && id != 23999001 && id != 23999002
                && id != 23006000 && id != 23062000
                && id != 37000000 && id != -1 && id != 23000000);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as PoiModel(Parcel); changing one side alone misaligns every
        // later read.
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

        dest.writeLong(this.planarGraphId);
        dest.writeLong(this.mapId);
        dest.writeParcelable(this.coordinateModel, flags);

        dest.writeString(this.logo);
        dest.writeParcelable(this.category, flags);
        dest.writeLong(this.buildingId);
    }

    /**
     * Like MapModel(Parcel), takes null strings from the Parcel as they are, which matters for
     * isPublicFacilities.
     */
    protected PoiModel(Parcel in) {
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

        this.planarGraphId = in.readLong();
        this.mapId = in.readLong();
        this.coordinateModel = in.readParcelable(CoordinateModel.class.getClassLoader());

        this.logo = in.readString();
        this.category = in.readParcelable(CategoryModel.class.getClassLoader());
        this.buildingId = in.readLong();
    }

    public static final Creator<PoiModel> CREATOR = new Creator<PoiModel>() {
        @Override
        public PoiModel createFromParcel(Parcel source) {
            return new PoiModel(source);
        }

        @Override
        public PoiModel[] newArray(int size) {
            return new PoiModel[size];
        }
    };
}
