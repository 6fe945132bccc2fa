/*
 * Holds a computed route: its total length, the floor ids it passes through, and one
 * MJRoutePartInfo per floor with that floor's start and end points, POI ids, connected ids and
 * drawable feature collection. Code in the same package fills it through the protected and
 * package-private add and set methods, while callers read it per floor id through getPartInfo,
 * getFeatureCollection and the part map. A second map of lighter Part records is reachable only
 * within the package. clear() hands each part's feature collection to drop(), and the whole
 * structure, nested types included, can be written to a Parcel.
 */
package com.obrilio.nagrand.mj.navigate;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.model.CoordinateModel;

import java.util.ArrayList;
import java.util.List;

public class MJNavigateRouteInfo implements Parcelable {
    /** 路径总长度 */
    private double mTotalLength;

    /**
     * Floor ids in the order addFloorId was called; duplicates are kept.
     */
    private List<Integer> mFloorIds = new ArrayList<>();

    /**
     * Route parts keyed by floor id; putting a second part for the same floor replaces the first,
     * and SparseArray keeps its keys in ascending order.
     */
    private SparseArray<MJRoutePartInfo> mPartMap = new SparseArray<>();

    /**
     * Part records keyed by the int passed to addCustomPartMap, visible only within the package.
     */
    private SparseArray<Part> mCustomPartMap = new SparseArray<>();

    public double getTotalLength() {
        return mTotalLength;
    }

    protected void setTotalLength(double totalLength) {
        this.mTotalLength = totalLength;
    }

    public List<Integer> getFloorIds() {
        return mFloorIds;
    }

    protected void addFloorId(int floorId){
        this.mFloorIds.add(floorId);
    }

    public SparseArray<MJRoutePartInfo> getPartMap() {
        return mPartMap;
    }

    protected void addPartInfo(int floorId, MJRoutePartInfo partInfo){
        mPartMap.put(floorId, partInfo);
    }

    public FeatureCollection getFeatureCollection(int floorId){
        MJRoutePartInfo partInfo = mPartMap.get(floorId);
        return partInfo == null? null: partInfo.getFeatureCollection();
    }

    public MJRoutePartInfo getPartInfo(int floorId){
        return mPartMap.get(floorId);
    }

    public int getPartCount() {
        return mPartMap.size();
    }

    /**
     * The argument is used as a SparseArray key, not a position, so it must be a floor id given to
     * addPartInfo; for a key with no part, get returns null and the call throws
     * NullPointerException.
     */
    public List<Long> getConnectIdsInPart(int index) {
        return mPartMap.get(index).getConnectId();
    }

    public MJRoutePartInfo getFirstPart(){
        // valueAt(0) is the entry with the smallest key, so this is the part for the lowest floor
        // id rather than the first one added: parts added for floors 3 then 1 give floor 1's part.
        // Returns null when there are no parts.
        return mPartMap.size() == 0? null: mPartMap.valueAt(0);
    }

    SparseArray<Part> getCustomPartMap() {
        return mCustomPartMap;
    }

    void addCustomPartMap(int floorId, Part part) {
        mCustomPartMap.put(floorId, part);
    }

    /**
     * Releases each part's feature collection through drop() but leaves the maps, floor list and
     * total length in place, so later getFeatureCollection calls still return the dropped
     * collections; null entries are skipped.
     */
    void clear(){
        for (int i = 0; i < mPartMap.size(); i++) {
            MJRoutePartInfo partInfo = mPartMap.valueAt(i);
            if (partInfo != null) {
                partInfo.clear();
            }
        }
    }

    /**
     * A route segment on one floor: its floor id and real floor id, start and end POI ids and
     * points, the feature collection to draw, and the connected ids. Ids default to -1 and object
     * fields to null until they are set.
     */
    public static class MJRoutePartInfo implements Parcelable{

        private int mPartId;

        private int mFloorId;

        private long mFloorRealId = -1;

        private long mStartPoiId = -1;

        private long mEndPoiId = -1;

        private CoordinateModel mStartPoint = null;

        private CoordinateModel mEndPoint = null;

        private FeatureCollection mFeatureCollection = null;

        private List<Long> mConnectIds = new ArrayList<>();

        public MJRoutePartInfo() {
            super();
        }

        public int getPartId() {
            return mPartId;
        }

        protected void setPartId(int partId) {
            this.mPartId = partId;
        }

        public int getFloorId() {
            return mFloorId;
        }

        protected void setFloorId(int floorId) {
            this.mFloorId = floorId;
        }

        public long getFloorRealId() {
            return mFloorRealId;
        }

        protected void setFloorRealId(long floorRealId) {
            this.mFloorRealId = floorRealId;
        }

        public FeatureCollection getFeatureCollection() {
            return mFeatureCollection;
        }

        protected void setFeatureCollection(FeatureCollection featureCollection) {
            this.mFeatureCollection = featureCollection;
        }

        public CoordinateModel getStartPoint() {
            return mStartPoint;
        }

        protected void setStartPoint(CoordinateModel startPoint) {
            this.mStartPoint = startPoint;
        }

        public CoordinateModel getEndPoint() {
            return mEndPoint;
        }

        protected void setEndPoint(CoordinateModel endPoint) {
            this.mEndPoint = endPoint;
        }

        public long getStartPoiId() {
            return mStartPoiId;
        }

        protected void setStartPoiId(long startPoiId) {
            this.mStartPoiId = startPoiId;
        }

        public long getEndPoiId() {
            return mEndPoiId;
        }

        protected void setEndPoiId(long endPoiId) {
            this.mEndPoiId = endPoiId;
        }

        public List<Long> getConnectId() {
            return mConnectIds;
        }

        /**
         * Copies into the existing list instead of keeping the caller's list, so later changes to
         * the argument do not reach this part; passing the list returned by getConnectId empties
         * it, because clear runs before addAll.
         */
        protected void setConnectId(List<Long> connectIds) {
            this.mConnectIds.clear();
            this.mConnectIds.addAll(connectIds);
        }

        void clear() {
            if (mFeatureCollection !=null) {
                mFeatureCollection.drop();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mPartId);
            dest.writeInt(this.mFloorId);
            dest.writeLong(this.mFloorRealId);
            dest.writeLong(this.mStartPoiId);
            dest.writeLong(this.mEndPoiId);
            dest.writeParcelable(this.mStartPoint, flags);
            dest.writeParcelable(this.mEndPoint, flags);
            // A null collection is written as null.
            dest.writeParcelable(this.mFeatureCollection, flags);
            dest.writeList(this.mConnectIds);
        }

        protected MJRoutePartInfo(Parcel in) {
            this.mPartId = in.readInt();
            this.mFloorId = in.readInt();
            this.mFloorRealId = in.readLong();
            this.mStartPoiId = in.readLong();
            this.mEndPoiId = in.readLong();
            this.mStartPoint = in.readParcelable(CoordinateModel.class.getClassLoader());
            this.mEndPoint = in.readParcelable(CoordinateModel.class.getClassLoader());
            this.mFeatureCollection = in.readParcelable(FeatureCollection.class.getClassLoader());
            this.mConnectIds = new ArrayList<Long>();
            // Reads Long elements with Long's class loader into a fresh list; the read order must
            // match writeToParcel above.
            in.readList(this.mConnectIds, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<MJRoutePartInfo> CREATOR = new Parcelable.Creator<MJRoutePartInfo>() {
            @Override
            public MJRoutePartInfo createFromParcel(Parcel source) {
                return new MJRoutePartInfo(source);
            }

            @Override
            public MJRoutePartInfo[] newArray(int size) {
                return new MJRoutePartInfo[size];
            }
        };
    }

    /**
     * A compact per-floor record holding a part id, floor id, feature index and connected ids,
     * parcelled in that order.
     */
    static class Part implements Parcelable {

        int partId;

        long floorId;

        int featureIndex;

        List<Long> connectIds = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.partId);
            dest.writeLong(this.floorId);
            dest.writeInt(this.featureIndex);
            dest.writeList(this.connectIds);
        }

        public Part() {
        }

        protected Part(Parcel in) {
            this.partId = in.readInt();
            this.floorId = in.readLong();
            this.featureIndex = in.readInt();
            this.connectIds = new ArrayList<Long>();
            in.readList(this.connectIds, Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<Part> CREATOR = new Parcelable.Creator<Part>() {
            @Override
            public Part createFromParcel(Parcel source) {
                return new Part(source);
            }

            @Override
            public Part[] newArray(int size) {
                return new Part[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mTotalLength);
        dest.writeList(this.mFloorIds);
        // The raw casts let the typed arrays pass to writeSparseArray, which takes
        // SparseArray<Object>; values are written as Parcelables and rebuilt in the Parcel
        // constructor with each value class's loader.
        dest.writeSparseArray((SparseArray) this.mPartMap);
        dest.writeSparseArray((SparseArray) this.mCustomPartMap);
    }

    public MJNavigateRouteInfo() {
    }

    protected MJNavigateRouteInfo(Parcel in) {
        this.mTotalLength = in.readDouble();
        this.mFloorIds = new ArrayList<Integer>();
        in.readList(this.mFloorIds, Integer.class.getClassLoader());
        this.mPartMap = in.readSparseArray(MJRoutePartInfo.class.getClassLoader());
        // The read order mirrors writeToParcel: length, floor ids, part map, then custom part map.
        this.mCustomPartMap = in.readSparseArray(Part.class.getClassLoader());
    }

    public static final Parcelable.Creator<MJNavigateRouteInfo> CREATOR = new Parcelable.Creator<MJNavigateRouteInfo>() {
        @Override
        public MJNavigateRouteInfo createFromParcel(Parcel source) {
            return new MJNavigateRouteInfo(source);
        }

        @Override
        public MJNavigateRouteInfo[] newArray(int size) {
            return new MJNavigateRouteInfo[size];
        }
    };
}
