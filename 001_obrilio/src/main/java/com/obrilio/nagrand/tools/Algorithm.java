/*
 * Tests point-in-polygon by even-odd ray casting; the second overload wraps x and y into a
 * Coordinate.
 */
package com.obrilio.nagrand.tools;

import com.obrilio.nagrand.geos.Coordinate;

/**
 * 算法工具类
 * */
public class Algorithm {
	/**
	 * 判断平面上一点是否在某多边形内
	 * 
	 * @param polygon 多边形点集
	 * @param point 坐标
	 * */
	public static boolean insidePolygon(Coordinate[] polygon, Coordinate point){
		if(polygon != null && point != null && polygon.length != 0){
			int i, j;
			boolean c = false;
			
			// j trails i, so the first edge joins the last vertex to the first, closing the
			// polygon.
			for(i = 0, j = polygon.length - 1; i < polygon.length; j = i++){
				Coordinate firstPoint = polygon[i], secondPoint = polygon[j];
				
				// An edge flips c when its half-open y-span holds point.y and its crossing lies
				// right of the point; horizontal edges never pass, so no division by zero.
				if(((firstPoint.y <= point.y && point.y < secondPoint.y) 
						|| (secondPoint.y <= point.y && point.y < firstPoint.y)) 
						&& (point.x < (secondPoint.x - firstPoint.x) * (point.y - firstPoint.y) / (secondPoint.y - firstPoint.y) + firstPoint.x))
					c = !c;
			}
			
			return c;
		}
		
		// Null or empty input counts as outside.
		return false;
	}
	
	/**
	 * 判断平面上一点是否在某多边形内
	 * 
	 * @param polygon 多边形点集
	 * @param x 横坐标
	 * @param y 纵坐标
	 * */
	public static boolean insidePolygon(Coordinate[] polygon, double x, double y){
		return insidePolygon(polygon, new Coordinate(x,y));
	}
}
