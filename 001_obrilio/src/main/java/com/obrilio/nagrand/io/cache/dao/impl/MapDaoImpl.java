/*
 * Stores map records in the [maps] table of an SQLite database and reads them back as MapModel
 * objects, together with their buildings and POIs. Inserting writes the map row first, then hands
 * the building and POI lists to a BuildingDaoImpl and a PoiDaoImpl that share this database and
 * model factory, and writes the map key last. Reading maps a cursor row to a MapModel by column
 * position and closes the cursor. It then fills in the building list and, when the map's planar
 * graph has a positive id and a file path, the POI list. The read methods catch exceptions and
 * report them as null, an empty list or an empty key.
 */
package com.obrilio.nagrand.io.cache.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.dao.BuildingDao;
import com.obrilio.nagrand.io.cache.dao.MapDao;
import com.obrilio.nagrand.io.cache.dao.PoiDao;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PlanarGraphModel;
import com.obrilio.nagrand.model.PoiModel;

import java.util.ArrayList;
import java.util.List;

public class MapDaoImpl implements
		MapDao {

	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Created on first use by insert or by the read helpers, then reused. Both sub-DAOs get the
	 * same database and model factory.
	 */
	private BuildingDao mBuildingDao = null;
	private PoiDao mPoiDao = null;
	/**
	 * Null when the one-argument constructor is used. It is only passed on to the building and POI
	 * DAOs and is not used for map rows here.
	 */
	private CacheModelFactory modelFactory;

	/**
	 * Delegates with no model factory, so the POI DAO created later builds plain PoiModel objects.
	 */
	public MapDaoImpl(SQLiteDatabase sqLiteDatabase) {
		this(sqLiteDatabase, null);
	}

	public MapDaoImpl(SQLiteDatabase sqLiteDatabase, CacheModelFactory modelFactory) {
		mSQLiteDatabase = sqLiteDatabase;
		this.modelFactory = modelFactory;
	}

	@Override
	public boolean insert(MapModel mapModel) {

		// A null database or model returns false before anything is written.
		if (null == mSQLiteDatabase || null == mapModel) {
			return false;
		}
		
		// The map row is stored with an empty key; the real key is written
		// only after buildings and POIs were inserted successfully.
		String mapKey = mapModel.getMapKey();
		mapModel.setMapKey("");
		ContentValues values = getContentValues(mapModel);
		// Restoring the key right after the values are built leaves the caller's model unchanged,
		// while the local mapKey keeps the real key for the final update.
		mapModel.setMapKey(mapKey);
		// SQLiteDatabase.insert reports failure as -1 instead of throwing.
		if (mSQLiteDatabase
				.insert("[maps]", null, values) == -1) {
			return false;
		}

		if (null == mBuildingDao) {
			mBuildingDao = new BuildingDaoImpl(mSQLiteDatabase, modelFactory);
		}
		// If buildings or POIs fail, false is returned and the map row already inserted keeps its
		// empty key, which getMapKey then reports.
		if (!mBuildingDao.insert(mapModel.getBuildingList())) {
			return false;
		}

		if (null == mPoiDao) {
			mPoiDao = new PoiDaoImpl(mSQLiteDatabase, modelFactory);
		}
		if (!mPoiDao
				.insert(mapModel.getPoiList())) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("[mapKey]",mapKey);
		String whereClause = "id=?";
		// The row is found by the model's id, the same value written to the [id] column above. The
		// result is true only if at least one row was updated.
		String[] whereArgs = { String.valueOf(mapModel.getId()) };
		return mSQLiteDatabase.update("[maps]",cv,whereClause,whereArgs) > 0;
	}

	@Override
	public List<MapModel> getAll() {
		
		// A null selection and null args select every row of the [maps] table.
		return query(null,null);
	}

	@Override
	public MapModel query(long id) {
		
		// A negative id or a missing database gives null without running a query.
		if(null == mSQLiteDatabase || id < 0){
			return null;
		}
		String selection = "id=?";
		String[] selectionArgs = {String.valueOf(id)};
		MapModel mapModel = null;
		
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query("[maps]", null,
					selection, selectionArgs, null, null, null);

			if (null != cursor && cursor.moveToFirst()) {
				
				mapModel = getDataSetByCursor(cursor);
				// The cursor is closed before the building and POI lookups, so only one cursor is
				// open at a time. The finally block skips it once it is closed.
				cursor.close();

				// Attaches the whole building table through BuildingDao.getAll, with no filter by
				// map id.
				mapModel.setBuildingList(requestBuildingModels());
				
				PlanarGraphModel planarGraphModel = mapModel.getPlanarGraphModel();
				// POIs load only when the planar graph read back has a positive id and a non-empty
				// file path. They are looked up by planar graph id, using the map's poi column
				// value.
				if(null != planarGraphModel && planarGraphModel.getId() > 0 
						&& !TextUtils.isEmpty(planarGraphModel.getFilePath())){
					mapModel.setPoiList(requestPoiModels(mapModel.getPoi()));
				}
			}
			
		} catch (Exception e1) {
			// Any exception, including one from the building or POI lookups, yields null even if
			// the map row itself was read.
			e1.printStackTrace();
			mapModel = null;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return mapModel;
	}

	@Override
	public String getMapKey() {

		String key = "";
		if(mSQLiteDatabase == null){
			return key;
		}
		
		String[] columns = {"mapKey"};
		Cursor cursor = null;
		try{
			
			// There is no ORDER BY, so with several rows the key comes from whichever row SQLite
			// returns first. With no rows, the empty default stays.
			cursor = mSQLiteDatabase.query("[maps]", columns, null, null, null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				key = cursor.getString(0);
				cursor.close();
			}
		}catch (Exception e) {
			
			e.printStackTrace();
			key = "";
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		
		return key;
	}

	/**
	 * Unlike query(long), this does not check the database for null. A null database throws inside
	 * the try, and the catch turns that into an empty list.
	 */
	private List<MapModel> query(String selection,String[] selectionArgs){
		
		List<MapModel> mapModels = new ArrayList<MapModel>();
		Cursor cursor = null;
		try {

			cursor = mSQLiteDatabase.query("[maps]", null,
					selection, selectionArgs, null, null, null);
			
			if (cursor != null && cursor.moveToFirst()) {

				do {
					MapModel mapModel = getDataSetByCursor(cursor);
					if (null != mapModel) {
						mapModels.add(mapModel);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}
			// Related lists are filled after the cursor is closed. Each map triggers its own
			// building query and, if its planar graph qualifies, its own POI query.
			for(MapModel mapModel : mapModels){
				if(null == mapModel){
					continue;
				}
				mapModel.setBuildingList(requestBuildingModels());
				
				PlanarGraphModel planarGraphModel = mapModel.getPlanarGraphModel();
				if(null != planarGraphModel && planarGraphModel.getId() > 0 
						&& !TextUtils.isEmpty(planarGraphModel.getFilePath())){
					mapModel.setPoiList(requestPoiModels(mapModel.getPoi()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// One failing row or lookup clears the list, so the caller gets either every map or
			// none.
			mapModels.clear();
			
		} finally {

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mapModels;
	}
	
	/**
	 * The argument is used as a planar graph id when querying POIs.
	 */
	private List<PoiModel> requestPoiModels(long poi) {
		
		if (null == mPoiDao) {
			mPoiDao = new PoiDaoImpl(mSQLiteDatabase, modelFactory);
		}
		return mPoiDao.getAllPoiByPlanarGraph(poi);
	}


	private List<BuildingModel> requestBuildingModels() {
		
		if (null == mBuildingDao) {
			mBuildingDao = new BuildingDaoImpl(mSQLiteDatabase,modelFactory);
		}
		return mBuildingDao.getAll();
	}

	/**
	 * Columns are read by position, 0 to 23, so this order must match the [maps] table's column
	 * order. getContentValues writes the same fields by name.
	 */
	private MapModel getDataSetByCursor(Cursor cursor) {
		
		MapModel mapModel = new MapModel();
		mapModel.setId(cursor.getLong(0));
		mapModel.setMapKey(cursor.getString(1));
		mapModel.setPoi(cursor.getLong(2));
		mapModel.setDisplay(cursor.getString(3));
		mapModel.setPhone(cursor.getString(4));
		mapModel.setAddress(cursor.getString(5));
		mapModel.setName(cursor.getString(6));
		mapModel.setRegionCountry(cursor.getString(7));
		mapModel.setRegionCode(cursor.getLong(8));
		mapModel.setRegionName(cursor.getString(9));
		mapModel.setLogo(cursor.getString(10));
		// The boolean written by getContentValues is stored as 1 or 0, so only 1 reads back as
		// true.
		mapModel.setMultiBuilding(cursor.getInt(11) == 1);
		mapModel.setOpeningTime(cursor.getString(12));
		mapModel.setZipCode(cursor.getLong(13));
		mapModel.setParkingSpace(cursor.getInt(14));
		
		CategoryModel categoryModel = new CategoryModel();
		categoryModel.setId(cursor.getLong(15));
		categoryModel.setName1(cursor.getString(16));
		categoryModel.setName2(cursor.getString(17));
		categoryModel.setName3(cursor.getString(18));
		categoryModel.setName4(cursor.getString(19));
		mapModel.setCategory(categoryModel);
		
		CoordinateModel coordinateModel = new CoordinateModel();
		coordinateModel.setX(cursor.getDouble(20));
		coordinateModel.setY(cursor.getDouble(21));
		mapModel.setCoordinate(coordinateModel);
		
		PlanarGraphModel planarGraphModel = new PlanarGraphModel();
		planarGraphModel.setId(cursor.getLong(22));
		planarGraphModel.setFilePath(cursor.getString(23));
		
		mapModel.setPlanarGraphModel(planarGraphModel);
		
		return mapModel;
	}

	/**
	 * Flattens the model into one row, with the category, coordinate and planar graph fields
	 * stored in prefixed columns.
	 */
	private ContentValues getContentValues(MapModel mapModel) {
		
		ContentValues cv = new ContentValues();
		cv.put("[id]", mapModel.getId());
		cv.put("[mapKey]", mapModel.getMapKey());
		cv.put("[poi]", mapModel.getPoi());
		cv.put("[display]",mapModel.getDisplay());
		cv.put("[phone]", mapModel.getPhone());
		cv.put("[address]", mapModel.getAddress());
		cv.put("[name]", mapModel.getName());
		cv.put("[regionCountry]",
				mapModel.getRegionCountry());
		cv.put("[regionCode]", mapModel.getRegionCode());
		cv.put("[regionName]", mapModel.getRegionName());
		cv.put("[logo]", mapModel.getLogo());
		cv.put("[multiBuilding]",
				mapModel.isMultiBuilding());
		cv.put("[opening_time]", mapModel.getOpeningTime());
		cv.put("[zip_code]", mapModel.getZipCode());
		cv.put("[parking_space]",mapModel.getParkingSpace());
		

		CategoryModel categoryModel = mapModel.getCategory();
		// A missing category, coordinate or planar graph is written from a freshly constructed
		// model's default values, so these columns are always present in the row.
		if (null == categoryModel) {
			categoryModel = new CategoryModel();
		}

		cv.put("[categoryId]", categoryModel.getId());
		cv.put("[categoryName1]", categoryModel.getName1());
		cv.put("[categoryName2]",
				categoryModel.getName2());
		cv.put("[categoryName3]",
				categoryModel.getName3());
		cv.put("[categoryName4]",
				categoryModel.getName4());

		CoordinateModel coordinateModel = mapModel.getCoordinate();
		if (null == coordinateModel) {
			coordinateModel = new CoordinateModel();
		}
		cv.put("[coordinateX]", coordinateModel.getX());
		cv.put("[coordinateY]", coordinateModel.getY());

		PlanarGraphModel planarGraphModel = mapModel.getPlanarGraphModel();

		if(null == planarGraphModel){
			planarGraphModel = new PlanarGraphModel();
		}
		
		cv.put("[planarGraphId]",planarGraphModel.getId());
		cv.put("[planarGraphFilePath]",planarGraphModel.getFilePath());

		return cv;
	}

}
