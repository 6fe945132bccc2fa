/*
 * Storage interface for MapModel rows: insert reports success as a boolean, and query looks up one
 * map by id.
 */
package com.obrilio.nagrand.io.cache.dao;

import com.obrilio.nagrand.model.MapModel;

import java.util.List;

/**
 * Rows of the maps table, with the map's buildings (and their floors and POIs) and its own POIs.
 */
public interface MapDao {

	public boolean insert(MapModel mapModel);
	public List<MapModel> getAll();
	public MapModel query(long id);
	public String getMapKey();
}
