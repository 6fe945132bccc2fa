/*
 * Describes a building: identity and map id, address and region, descriptive strings and flags, a
 * category and the list of its floors. Region is a private nested Parcelable that callers reach
 * only through flattened country, code and name accessors. The floor lookups pick a floor by its
 * default flag or by custom floor number, and they rely on FloorModel's altitude rules for the
 * match. The model is written to a Parcel with its nested region, category and floors inside it.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BuildingModel implements Parcelable{

    private long id;

    private String address;

    /**
     * Kept private and reached only through the getRegion and setRegion accessors; its default
     * constructor gives empty strings and code -1.
     */
    private static class Region implements Parcelable{

        public String country;

        public long code;

        public String name;

        public Region() {
            country = "";
            code = -1;
            name = "";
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

        protected Region(Parcel in) {
            this.country = in.readString();
            this.code = in.readLong();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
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

    /**
     * 所在地区
     */
    private Region region;

    private long zip;

    private String type;

    private String detailType;

    private boolean mDefault;

    private double altitude;

    private CategoryModel category;

    private String name;

    private String display;

    private String logo;

    private boolean common_area;

    private String phone;

    private boolean parking;

    private String opening_time;

    private long mapId;

    private List<FloorModel> floorList;

    /**
     * Defaults are -1 for id, zip and map id, empty strings, false flags and zero altitude, so a
     * freshly built model holds no null fields until a setter stores one.
     */
    public BuildingModel() {
        this.id = -1;
        this.address = "";
        this.region = new Region();
        this.zip = -1;
        this.type = "";
        this.detailType = "";
        this.mDefault = false;
        this.altitude = 0;
        this.category = new CategoryModel();
        this.name = "";
        this.display = "";
        this.logo = "";
        this.common_area = false;
        this.phone = "";
        this.parking = false;
        this.opening_time = "";
        this.mapId = -1;
        this.floorList = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public long getZip() {
        return zip;
    }

    public void setZip(long zip) {
        this.zip = zip;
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

    public CategoryModel getCategory() {
        return category;
    }

    public void setCategory(CategoryModel category) {
        this.category = category;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isCommonArea() {
        return common_area;
    }

    public void setCommonArea(boolean commonArea) {
        this.common_area = commonArea;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }

    public String getOpeningTime() {
        return opening_time;
    }

    public void setOpeningTime(String openingTime) {
        this.opening_time = openingTime;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public List<FloorModel> getFloorList() {
        return floorList;
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the first floor flagged default
     * in list order, and falls back to the first floor when none is flagged. For example, floors
     * [A, B(default), C(default)] give B, and [A, B] give A.
     */
    public FloorModel getDefaultFloorModel() {
        if (floorList == null || floorList.size() == 0) {
            return null;
        }
        for (FloorModel floorModel :
                floorList) {
            if (floorModel.isDefault()) {
                return floorModel;
            }
        }
        return floorList.get(0);
    }

    /**
     * Matches through FloorModel.isTargetFloor, which needs the floor's altitude to equal exactly
     * the value that stands for customId. Returns the first match in list order, or null if there
     * is no match or the list is null or empty; null entries are skipped.
     */
    public FloorModel getFloorModelByCustomId(int customId) {
        if (floorList == null || floorList.isEmpty()) {
            return null;
        }

        for (FloorModel floorModel : floorList) {
            if (floorModel != null && floorModel.isTargetFloor(customId)) {
                return floorModel;
            }
        }
        return null;
    }

    /**
     * Unlike getFloorModelByCustomId, this compares FloorModel.getCustomId, which bins altitude,
     * with each given id. Altitude 7 gives custom id 2, so that floor is found here for 2, while
     * the single lookup for 2 needs altitude exactly 5. Returns null for a null or empty floor
     * list, otherwise a new list that may be empty.
     */
    public List<FloorModel> getFloorModelsByCustomId(int... customId) {
        if (floorList == null || floorList.isEmpty()) {
            return null;
        }
        List<FloorModel> floorModels = new ArrayList<>();
        for (FloorModel floorModel : floorList) {
            if (floorModel != null && checkIdInGroup(floorModel.getCustomId(), customId)) {
                floorModels.add(floorModel);
            }
        }
        return floorModels;
    }

    /**
     * A linear scan; an empty group returns false, so calling getFloorModelsByCustomId with no ids
     * yields an empty list.
     */
    private boolean checkIdInGroup(int id, int ... group) {
        for (int temp :
                group) {
            if (temp == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getFloorList and
     * in parcelling.
     */
    public void setFloorList(List<FloorModel> floorList) {
        this.floorList = floorList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here differs from declaration order (category is written after mapId,
        // just before the floors) and must match the Parcel constructor exactly; booleans are
        // written as one byte, 1 or 0.
        dest.writeLong(this.id);
        dest.writeString(this.address);
        dest.writeParcelable(this.region, flags);
        dest.writeLong(this.zip);
        dest.writeString(this.type);
        dest.writeString(this.detailType);
        dest.writeByte(this.mDefault ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.altitude);
        dest.writeString(this.name);
        dest.writeString(this.display);
        dest.writeString(this.logo);
        dest.writeByte(this.common_area ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeByte(this.parking ? (byte) 1 : (byte) 0);
        dest.writeString(this.opening_time);
        dest.writeLong(this.mapId);
        dest.writeParcelable(this.category, flags);
        // writeTypedList writes each FloorModel through its own writeToParcel; a null list is
        // written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.floorList);
    }

    protected BuildingModel(Parcel in) {
        this.id = in.readLong();
        this.address = in.readString();
        this.region = in.readParcelable(Region.class.getClassLoader());
        this.zip = in.readLong();
        this.type = in.readString();
        this.detailType = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written above.
        this.mDefault = in.readByte() != 0;
        this.altitude = in.readDouble();
        this.name = in.readString();
        this.display = in.readString();
        this.logo = in.readString();
        this.common_area = in.readByte() != 0;
        this.phone = in.readString();
        this.parking = in.readByte() != 0;
        this.opening_time = in.readString();
        this.mapId = in.readLong();
        this.category = in.readParcelable(CategoryModel.class.getClassLoader());
        this.floorList = in.createTypedArrayList(FloorModel.CREATOR);
    }

    public static final Parcelable.Creator<BuildingModel> CREATOR = new Parcelable.Creator<BuildingModel>() {
        @Override
        public BuildingModel createFromParcel(Parcel source) {
            return new BuildingModel(source);
        }

        @Override
        public BuildingModel[] newArray(int size) {
            return new BuildingModel[size];
        }
    };
}
