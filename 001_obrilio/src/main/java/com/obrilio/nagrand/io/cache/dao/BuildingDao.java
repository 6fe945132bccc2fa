/*
 * Access to cached buildings: single or bulk insert reporting success, all rows, or one row by id.
 */
package com.obrilio.nagrand.io.cache.dao;

import com.obrilio.nagrand.model.BuildingModel;

import java.util.List;

public interface BuildingDao {
	
	public boolean insert(BuildingModel buildingModel);
	public boolean insert(List<BuildingModel> buildingModels);
	public List<BuildingModel> getAll();
	public BuildingModel query(long id);
}
