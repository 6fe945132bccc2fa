/*
 * Stores buildings in the SQLite table "buildings" and rebuilds them together with their floors. A
 * write puts the building row in first and then passes its floor list to a FloorDaoImpl, which is
 * created on first use and shares this database and model factory. A read goes the other way:
 * building rows are mapped from the cursor by column position, and each building's floors are then
 * fetched by its id. Writes name their columns, but reads depend on the table's column order.
 * Nothing here rolls back a building row if writing its floors later fails.
 */
package com.obrilio.nagrand.io.cache.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.dao.BuildingDao;
import com.obrilio.nagrand.io.cache.dao.FloorDao;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.FloorModel;

import java.util.ArrayList;
import java.util.List;

public class BuildingDaoImpl implements BuildingDao {
    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Created on the first insert or floor lookup and reused after that, so every floor call goes
     * through the same database handle.
     */
    private FloorDao mFloorDao = null;
    /**
     * May be null. getDataSetByCursor then builds plain BuildingModel instances instead of
     * factory-made ones.
     */
    private CacheModelFactory modelFactory;

    public BuildingDaoImpl(SQLiteDatabase sqLiteDatabase) {
        this(sqLiteDatabase, null);
    }

    public BuildingDaoImpl(SQLiteDatabase sqLiteDatabase, CacheModelFactory modelFactory) {
        this.mSQLiteDatabase = sqLiteDatabase;
        this.modelFactory = modelFactory;
    }

    @Override
    public boolean insert(BuildingModel buildingModel) {
        // A public single insert checks for a null database and a null model. The list overload
        // does this check once for the whole list.
        return insert(buildingModel, true);
    }

    @Override
    public boolean insert(List<BuildingModel> dataSet) {
        // An empty list returns true without touching the database.
        if (null == mSQLiteDatabase || null == dataSet) {
            return false;
        }
        // Null elements are skipped. The loop stops at the first building that fails, and
        // buildings written before it stay in the table.
        for (BuildingModel buildingModel : dataSet) {
            if (null == buildingModel)
                continue;
            // Passes false because the database and the element have already been checked by this
            // loop.
            if (!insert(buildingModel, false)) {
                return false;
            }
        }
        return true;
    }

    private boolean insert(BuildingModel buildingModel, boolean hasCheck) {
        if (hasCheck && (null == mSQLiteDatabase || null == buildingModel)) {
            return false;
        }

        // SQLiteDatabase.insert returns -1 on error. The id comes from the model, so a row the
        // table rejects, for example for a duplicate key, ends here as false.
        long result = mSQLiteDatabase.insert("[buildings]", null, getContentValues(buildingModel));

        if (result != -1) {
            if (null == mFloorDao) {
                mFloorDao = new FloorDaoImpl(mSQLiteDatabase,modelFactory);
            }

            // The building's result is the floors' result. If getFloorList() is null,
            // FloorDaoImpl.insert(List) returns false, so the building row stays written but the
            // method reports false.
            return mFloorDao.insert(buildingModel.getFloorList());
        }

        return false;
    }

    @Override
    public List<BuildingModel> getAll() {
        // A null selection makes SQLite return every row. Unlike FloorDaoImpl, this private query
        // accepts it.
        return query(null, null);
    }

    @Override
    public BuildingModel query(long id) {
        // A negative id returns null without running a query.
        if (null == mSQLiteDatabase || id < 0) {
            return null;
        }

        BuildingModel buildingModel = null;
        String selection = "id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.query("[buildings]", null,
                    selection, selectionArgs, null, null, null);

            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                buildingModel = getDataSetByCursor(cursor);

                // The cursor is closed before the floor lookup so it is not held open during the
                // nested floor and POI queries. Setting it to null stops finally from closing it
                // again.
                cursor.close();
                cursor = null;

                buildingModel.setFloorList(requestFloorModels(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one in the floor lookup, returns null. Callers see the same
            // result as for an id with no row.
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return buildingModel;
    }

    private List<BuildingModel> query(String selection,
                                      String[] selectionArgs) {
        // The result is never null. It is empty when there are no rows or when anything fails.
        List<BuildingModel> dataSet = new ArrayList<BuildingModel>();
        Cursor cursor = null;
        try {
            // mSQLiteDatabase is not checked here. A null database throws, the catch below takes
            // it, and the caller gets an empty list.
            cursor = mSQLiteDatabase.query("[buildings]", null,
                    selection, selectionArgs, null, null, null);

            BuildingModel buildingModel;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    buildingModel = getDataSetByCursor(cursor);
                    if (null != buildingModel) {
                        dataSet.add(buildingModel);
                    }
                } while (cursor.moveToNext());

                cursor.close();
                cursor = null;
            }

            // Floors are loaded after the cursor is closed, with one floor query per building.
            for (BuildingModel item : dataSet) {
                if (null == item)
                    continue;
                item.setFloorList(requestFloorModels(item.getId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Partial results are discarded. If the third building's floor lookup throws, the
            // caller gets an empty list, not two buildings.
            dataSet.clear();
            return dataSet;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return dataSet;
    }

    private List<FloorModel> requestFloorModels(long id) {
        if (null == mFloorDao) {
            mFloorDao = new FloorDaoImpl(mSQLiteDatabase,modelFactory);
        }

        return mFloorDao.getAllFloorByBuilding(id);
    }

    /**
     * Columns are read by index. Positions 0–17 are the building's own fields and 18–22 hold the
     * category's flattened columns, so this order must match the table's column order.
     */
    private BuildingModel getDataSetByCursor(Cursor cursor) {
        BuildingModel buildingModel = null==modelFactory ? new BuildingModel():modelFactory.createBuildingModel();

        buildingModel.setId(cursor.getLong(0));
        buildingModel.setAddress(cursor.getString(1));
        buildingModel.setRegionCountry(cursor.getString(2));
        buildingModel.setRegionCode(cursor.getLong(3));
        buildingModel.setRegionName(cursor.getString(4));
        buildingModel.setZip(cursor.getLong(5));
        buildingModel.setType(cursor.getString(6));
        buildingModel.setDetailType(cursor.getString(7));
        // Booleans are written by getContentValues as 1 or 0. Any value other than 1 reads back as
        // false.
        buildingModel.setDefault(cursor.getInt(8) == 1);
        buildingModel.setAltitude(cursor.getDouble(9));
        buildingModel.setName(cursor.getString(10));
        buildingModel.setDisplay(cursor.getString(11));
        buildingModel.setLogo(cursor.getString(12));
        buildingModel.setCommonArea(cursor.getInt(13) == 1);
        buildingModel.setPhone(cursor.getString(14));
        buildingModel.setParking(cursor.getInt(15) == 1);
        buildingModel.setOpeningTime(cursor.getString(16));
        buildingModel.setMapId(cursor.getLong(17));

        // A CategoryModel is always attached on read, even when the building was written without a
        // category.
        CategoryModel category = new CategoryModel();
        category.setId(cursor.getLong(18));
        category.setName1(cursor.getString(19));
        category.setName2(cursor.getString(20));
        category.setName3(cursor.getString(21));
        category.setName4(cursor.getString(22));

        buildingModel.setCategory(category);

        return buildingModel;
    }

    private ContentValues getContentValues(BuildingModel buildingModel) {
        ContentValues contentValues = new ContentValues();

        // Bracketed names are quoted identifiers in SQLite. The model's own id is written, and
        // query(long) and the floors' parent column both look rows up by it.
        contentValues.put("[id]", buildingModel.getId());
        contentValues.put("[address]", buildingModel.getAddress());
        contentValues.put("[regionCountry]", buildingModel.getRegionCountry());
        contentValues.put("[regionCode]", buildingModel.getRegionCode());
        contentValues.put("[regionName]", buildingModel.getRegionName());
        contentValues.put("[zip]", buildingModel.getZip());
        contentValues.put("[type]", buildingModel.getType());
        contentValues.put("[detailType]", buildingModel.getDetailType());
        contentValues.put("[mDefault]", buildingModel.isDefault());
        contentValues.put("[altitude]", buildingModel.getAltitude());
        contentValues.put("[name]", buildingModel.getName());
        contentValues.put("[display]", buildingModel.getDisplay());
        contentValues.put("[logo]", buildingModel.getLogo());
        contentValues.put("[common_area]", buildingModel.isCommonArea());
        contentValues.put("[phone]", buildingModel.getPhone());
        contentValues.put("[parking]", buildingModel.isParking());
        contentValues.put("[opening_time]", buildingModel.getOpeningTime());
        contentValues.put("[mapId]", buildingModel.getMapId());

        CategoryModel categoryModel = buildingModel.getCategory();
        // A null category is replaced by an empty CategoryModel, so the five category columns
        // still get that model's default values.
        categoryModel = null == categoryModel ? new CategoryModel() : categoryModel;

        contentValues.put("[categoryId]", categoryModel.getId());
        contentValues.put("[categoryName1]", categoryModel.getName1());
        contentValues.put("[categoryName2]", categoryModel.getName2());
        contentValues.put("[categoryName3]", categoryModel.getName3());
        contentValues.put("[categoryName4]", categoryModel.getName4());

        return contentValues;
    }


}
