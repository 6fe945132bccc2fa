package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MapModel implements Parcelable {

    private long id;
    private String mapKey;
    private long poi;
    private String display;
    private String phone;
    private String address;
    private String name;
    private Region region;

    private String logo;
    private boolean multiBuilding;
    private String opening_time;
    private long zip_code;

    private int parking_space;

    private CategoryModel category;
    private CoordinateModel coordinate;
    private PlanarGraphModel planarGraphModel;
    private List<BuildingModel> buildingList;
    private List<PoiModel> poiList;

    public MapModel(){
        init();
    }

    /**
     * Holds the defaults for the public constructor only. The Parcel constructor never calls this
     * and takes every value, nulls included, straight from the Parcel.
     */
    private void init(){
        this.id = -1;
        this.mapKey = "";
        this.poi = -1;
        this.display = "";
        this.phone = "";
        this.address = "";
        this.name = "";
        // region has no setter, so after construction only the Parcel constructor replaces it. The
        // region accessors below dereference it without a null check.
        this.region = new Region();

        this.logo = "";
        this.multiBuilding = false;
        this.category = new CategoryModel();
        this.coordinate = new CoordinateModel();
        this.opening_time = "";
        this.zip_code = -1;

        this.planarGraphModel = new PlanarGraphModel();
        this.parking_space = 0;
        this.buildingList = new ArrayList<>();
        this.poiList = new ArrayList<>();
    }

    public long getPoi() {
        return poi;
    }

    public void setPoi(long poi) {
        this.poi = poi;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The region accessors edit the nested object in place. getRegionCode returns -1 and the two
     * string getters return "" until values are set.
     */
    public String getRegionCountry() {
        return region.country;
    }

    public void setRegionCountry(String country) {
        region.country = country;
    }

    public long getRegionCode() {
        return region.code;
    }

    public void setRegionCode(long code) {
        region.code = code;
    }

    public String getRegionName() {
        return region.name;
    }

    public void setRegionName(String name) {
        region.name = name;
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

    public boolean isMultiBuilding() {
        return multiBuilding;
    }

    public void setMultiBuilding(boolean multiBuilding) {
        this.multiBuilding = multiBuilding;
    }

    public CoordinateModel getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(CoordinateModel coordinate) {
        this.coordinate = coordinate;
    }

    public String getOpeningTime() {
        return opening_time;
    }

    public void setOpeningTime(String opening_time) {
        this.opening_time = opening_time;
    }

    public long getZipCode() {
        return zip_code;
    }

    public void setZipCode(long zip_code) {
        this.zip_code = zip_code;
    }

    public PlanarGraphModel getPlanarGraphModel() {
        return planarGraphModel;
    }

    public void setPlanarGraphModel(PlanarGraphModel planarGraphModel) {
        this.planarGraphModel = planarGraphModel;
    }

    public int getParkingSpace() {
        return parking_space;
    }

    public void setParkingSpace(int parking_space) {
        this.parking_space = parking_space;
    }

    /**
     * Returns the field itself, not a copy, so a caller's edits change this model and what
     * writeToParcel later sends.
     */
    public List<BuildingModel> getBuildingList() {
        return buildingList;
    }

    /**
     * Picks the first building whose isDefault() is true, otherwise the first building, and
     * returns null for a null or empty list. Example: for [A false, B true, C true] it returns B.
     * For [A false, C false] it returns A.
     */
    public BuildingModel getDefaultBuildingModel(){
        if (buildingList == null || buildingList.size() == 0)return null;
        for (BuildingModel buildingModel : buildingList){
            if (buildingModel.isDefault())return buildingModel;
        }
        return buildingList.get(0);
    }

    /**
     * Accepts null; getDefaultBuildingModel guards against it. writeTypedList writes a null list
     * as a marker that createTypedArrayList reads back as null.
     */
    public void setBuildingList(List<BuildingModel> buildingList) {
        this.buildingList = buildingList;
    }

    public List<PoiModel> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PoiModel> poiList) {
        this.poiList = poiList;
    }

    // Region
    private static class Region implements Parcelable{
        public String country;
        public long code;
        public String name;

        public Region(){
            this.country = "";
            this.code = -1;
            this.name = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.country);
            dest.writeLong(this.code);
            dest.writeString(this.name);
        }

        /**
         * Reads country, code and name in exactly the order writeToParcel writes them.
         */
        protected Region(Parcel in) {
            this.country = in.readString();
            this.code = in.readLong();
            this.name = in.readString();
        }

        /**
         * readParcelable finds this field by reflection on the written class name, so it must stay
         * public, static and named CREATOR.
         */
        public static final Creator<Region> CREATOR = new Creator<Region>() {
            @Override
            public Region createFromParcel(Parcel source) {
                return new Region(source);
            }

            @Override
            public Region[] newArray(int size) {
                return new Region[size];
            }
        };
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Each one must be matched by a read of the
        // same type at the same position in MapModel(Parcel), or every later field is misread.
        dest.writeLong(this.id);
        dest.writeString(this.mapKey);
        dest.writeLong(this.poi);
        dest.writeString(this.display);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.name);
        // writeParcelable also records the class name, which is why the reader passes a class
        // loader that can see Region.
        dest.writeParcelable(this.region, flags);

        dest.writeString(this.logo);
        // A boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.multiBuilding ? (byte) 1 : (byte) 0);
        dest.writeString(this.opening_time);
        dest.writeLong(this.zip_code);

        dest.writeInt(this.parking_space);
        dest.writeParcelable(this.category, flags);

        dest.writeParcelable(this.coordinate, flags);
        dest.writeParcelable(this.planarGraphModel, flags);
        // Each list element is written with its own writeToParcel. The reader rebuilds the lists
        // through BuildingModel.CREATOR and PoiModel.CREATOR.
        dest.writeTypedList(this.buildingList);
        dest.writeTypedList(this.poiList);
    }

    /**
     * Skips init, so a string written as null reads back as null, not as the empty default.
     */
    protected MapModel(Parcel in) {
        this.id = in.readLong();
        this.mapKey = in.readString();
        this.poi = in.readLong();
        this.display = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.name = in.readString();
        this.region = in.readParcelable(Region.class.getClassLoader());

        this.logo = in.readString();
        this.multiBuilding = in.readByte() != 0;
        this.opening_time = in.readString();
        this.zip_code = in.readLong();

        this.parking_space = in.readInt();
        this.category =in.readParcelable(CategoryModel.class.getClassLoader());

        this.coordinate = in.readParcelable(CoordinateModel.class.getClassLoader());
        this.planarGraphModel = in.readParcelable(PlanarGraphModel.class.getClassLoader());
        this.buildingList = in.createTypedArrayList(BuildingModel.CREATOR);
        this.poiList = in.createTypedArrayList(PoiModel.CREATOR);
    }

    /**
     * Used by Parcel.readParcelable and by createTypedArrayList callers to rebuild MapModel
     * instances and arrays.
     */
    public static final Creator<MapModel> CREATOR = new Creator<MapModel>() {
        @Override
        public MapModel createFromParcel(Parcel source) {
            return new MapModel(source);
        }

        @Override
        public MapModel[] newArray(int size) {
            return new MapModel[size];
        }
    };
}
