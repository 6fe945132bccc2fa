/*
 * Stores floors in the SQLite table "floors", one level below buildings, and reloads them with
 * their POIs. A write puts the floor row in and then passes its POI list to a PoiDaoImpl, which is
 * created on first use and shares this database and model factory. A read maps rows by column
 * position and then attaches each floor's POIs by floor id. The parent column links a floor to its
 * building, and getAllFloorByBuilding filters on it for BuildingDaoImpl. Unlike the building DAO,
 * the private query refuses an empty selection or null arguments.
 */
package com.obrilio.nagrand.io.cache.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.dao.FloorDao;
import com.obrilio.nagrand.io.cache.dao.PoiDao;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.PlanarGraphModel;
import com.obrilio.nagrand.model.PoiModel;

import java.util.ArrayList;
import java.util.List;

public class FloorDaoImpl implements FloorDao {

    private SQLiteDatabase mSQLiteDatabase = null;
    /**
     * Created on the first insert or POI lookup and reused after that.
     */
    private PoiDao mPoiDao = null;
    /**
     * May be null. getDataSetByCursor then builds plain FloorModel instances.
     */
    private CacheModelFactory modelFactory;

    public FloorDaoImpl(SQLiteDatabase sqLiteDatabase) {
        this(sqLiteDatabase, null);
    }

    public FloorDaoImpl(SQLiteDatabase sqLiteDatabase,CacheModelFactory modelFactory) {
        mSQLiteDatabase = sqLiteDatabase;
        this.modelFactory = modelFactory;
    }

    @Override
    public boolean insert(FloorModel floorModel) {

        // A public single insert checks for a null database and a null model. The list overload
        // checks once for the whole list.
        return insert(floorModel, true);
    }

    @Override
    public boolean insert(List<FloorModel> dataSet) {
        // A null list returns false, which makes a building with no floor list report failure. An
        // empty list returns true.
        if (null == mSQLiteDatabase || null == dataSet) {
            return false;
        }

        for (FloorModel floorModel : dataSet) {
            if (null == floorModel) {
                continue;
            }

            // Stops at the first failing floor. Floors written before it, and their POIs, stay in
            // the table.
            if (!insert(floorModel, false)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 数据库插入一条楼层信息
     *
     * @param floorModel
     * @param isForceCheck
     * @return
     */
    private boolean insert(FloorModel floorModel, boolean isForceCheck) {
        if (isForceCheck && (null == mSQLiteDatabase || null == floorModel)) {
            return false;
        }

        // Returns -1 on error, and this floor then reports false without writing its POIs.
        long result = mSQLiteDatabase.insert("[floors]", null, getContentValues(floorModel));

        if (result != -1) {
            if (null == mPoiDao) {
                mPoiDao = new PoiDaoImpl(mSQLiteDatabase, modelFactory);
            }

            // The floor's result is whatever the POI insert returns.
            return mPoiDao.insert(floorModel.getPoiList());
        }

        return false;
    }

    @Override
    public List<FloorModel> getAll() {
        // query refuses an empty selection, so every row is selected by one that always holds.
        return query("1=1", new String[0]);
    }

    @Override
    public List<FloorModel> getAllFloorByBuilding(long buildingId) {
        // The parent column holds the building id. For example, buildingId 7 selects the rows
        // where parent equals "7".
        String selection = "parent=?";
        String[] selectionArgs = new String[]{String.valueOf(buildingId)};

        return query(selection, selectionArgs);
    }

    @Override
    public FloorModel query(long id) {
        // A negative id returns null without running a query.
        if (null == mSQLiteDatabase || id < 0) {
            return null;
        }

        FloorModel floorModel = null;

        String selection = "id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = null;

        try {
            // A query failure is only logged. The cursor stays null and the method returns null
            // below.
            cursor = mSQLiteDatabase.query("[floors]", null, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == cursor) {
            return floorModel;
        }

        try {
            if (cursor.moveToFirst()) {
                floorModel = getDataSetByCursor(cursor);

                // Closed before the POI lookup so this cursor is not held during the nested query.
                // Setting it to null stops finally from closing it twice.
                cursor.close();
                cursor = null;

                floorModel.setPoiList(requestPoiModels(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure during mapping or the POI lookup discards the floor, and null is returned.
            floorModel = null;
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return floorModel;
    }


    /**
     * 通过查询键值数组查询楼层信息
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    private List<FloorModel> query(String selection, String[] selectionArgs) {
        List<FloorModel> dataSet = new ArrayList<FloorModel>();

        // An empty args array is allowed, as getAll shows; only a null one is rejected.
        if (TextUtils.isEmpty(selection) || null == selectionArgs) {
            return dataSet;
        }

        Cursor cursor = null;

       try {
           // A null database throws here, the catch takes it, and the caller gets an empty list.
           cursor = mSQLiteDatabase.query("[floors]", null, selection, selectionArgs, null, null, null);

           FloorModel floorModel;
           if (cursor != null && cursor.moveToFirst()) {
               do {
                   floorModel = getDataSetByCursor(cursor);
                   if (null != floorModel) {
                       dataSet.add(floorModel);
                   }
               } while (cursor.moveToNext());

               cursor.close();
               cursor = null;
           }

           // One POI query runs per floor, after the floor cursor has been closed.
           for (FloorModel item : dataSet) {
               if (null == item) {
                   continue;
               }
               item.setPoiList(requestPoiModels(item.getId()));
           }
       }catch (Exception e){
           e.printStackTrace();
           // Discards floors already read, so a single failing POI lookup empties the whole
           // result.
           dataSet.clear();
           return dataSet;
       }finally {
           if (cursor != null && !cursor.isClosed()) {
               cursor.close();
           }
       }

        return dataSet;
    }

    /**
     * 获取POI集合
     * @return
     */
    private List<PoiModel> requestPoiModels(long id) {
        if (null == mPoiDao) {
            mPoiDao = new PoiDaoImpl(mSQLiteDatabase,modelFactory);
        }

        return mPoiDao.getAllPoiByFloor(id);
    }


    /**
     * 获取FloorModel
     * @param cursor
     * @return
     */
    private FloorModel getDataSetByCursor(Cursor cursor) {
        FloorModel floorModel = null==modelFactory ? new FloorModel():modelFactory.createFloorModel();

        // Indexes 0–14 must match the floors table's column order. The planar graph is at 10–11,
        // mapId at 12 and the coordinate at 13–14.
        floorModel.setId(cursor.getLong(0));
        floorModel.setParent(cursor.getLong(1));
        floorModel.setAddress(cursor.getString(2));
        floorModel.setType(cursor.getString(3));
        floorModel.setDetailType(cursor.getString(4));
        // Stored as 1 or 0 by getContentValues. Anything other than 1 reads back as false.
        floorModel.setDefault(cursor.getInt(5) == 1);
        floorModel.setAltitude(cursor.getDouble(6));
        floorModel.setName(cursor.getString(7));
        floorModel.setDisplay(cursor.getString(8));
        floorModel.setCommonArea(cursor.getInt(9) == 1);

        // A PlanarGraphModel and a CoordinateModel are always attached on read, even if the floor
        // was written without them.
        PlanarGraphModel planarGraph = new PlanarGraphModel();
        planarGraph.setId(cursor.getLong(10));
        planarGraph.setFilePath(cursor.getString(11));

        floorModel.setPlanarGraphModel(planarGraph);
        floorModel.setMapId(cursor.getLong(12));
        CoordinateModel coordinate = new CoordinateModel();
        coordinate.setX(cursor.getDouble(13));
        coordinate.setY(cursor.getDouble(14));
        floorModel.setCoordinateModel(coordinate);

        return floorModel;
    }

    private ContentValues getContentValues(FloorModel floorModel) {
        ContentValues contentValues = new ContentValues();
        // The model's own id is written. query(long) and the POIs' floor lookup depend on it.
        contentValues.put("[id]", floorModel.getId());
        contentValues.put("[parent]", floorModel.getParent());
        contentValues.put("[address]", floorModel.getAddress());
        contentValues.put("[type]", floorModel.getType());
        contentValues.put("[detailType]", floorModel.getDetailType());
        contentValues.put("[mDefault]", floorModel.isDefault());
        contentValues.put("[altitude]", floorModel.getAltitude());
        contentValues.put("[name]", floorModel.getName());
        contentValues.put("[display]", floorModel.getDisplay());
        contentValues.put("[common_area]", floorModel.isCommonArea());

        PlanarGraphModel planarGraph = floorModel.getPlanarGraphModel();
        // A null planar graph is replaced by an empty model, so both of its columns still get that
        // model's defaults.
        planarGraph = null == planarGraph ? new PlanarGraphModel() : planarGraph;

        contentValues.put("[planarGraphId]", planarGraph.getId());
        contentValues.put("[planarGraphFilePath]", planarGraph.getFilePath());
        contentValues.put("[mapId]", floorModel.getMapId());
        CoordinateModel coordinate = floorModel.getCoordinateModel();
        // A null coordinate is replaced the same way before x and y are written.
        coordinate = null == coordinate ? new CoordinateModel() : coordinate;

        contentValues.put("[coordinateX]", coordinate.getX());
        contentValues.put("[coordinateY]", coordinate.getY());

        return contentValues;
    }


}
