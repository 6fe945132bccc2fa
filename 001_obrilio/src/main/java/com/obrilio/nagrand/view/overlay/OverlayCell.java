package com.obrilio.nagrand.view.overlay;

public interface OverlayCell {

    /**
     * NativeOverlayController never shows a cell that reports this floor id, since it treats -1 as
     * no floor.
     */
    long OVERLAY_DEFAULT_FLOOR_ID = -1;

    /**
     * 显示模式
     */
    enum DisplayMode {
        ALWAY, PASSIVITY, IMITIATIVE
    }

    /**
     * 初始化viewcell对象
     *
     * @param coordinate 地理坐标
     */
    void init(double[] coordinate);

    /**
     * 返回viewcell的地理坐标
     *
     * @return viewcell的地理坐标
     */
    double[] getGeoCoordinate();

    /**
     * 移动viewcell
     *
     * @param screenCoordinate 目标屏幕坐标
     */
    void position(double[] screenCoordinate);

    /**
     * 返回floor的id
     *
     * @return floor的id
     */
    long getFloorId();
}
