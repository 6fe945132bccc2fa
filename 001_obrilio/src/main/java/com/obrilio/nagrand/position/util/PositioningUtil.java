/*
 * Passes a position on one floor collection of a feature layer to native code. The Location
 * overload takes the Coordinate out of its locator and calls the Coordinate overload. That
 * overload sends the layer's native address and the x, y and z values to nPositionLocation. Both
 * return without doing anything when the layer is null or has a zero native address.
 */
package com.obrilio.nagrand.position.util;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.view.layer.FeatureLayer;

/**
 * 定位处理类
 */
public class PositioningUtil {

	/**
	 * 
	 * @param collectionIndex 楼层集合序号
	 * @param layer    楼层图层实例
	 * @param locator  定位实例
	 */
	public static void positionLocation(long collectionIndex,FeatureLayer layer,Location locator){
		// A zero native address counts the same as null here, and the locator is also checked
		// before getPoint is called on it.
		if (layer == null||FeatureLayer.getPtrAddress(layer)==0||locator==null||Location.getPtrAddress(locator)==0) {
			return;
		}
		Coordinate coordinate = locator.getPoint().getCoordinate();
		
		positionLocation(collectionIndex, layer, coordinate);
	}
	
	/**
	 * 
	 * @param collectionIndex 楼层集合序号
	 * @param layer    楼层图层实例
	 * @param coordinate  坐标实例
	 */
	public static void positionLocation(long collectionIndex,FeatureLayer layer,Coordinate coordinate){
		if (layer == null||FeatureLayer.getPtrAddress(layer)==0) {
			return;
		}
		nPositionLocation(collectionIndex, FeatureLayer.getPtrAddress(layer),
				coordinate.getX(), coordinate.getY(), coordinate.getZ());
	}
	private static native void nPositionLocation(long collectionIndex,long layerAddress, double x, double y, double z);
}
