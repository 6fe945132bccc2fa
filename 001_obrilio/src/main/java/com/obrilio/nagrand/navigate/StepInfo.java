/*
 * Plain holder for one route step; the constructor turns x and y into a new two-dimensional
 * Coordinate and keeps the other values exactly as given.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

/**
 * 路径上的一步：从起点沿路径走 mLength 米，然后执行 mAction，由本地代码创建
 */
public class StepInfo {

	/**
	 * 这一步结束时的动作
	 * @see com.obrilio.nagrand.navigate.DynamicNavigateAction
	 */
	public int mAction;

	/**
	 * 所在平面图Id
	 */
	public long mFloorId;

	/**
	 * 这一步的起点
	 */
	public Coordinate mCoordinate;

	/**
	 * 这一步的长度，单位为米
	 */
	public double mLength;

	public StepInfo(int action, long floorId, double x, double y, double length) {
		this.mAction = action;
		this.mFloorId = floorId;
		this.mCoordinate = new Coordinate(x, y);
		this.mLength = length;
	}
}
