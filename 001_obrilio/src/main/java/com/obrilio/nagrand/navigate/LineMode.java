/*
 * Integer codes for drawing the route line: plain, recolored or clipped.
 */
package com.obrilio.nagrand.navigate;

public interface LineMode {
    
    /**
     * 直接连线
     */
    int DEFAULT = 0;
    
    /**
     * 连线改变颜色
     */
    int CHANGE_COLOR = 1;
    
    /**
     * 切除连线
     */
    int CLIP = 2;

}
