/*
 * Hook that decides whether a new position is reported as a MOVE; DEFAULT returns false for every
 * pair, so every move gets reported.
 */
package com.obrilio.nagrand.position;

/**
 * 功能描述: 定位过滤器，返回 true 时不上报这次移动（MOVE）
 *
 */
public interface Filter {

    /**
     * 默认，不过滤
     */
    Filter DEFAULT = new Filter() {
        @Override
        public boolean filter(Location oldLocation, Location newLocation) {
            return false;
        }
    };

    /**
     * 过滤
     *
     * @param oldLocation 上一个位置
     * @param newLocation 新位置
     * @return true 不上报这次移动, false 上报
     */
    boolean filter(Location oldLocation, Location newLocation);
}
