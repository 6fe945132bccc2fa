/*
 * Integer codes for the guidance actions of dynamic navigation: going straight, turns ahead,
 * sideways and behind, U-turn, connecting facility, floor changes, arrival, a re-plan signal and
 * undefined. Values run 0 to 13 without gaps, with UNDEFINED last.
 */
package com.obrilio.nagrand.navigate;

public interface DynamicNavigateAction {
    /**
     * 直走
     */
    int ACTION_STRAIGHT = 0;
    
    /**
     * 前方左转
     */
    int ACTION_FRONT_LEFT = 1;
    
    /**
     * 前方右转
     */
    int ACTION_FRONT_RIGHT = 2;
    
    /**
     * 左转
     */
    int ACTION_TURN_LEFT = 3;
    
    /**
     * 右转
     */
    int ACTION_TURN_RIGHT = 4;
    
    /**
     * 后方左转
     */
    int ACTION_BACK_LEFT = 5;
    
    /**
     * 后方右转
     */
    int ACTION_BACK_RIGHT = 6;
    
    /**
     * 掉头
     */
    int ACTION_TURN_BACK = 7;
    
    /**
     * 接驳设施
     */
    int ACTION_CONNECT_FACILITY = 8;
    
    /**
     * 上楼
     */
    int ACTION_UPSTAIRS = 9;
    
    /**
     * 下楼
     */
    int ACTION_DOWNSTAIRS = 10;
    
    /**
     * 到达目的地
     */
    int ACTION_ARRIVE = 11;
    
    /**
     * 重新规划返回该常值
     */
    int ACTION_RESET = 12;
    
    /**
     * 未定义
     */
    int UNDEFINED = 13;

}
