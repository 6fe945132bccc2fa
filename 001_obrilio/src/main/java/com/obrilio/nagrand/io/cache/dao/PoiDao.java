/*
 * Storage interface for PoiModel rows, with lookups by id, id list, keyword, map, building, floor
 * or planar graph. The selection and selectionArgs pair has the shape of an Android SQLite
 * selection, and queryBaseOnKeyWord combines a keyword with such a selection.
 */
package com.obrilio.nagrand.io.cache.dao;

import com.obrilio.nagrand.model.PoiModel;

import java.util.List;

/**
 * Rows of the pois table. A floor's POIs are those whose planarGraphId is the floor's id.
 */
public interface PoiDao {

	public boolean insert(PoiModel poiModel);
	public boolean insert(List<PoiModel> poiModels);
	public List<PoiModel> getAll();
	public List<PoiModel> getAllPoiByMap(long mapId);
	public List<PoiModel> getAllPoiByBuilding(long buildingId);
	public List<PoiModel> getAllPoiByFloor(long floorId);
	public List<PoiModel> getAllPoiByPlanarGraph(long planarGraphId);
	public PoiModel query(long id);
	public List<PoiModel> query(List<Long> poiIdList);
	public List<PoiModel> query(String keyWord);
	public List<PoiModel> query(String selection, String[] selectionArgs);
	public List<PoiModel> queryBaseOnKeyWord(String keyWord, String selection, String[] selectionArgs);
}
