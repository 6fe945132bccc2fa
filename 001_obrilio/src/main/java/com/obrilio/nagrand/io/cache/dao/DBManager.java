/*
 * Keeps one SQLite file per map, named from the map id, and hands out DAOs that share a single
 * handle to whichever file was opened last. getCacheKey, saveCache and loadMapCache each go
 * through open. Opening a different map's file closes the current handle and drops the cached
 * DAOs, and a brand-new file gets its four tables from the listener. The DAO getters need that
 * handle to exist, reopen it if it was closed, and build each DAO once with the current model
 * factory.
 */
package com.obrilio.nagrand.io.cache.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.CacheException;
import com.obrilio.nagrand.io.cache.ICacheManager;
import com.obrilio.nagrand.io.cache.dao.impl.BuildingDaoImpl;
import com.obrilio.nagrand.io.cache.dao.impl.FloorDaoImpl;
import com.obrilio.nagrand.io.cache.dao.impl.MapDaoImpl;
import com.obrilio.nagrand.io.cache.dao.impl.PoiDaoImpl;
import com.obrilio.nagrand.model.MapModel;

public class DBManager implements ICacheManager {
    /**
     * Files are named prefix, map id, suffix; for example, map 42 uses IndoorMap42.db.
     */
    private final String DB_PREFIX = "IndoorMap";
    private final String DB_SUFFIX = ".db";
    private static DBManager mInstance = null;
    /**
     * Helper for the file in use. open replaces it when another map's file is asked for; close
     * keeps it.
     */
    private DBHelper mDBHelper = null;
    /**
     * The handle every DAO is built on. After close it stays set but closed, which the DAO getters
     * treat as a handle to reopen rather than one that was never opened.
     */
    private SQLiteDatabase readableDB = null;
    private DBHelper.OnDBStateChangeListener mListener = null;

    /**
     * Cached for the current file. A null field makes the next getter build a fresh DAO.
     */
    private MapDao mMapDao = null;
    private BuildingDao mBuildingDao = null;
    private FloorDao mFloorDao = null;
    private PoiDao mPoiDao = null;

    /**
     * Passed to each DAO at construction, so a change only reaches DAOs built afterwards.
     */
    private CacheModelFactory modelFactory = null;

    private DBManager() {
    }

    private void init() {
        mMapDao = null;
        mBuildingDao = null;
        mFloorDao = null;
        mPoiDao = null;
    }

    /**
     * Double-checked, so the lock is taken only while no instance exists yet.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void setModelFactory(CacheModelFactory cacheModelFactory) {
        // Dropping these DAOs makes the next getter rebuild them with the new factory. A null
        // factory leaves every DAO in place.
        if (cacheModelFactory != null) {
            mMapDao = null;
            mBuildingDao = null;
            mFloorDao = null;
            mPoiDao = null;
        }
        modelFactory = cacheModelFactory;
    }

    /**
     * Returns true once a handle to dbName is available. For example, while holding IndoorMap1.db
     * and asked for IndoorMap2.db, it closes the old handle, drops the DAOs and creates a
     * version-1 helper for the new name.
     */
    private boolean open(Context context, String dbName) {
        if (null == mDBHelper || !(mDBHelper.getName().equals(dbName))) {
            this.close();
            // The DAOs hold the previous file's handle.
            init();
            mDBHelper = new DBHelper(context, dbName, null,1, getOnDBStateChangeListener());
        }

        if (mDBHelper != null) {
            // For a file that does not exist yet, getReadableDatabase creates it and fires
            // onDBCreate, which builds the tables.
            if (readableDB == null || !readableDB.isOpen()) {
                this.readableDB = mDBHelper.getReadableDatabase();
            }
            return readableDB != null;
        }
        return false;
    }

    /**
     * Closes the handle but keeps the helper and the field, so reopening the same file reuses the
     * helper. Returns false only if no file was ever opened.
     */
    public boolean close() {
        if (mDBHelper != null) {
            if(readableDB != null && readableDB.isOpen()) {
                readableDB.close();
            }
            return true;
        }
        return false;
    }

    @Override
    public MapDao getMapDao() throws CacheException{
        // Requires that open has run once. A handle closed by close or destroy is reopened below
        // instead of failing.
        if (readableDB == null) {
            throw new CacheException("SQLiteDatabase is null！ must call open()");
        }
        if(!readableDB.isOpen()) {
            readableDB = mDBHelper.getReadableDatabase();
        }
        // Built once per file, capturing the handle and factory current at that moment. The other
        // three getters follow the same pattern.
        if(mMapDao == null)
            mMapDao = new MapDaoImpl(readableDB, modelFactory);
        return mMapDao;
    }

    @Override
    public BuildingDao getBuildingDao() throws CacheException {
        if (readableDB == null) {
            throw new CacheException("SQLiteDatabase is null！ must call open()");
        }

        if(!readableDB.isOpen()) {
            readableDB = mDBHelper.getReadableDatabase();
        }

        if(mBuildingDao == null)
            mBuildingDao = new BuildingDaoImpl(readableDB, modelFactory);
        return mBuildingDao;
    }

    @Override
    public FloorDao getFloorDao() throws CacheException {
        if (readableDB == null) {
            throw new CacheException("SQLiteDatabase is null！ must call open()");
        }

        if(!readableDB.isOpen()) {
            readableDB = mDBHelper.getReadableDatabase();
        }

        if(mFloorDao == null)
            mFloorDao = new FloorDaoImpl(readableDB, modelFactory);
        return mFloorDao;
    }

    @Override
    public PoiDao getPoiDao() throws CacheException {
        if (readableDB == null) {
            throw new CacheException("SQLiteDatabase is null！ must call open()");
        }
        if(!readableDB.isOpen()) {
            readableDB = mDBHelper.getReadableDatabase();
        }

        if(mPoiDao == null)
            mPoiDao = new PoiDaoImpl(readableDB, modelFactory);
        return mPoiDao;
    }

    @Override
    public String getCacheKey(Context context, long mapId) {
        // Stays at its initial value if the file can't be opened or the lookup throws. Errors are
        // printed, not passed on.
        String key = "";
        // Also switches the shared handle to this map's file, so later DAO calls read from it.
        if (open(context, DB_PREFIX + mapId + DB_SUFFIX)) {
            try {
                key = getMapDao().getMapKey();
            } catch (CacheException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return key;
    }

    @Override
    public synchronized void saveCache(Context context, long key, MapModel mapModel) throws CacheException {


        // A null model or a negative key makes the call a silent no-op, while key 0 is accepted.
        // The key also names the file, as in the other methods.
        if(mapModel != null && key >= 0) {

            // Opens this map's own file, switching from another map's if need be.
            if (!open(context, DB_PREFIX + key + DB_SUFFIX)){
                throw new CacheException("SQLiteDatabase is null！");
            }

            if(readableDB == null)
                readableDB = mDBHelper.getReadableDatabase();
            // Called for its side effect of filling mMapDao, which the next line uses directly.
            getMapDao();
            // A false from insert becomes a CacheException, so the caller learns that the save
            // failed.
            if(!mMapDao.insert(mapModel)){
                throw new CacheException("save map cache failed!");
            }
        }

    }

    @Override
    public MapModel loadMapCache(Context context, long mapId) {
        // As in saveCache, this map's own file is opened.
        if (!open(context, DB_PREFIX + mapId + DB_SUFFIX))
            return null;

        if(readableDB == null)
            readableDB = mDBHelper.getReadableDatabase();

        try {
            // Looks up mapId inside that map's own file. Any exception, like a failed open, ends
            // in null.
            return getMapDao().query(mapId);
        } catch (CacheException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized boolean deleteCache(Context context, long mapId) {
        // First closes the open handle, whichever map it belongs to, and drops the DAOs.
        // deleteDatabase then reports whether the file was removed.
        destroy();
        return context.deleteDatabase(DB_PREFIX + mapId + DB_SUFFIX);
    }

    @Override
    public void destroy() {
        // Releases only the handle and the DAOs. The singleton, helper and model factory remain,
        // so the next open works as usual.
        close();
        init();
    }

    /**
     * One listener is created on first use and shared by every helper this manager builds.
     */
    private DBHelper.OnDBStateChangeListener getOnDBStateChangeListener() {
        if (this.mListener == null) {
            this.mListener = new DBHelper.OnDBStateChangeListener() {
                @Override
                public void onDBCreate(SQLiteDatabase db) {
                    initTable(db);
                }

                @Override
                public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
            };
        }
        return this.mListener;
    }

    /**
     * Creates the tables in the order maps, buildings, floors, pois. A SQLException skips the
     * remaining statements and is logged instead of thrown, so opening the file still succeeds.
     */
    private void initTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        try {
            db.execSQL(SqlFactory.createMapTableSql());
            db.execSQL(SqlFactory.createBuildTableSql());
            db.execSQL(SqlFactory.createFloorTableSql());
            db.execSQL(SqlFactory.createPOITableSql());
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e("DB", "init table error");
        }
    }
}
