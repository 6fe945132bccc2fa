/*
 * Parcels the id as a long and then the file path as a string, and reads them back in the same
 * order.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reference to a floor plan saved on disk: the plan's id and the path of its JSON file.
 * A new instance has id -1 and an empty path.
 */
public class PlanarGraphModel implements Parcelable {

    private long id;
    private String filePath;

    public PlanarGraphModel() {
        this.id = -1;
        this.filePath = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null filePath set through the setter is written as null and read back as null, not as
        // the empty default.
        dest.writeLong(this.id);
        dest.writeString(this.filePath);
    }

    /**
     * The field order here must match writeToParcel exactly.
     */
    protected PlanarGraphModel(Parcel in) {
        this.id = in.readLong();
        this.filePath = in.readString();
    }

    /**
     * CREATOR is the static field Android uses to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<PlanarGraphModel> CREATOR = new Creator<PlanarGraphModel>() {
        @Override
        public PlanarGraphModel createFromParcel(Parcel source) {
            return new PlanarGraphModel(source);
        }

        @Override
        public PlanarGraphModel[] newArray(int size) {
            return new PlanarGraphModel[size];
        }
    };
}
