/*
 * Carries the dynamic navigation settings that NavigateManager.initParams passes to native code.
 * These are two mode values, the current position, floor and phone heading, and thresholds for
 * off-route distance and frequency, re-plan count and arrival distance. The static block calls
 * nRegister when the class is initialized.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

public class DynamicNavigateParams {

    /**
     * 连线模式
     * @see com.obrilio.nagrand.navigate.LineMode
     */
    public int mDynamicNavigationMode;
    
    /**
     * 转向模式
     * @see com.obrilio.nagrand.navigate.LineMode
     */
    public int mLineMode;
	
	/**
     * 当前的位置
     */
	public Coordinate mPosition;
	
	/**
	 * 当前所在的楼层
	 */
	public long mFloorId;
	
	/**
	 * 手机旋转的角度，0度代表正北方，正值代表顺时针旋转，负值代表逆时针旋转
	 */
	public float mPhoneRotateAngle;
	
	/**
     *  最大偏移距离，单位为米
     */
    public float mMaxOffsetDistance;
    
    /**
     * 点转化为线的最大偏移频率，单位为秒
     */
    public float mMaxOffsetFrequency;
    
    /**
     * 偏移重新规划的次数
     */
    public long mResetTime;
    
    /**
     * 判定已到达目的地的长度，单位为米
     */
    public float mJudgeArriveLength;
	
	public DynamicNavigateParams(int dynamicNavigationMode, int lineMode, Coordinate position, long floorId, float rotateAngle,
			float maxOffsetDistance, float maxOffsetFrequency, long resetTime, float judgeArriveLength) {
		this.mDynamicNavigationMode = dynamicNavigationMode;
		this.mLineMode = lineMode;
		this.mPosition = position;
		this.mFloorId = floorId;
		this.mPhoneRotateAngle = rotateAngle;
		this.mMaxOffsetDistance = maxOffsetDistance;
		this.mMaxOffsetFrequency = maxOffsetFrequency;
		this.mResetTime = resetTime;
		this.mJudgeArriveLength = judgeArriveLength;
	}
	
	/**
	 * Defaults: both modes CHANGE_COLOR, position (0, 0) on floor 0, heading 0 (north), 10 m
	 * offset, 1 s frequency, re-plan count 100, arrival within 3 m.
	 */
	public DynamicNavigateParams() {
		this.mLineMode = LineMode.CHANGE_COLOR;
		this.mDynamicNavigationMode = LineMode.CHANGE_COLOR;
		this.mPosition = new Coordinate(0, 0);
		this.mFloorId = 0;
		this.mResetTime = 100;
		this.mJudgeArriveLength = 3;
		this.mMaxOffsetDistance = 10f;
		this.mMaxOffsetFrequency = 1f;
		this.mPhoneRotateAngle = 0f;
	}
	
	private static native void nRegister();

    static {
        // Runs once at class initialization, before any constructor here executes.
        nRegister();
    }
}
