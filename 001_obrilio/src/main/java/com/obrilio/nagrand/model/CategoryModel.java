/*
 * Carries the id and the four names across Parcel boundaries, writing and reading them in the same
 * order: id, then name1 to name4. Equality and hashCode use only the id, so two categories with
 * different names but the same id count as one in sets and maps.
 */
package com.obrilio.nagrand.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable category: an id and four names from the broadest (name1) to the finest (name4). A new
 * instance has id -1 and empty names. Two categories are equal when their ids are.
 */
public class CategoryModel implements Parcelable {

    private long id;
    private String name1, name2, name3, name4;

    public CategoryModel() {
        // -1 marks a category without an id, so two new instances compare equal.
        this.id = -1;
        this.name1 = "";
        this.name2 = "";
        this.name3 = "";
        this.name4 = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getName4() {
        return name4;
    }

    public void setName4(String name4) {
        this.name4 = name4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryModel)) return false;
        return id == ((CategoryModel) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, the same way Long.hashCode does; for example, id -1
        // gives 0xFFFFFFFF00000000, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Parcel.writeString accepts null, so a null name stored through a setter survives the
        // round trip.
        dest.writeString(this.name1);
        dest.writeString(this.name2);
        dest.writeString(this.name3);
        dest.writeString(this.name4);
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; changing one method
     * without the other shifts every value.
     */
    protected CategoryModel(Parcel in) {
        this.id = in.readLong();
        this.name1 = in.readString();
        this.name2 = in.readString();
        this.name3 = in.readString();
        this.name4 = in.readString();
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel source) {
            return new CategoryModel(source);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
