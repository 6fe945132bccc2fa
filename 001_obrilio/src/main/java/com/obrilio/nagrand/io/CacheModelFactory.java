/*
 * Creates poi, floor and building models for caching. It instantiates the subclasses a DataAdapter
 * declares through their no-argument constructors, or the base model classes when there is no
 * adapter. The adapter is checked once in the constructor, so a faulty one fails there instead of
 * on each create call.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.PoiModel;

/**
 *
 * 缓存的模型工厂
 *
 */
public final class CacheModelFactory {

    /**
     * May be null, in which case every create method returns a base model.
     */
    private DataAdapter dataAdapter;

    public CacheModelFactory(DataAdapter adapter) {
        checkDataAdapter(adapter);
        this.dataAdapter = adapter;
    }

    /**
     * A null adapter is accepted without checks. Otherwise each declared class must be non-null
     * and instantiable: one trial instance of each is built and discarded, and any reflective
     * failure is rethrown inside a RuntimeException.
     */
    private void checkDataAdapter(DataAdapter dataAdapter) {
        if (dataAdapter == null) return;
        if (dataAdapter.getBuildingType() == null) {
            throw new NullPointerException("getBuildingType can not return null !!!");
        }
        if (dataAdapter.getFloorType() == null) {
            throw new NullPointerException("getFloorType can not return null !!!");
        }
        if (dataAdapter.getPoiType() == null) {
            throw new NullPointerException("getPoiType can not return null !!!");
        }
        try {
            dataAdapter.getBuildingType().newInstance();
            dataAdapter.getFloorType().newInstance();
            dataAdapter.getPoiType().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to a plain PoiModel after printing the stack trace, so null is never returned;
     * the floor and building methods below follow the same pattern.
     */
    public PoiModel createPoiModel() {
        if (dataAdapter == null) {
            return new PoiModel();
        }
        try {
            Class<? extends PoiModel> type = dataAdapter.getPoiType();
            return type.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PoiModel();
    }

    public FloorModel createFloorModel() {
        if (dataAdapter == null) {
            return new FloorModel();
        }
        try {
            Class<? extends FloorModel> type = dataAdapter.getFloorType();
            return type.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new FloorModel();
    }

    public BuildingModel createBuildingModel() {
        if (dataAdapter == null) {
            return new BuildingModel();
        }
        try {
            Class<? extends BuildingModel> type = dataAdapter.getBuildingType();
            return type.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BuildingModel();
    }
}
