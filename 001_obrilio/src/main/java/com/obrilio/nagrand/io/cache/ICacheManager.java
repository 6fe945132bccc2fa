/*
 * Declares a per-map cache: DAO getters for maps, buildings, floors and POIs, plus operations to
 * save, load, key and delete a map's cache by id. It also sets the model factory the DAOs use and
 * releases held resources through destroy.
 */
package com.obrilio.nagrand.io.cache;

import android.content.Context;

import com.obrilio.nagrand.io.CacheModelFactory;
import com.obrilio.nagrand.io.cache.dao.BuildingDao;
import com.obrilio.nagrand.io.cache.dao.FloorDao;
import com.obrilio.nagrand.io.cache.dao.MapDao;
import com.obrilio.nagrand.io.cache.dao.PoiDao;
import com.obrilio.nagrand.model.MapModel;

public interface ICacheManager {

    void setModelFactory(CacheModelFactory cacheModelFactory);


    MapDao getMapDao() throws CacheException;
    BuildingDao getBuildingDao() throws CacheException;
    FloorDao getFloorDao() throws CacheException;
    PoiDao getPoiDao() throws CacheException;



    String getCacheKey(Context context, long mapId);

    void saveCache (Context context, long key, MapModel mapModel) throws CacheException;

    MapModel loadMapCache(Context context, long key);

    /**
     * Reports whether that map's stored cache was removed.
     */
    boolean deleteCache(Context context, long mapId);

    void destroy();
}
