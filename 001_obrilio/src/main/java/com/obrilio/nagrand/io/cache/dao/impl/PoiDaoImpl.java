/*
 * Reads and writes POI records in the [pois] table of an SQLite database. Most lookups turn their
 * criteria into a SQL selection with ? placeholders and pass it to query(String, String[]). That
 * method runs the query and maps each row by column position to a PoiModel, built by the optional
 * CacheModelFactory or as a plain PoiModel. Keyword searches use LIKE against the name, display,
 * address and the third and fourth category names. Writes go through getContentValues, which
 * stores the same fields by column name.
 */
package com.obrilio.nagrand.io.cache.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.dao.PoiDao;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.PoiModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiDaoImpl implements
		PoiDao {

	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Null when the one-argument constructor is used, in which case rows become plain PoiModel
	 * objects.
	 */
	private CacheModelFactory modelFactory;

	public PoiDaoImpl(SQLiteDatabase sqLiteDatabase) {
		this(sqLiteDatabase, null);
	}

	public PoiDaoImpl(SQLiteDatabase sqLiteDatabase, CacheModelFactory modelFactory) {
		mSQLiteDatabase = sqLiteDatabase;
		this.modelFactory = modelFactory;
	}

	@Override
	public boolean insert(PoiModel poiModel) {
		// Short-circuits to false on a null database or model. Otherwise it returns true unless
		// insert reports -1.
		return null != mSQLiteDatabase
				&& null != poiModel
				&& mSQLiteDatabase.insert("[pois]", null,
						getContentValues(poiModel)) != -1;
	}

	@Override
	public boolean insert(List<PoiModel> poiModels) {

		// A null list fails, but an empty list inserts nothing and returns true.
		if (null == mSQLiteDatabase || null == poiModels) {
			return false;
		}

		// Null entries are skipped. The first failing row stops the loop with false, and rows
		// inserted before it remain in the table.
		for (PoiModel poiModel : poiModels) {
			if (null == poiModel) {
				continue;
			}

			if (mSQLiteDatabase.insert("[pois]", null,
					getContentValues(poiModel)) == -1) {
				return false;
			}
		}
		return true;

	}

	@Override
	public List<PoiModel> getAll() {
		// query refuses an empty selection, so every row is selected by one that always holds.
		return query("1=1", new String[0]);
	}

	@Override
	public List<PoiModel> getAllPoiByMap(long mapId) {
		String selection = "mapId=?";
		String[] selectionArgs = { String.valueOf(mapId) };
		return query(selection, selectionArgs);
	}

	@Override
	public List<PoiModel> getAllPoiByBuilding(long buildingId) {
		String selection = "buildingId=?";
		String[] selectionArgs = { String.valueOf(buildingId) };
		return query(selection, selectionArgs);
	}

	@Override
	public List<PoiModel> getAllPoiByFloor(long floorId) {
		// Floor ids are matched against the planarGraphId column.
		return getAllPoiByPlanarGraph(floorId);
	}

	@Override
	public List<PoiModel> getAllPoiByPlanarGraph(long planarGraphId) {
		String selection = "planarGraphId=?";
		String[] selectionArgs = { String.valueOf(planarGraphId) };
		return query(selection, selectionArgs);
	}

	@Override
	public PoiModel query(long id) {

		// A negative id or a missing database gives null without running a query.
		if (null == mSQLiteDatabase || id < 0) {
			return null;
		}

		String selection = "id=?";
		String[] selectionArgs = { String.valueOf(id) };

		PoiModel poiModel = null;
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query("[pois]", null, selection,
					selectionArgs, null, null, null);
			// Only the first matching row is read.
			if (null != cursor && cursor.moveToFirst()) {
				poiModel = getDataSetByCursor(cursor);
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			poiModel = null;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return poiModel;

	}

	@Override
	public List<PoiModel> query(List<Long> poiIdList) {
		// A null or empty id list returns an empty list instead of building an empty WHERE clause.
		if (null == mSQLiteDatabase || null == poiIdList
				|| poiIdList.isEmpty()) {
			return new ArrayList<PoiModel>();
		}

		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// For ids [5, 7, 9] this builds "id=? OR id=? OR id=?" with args "5", "7", "9". A null
		// element throws NullPointerException while unboxing, outside any catch.
		for (int i = 0; i < poiIdList.size(); i++) {
			long id = poiIdList.get(i);
			sb.append("id").append("=?");
			if (i < poiIdList.size() - 1) {
				sb.append(" OR ");
			}
			args.add(String.valueOf(id));
		}
		return query(sb.toString(), args.toArray(new String[poiIdList.size()]));
	}

	@Override
	public List<PoiModel> query(String keyWord) {

		// A null or empty keyword, or a missing database, gives an empty list.
		if (null == mSQLiteDatabase || TextUtils.isEmpty(keyWord)) {
			return new ArrayList<PoiModel>();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("name").append(" LIKE ? OR ")
				.append("display").append(" LIKE ? OR ")
				.append("address").append(" LIKE ? OR ")
				.append("categoryName3")
				.append(" LIKE ? OR ")
				.append("categoryName4").append(" LIKE ?");
		// Wrapping the keyword in % matches it anywhere in the column. For example, "gate" becomes
		// "%gate%", bound once for each of the five placeholders. Any % or _ inside the keyword
		// also acts as a LIKE wildcard.
		keyWord = "%" + keyWord + "%";
		String[] args = { keyWord, keyWord, keyWord, keyWord, keyWord };
		return query(sb.toString(), args);
	}

	@Override
	public List<PoiModel> query(String selection, String[] selectionArgs) {

		List<PoiModel> poiModels = new ArrayList<PoiModel>();
		// The database is not checked for null. A null database throws inside the try, which the
		// catch turns into an empty list.
		if (TextUtils.isEmpty(selection) || null == selectionArgs) {
			return poiModels;
		}

		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query("[pois]", null, selection,
					selectionArgs, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					PoiModel poiModel = getDataSetByCursor(cursor);
					if (null != poiModel) {
						poiModels.add(poiModel);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception clears the list, so callers get all matching rows or none.
			poiModels.clear();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return poiModels;
	}

	@Override
	public List<PoiModel> queryBaseOnKeyWord(String keyWord,
			String selection, String[] selectionArgs) {

		List<PoiModel> poiModels = new ArrayList<PoiModel>();
		// The same guards apply as in query(String, String[]): an empty selection or null args
		// give an empty list.
		if (TextUtils.isEmpty(selection) || null == selectionArgs) {
			return poiModels;
		}

		// Without a keyword, the caller's selection runs unchanged.
		if (!TextUtils.isEmpty(keyWord)) {
			// The caller's selection is wrapped in parentheses so that its own ORs stay inside the
			// AND. For example, "planarGraphId=?" with ["12"] and keyword "gate" becomes
			// "(planarGraphId=?) AND (name LIKE ? OR … categoryName4 LIKE ?)", with args "12"
			// followed by "%gate%" five times.
			StringBuilder s = new StringBuilder("(" + selection + ") AND ");
			s.append("(").append("name")
					.append(" LIKE ? OR ")
					.append("display").append(" LIKE ? OR ")
					.append("address").append(" LIKE ? OR ")
					.append("categoryName3")
					.append(" LIKE ? OR ")
					.append("categoryName4")
					.append(" LIKE ?)");
			selection = s.toString();
			List<String> args = new ArrayList<String>();
			// The caller's args come first because their placeholders come first in the combined
			// selection. The five keyword args follow.
			args.addAll(Arrays.asList(selectionArgs));
			keyWord = "%" + keyWord + "%";
			args.add(keyWord);
			args.add(keyWord);
			args.add(keyWord);
			args.add(keyWord);
			args.add(keyWord);
			selectionArgs = args.toArray(new String[args.size()]);
		}

		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query("[pois]", null, selection,
                    selectionArgs, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					PoiModel poiModel = getDataSetByCursor(cursor);
					if (null != poiModel) {
						poiModels.add(poiModel);
					}
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			poiModels.clear();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return poiModels;
	}

	private PoiModel getDataSetByCursor(Cursor cursor) {

		// Columns are read by position, 0 to 20, so this order must match the [pois] table's
		// column order that getContentValues fills by name.
		PoiModel poiModel = (null == modelFactory ? new PoiModel() : modelFactory.createPoiModel());
		poiModel.setId(cursor.getLong(0));
		poiModel.setParent(cursor.getLong(1));
		poiModel.setAddress(cursor.getString(2));
		poiModel.setType(cursor.getString(3));
		poiModel.setDetailType(cursor.getString(4));
		// Booleans written by getContentValues are stored as 1 or 0, so only 1 reads back as true.
		poiModel.setDefault(cursor.getInt(5) == 1);
		poiModel.setAltitude(cursor.getDouble(6));
		poiModel.setName(cursor.getString(7));
		poiModel.setDisplay(cursor.getString(8));
		poiModel.setCommonArea(cursor.getInt(9) == 1);
		poiModel.setPlanarGraphId(cursor.getLong(10));
		poiModel.setMapId(cursor.getLong(11));

		CoordinateModel coordinateModel = new CoordinateModel();
		coordinateModel.setX(cursor.getDouble(12));
		coordinateModel.setY(cursor.getDouble(13));
		poiModel.setCoordinateModel(coordinateModel);

		poiModel.setLogo(cursor.getString(14));

		CategoryModel categoryModel = new CategoryModel();
		categoryModel.setId(cursor.getLong(15));
		categoryModel.setName1(cursor.getString(16));
		categoryModel.setName2(cursor.getString(17));
		categoryModel.setName3(cursor.getString(18));
		categoryModel.setName4(cursor.getString(19));
		poiModel.setCategory(categoryModel);
		poiModel.setBuildingId(cursor.getLong(20));

		return poiModel;
	}

	/**
	 * Fields are written by column name. A null coordinate or category is written from a freshly
	 * constructed model's default values.
	 */
	private ContentValues getContentValues(PoiModel poiModel) {

		ContentValues cv = new ContentValues();
		cv.put("[id]", poiModel.getId());
		cv.put("[parent]", poiModel.getParent());
		cv.put("[address]", poiModel.getAddress());
		cv.put("[type]", poiModel.getType());
		cv.put("[detailType]", poiModel.getDetailType());
		cv.put("[mDefault]", poiModel.isDefault());
		cv.put("[altitude]", poiModel.getAltitude());
		cv.put("[name]", poiModel.getName());
		cv.put("[display]", poiModel.getDisplay());
		cv.put("[common_area]", poiModel.isCommonArea());
		cv.put("[planarGraphId]", poiModel.getPlanarGraphId());
		cv.put("[mapId]", poiModel.getMapId());

		CoordinateModel coordinateModel = poiModel.getCoordinateModel();
		if (null == coordinateModel) {
			coordinateModel = new CoordinateModel();
		}
		cv.put("[coordinateX]", coordinateModel.getX());
		cv.put("[coordinateY]", coordinateModel.getY());

		cv.put("[logo]", poiModel.getLogo());

		CategoryModel categoryModel = poiModel.getCategory();
		if (null == categoryModel) {
			categoryModel = new CategoryModel();
		}

		cv.put("[categoryId]", categoryModel.getId());
		cv.put("[categoryName1]", categoryModel.getName1());
		cv.put("[categoryName2]", categoryModel.getName2());
		cv.put("[categoryName3]", categoryModel.getName3());
		cv.put("[categoryName4]", categoryModel.getName4());

		cv.put("[buildingId]", poiModel.getBuildingId());

		return cv;
	}

}
