/*
 * Plain holder built with all three values at once; its fields stay public and mutable, and
 * mNavigateMapOperate is stored as given, null included.
 */
package com.obrilio.nagrand.navigate;

/**
 * 动态导航的结果，由本地代码创建
 */
public class DynamicNavigateWrapper {

	/**
	 * 动态导航状态
	 * @see com.obrilio.nagrand.navigate.DynamicNavigateStatus
	 */
	public int mStatus;

	/**
	 * 当前位置的导航动作
	 * @see com.obrilio.nagrand.navigate.DynamicNavigateAction
	 */
	public int mAction;

	/**
	 * 交给地图的操作：路径上的切除点、该点的方向，以及是否偏离路径
	 */
	public NavigateMapOperate mNavigateMapOperate;

	public DynamicNavigateWrapper(int status, int action, NavigateMapOperate navigateMapOperate) {
		this.mStatus = status;
		this.mAction = action;
		this.mNavigateMapOperate = navigateMapOperate;
	}
}
