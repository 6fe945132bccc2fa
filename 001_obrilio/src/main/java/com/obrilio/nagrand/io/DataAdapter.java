/*
 * Declares which PoiModel, FloorModel and BuildingModel subclasses the cache factory instantiates;
 * each getter must return a non-null class with a no-argument constructor.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.PoiModel;

/**
 *
 * 缓存数据使用的model需要继承 PoiModel, FloorModel, BuildingModel
 * 可以利用IDataSource定制缓存格式
 *
 * 需要实现该接口并声明对应的Model的类型
 *
 */
public interface DataAdapter {

    Class<? extends PoiModel> getPoiType();

    Class<? extends FloorModel> getFloorType();

    Class<? extends BuildingModel> getBuildingType();

}
