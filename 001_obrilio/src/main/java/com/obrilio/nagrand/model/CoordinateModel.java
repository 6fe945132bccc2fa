/*
 * Parcels x and then y as two doubles and reads them back in the same order.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point: Web Mercator metres, or longitude (x) and latitude (y) where a caller says so.
 * A new instance is (0, 0).
 */
public class CoordinateModel implements Parcelable {

    private double x;
    private double y;

    public CoordinateModel() {
        this(0, 0);
    }

    public CoordinateModel(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
    }

    /**
     * Reads the doubles in the order writeToParcel wrote them; reordering either method swaps x
     * and y on the receiving side.
     */
    protected CoordinateModel(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
    }

    /**
     * CREATOR is the static field that Android's Parcel looks up by name to rebuild instances;
     * newArray only allocates an array whose slots are null.
     */
    public static final Creator<CoordinateModel> CREATOR = new Creator<CoordinateModel>() {
        @Override
        public CoordinateModel createFromParcel(Parcel source) {
            return new CoordinateModel(source);
        }

        @Override
        public CoordinateModel[] newArray(int size) {
            return new CoordinateModel[size];
        }
    };
}
