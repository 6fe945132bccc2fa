/*
 * Access to cached floors: single or bulk insert reporting success, all rows, the rows for a given
 * parent value, or one row by id.
 */
package com.obrilio.nagrand.io.cache.dao;

import com.obrilio.nagrand.model.FloorModel;

import java.util.List;

public interface FloorDao {
	
	public boolean insert(FloorModel floorModel);
	public boolean insert(List<FloorModel> floorModelList);
	public List<FloorModel> getAll();
	public List<FloorModel> getAllFloorByBuilding(long parent);
	public FloorModel query(long id);
}
