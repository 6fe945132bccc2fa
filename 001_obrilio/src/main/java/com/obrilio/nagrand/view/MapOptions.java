/*
 * Holds the flags that say which gestures the map controller accepts. Each setter returns this
 * same object, so calls can be chained, as in new
 * MapOptions().setRotateEnabled(false).setSkewEnabled(false).
 */
package com.obrilio.nagrand.view;

/**
 * 地图控制器的操作对象
 */
public class MapOptions {
	private boolean zoomEnabled = true;
	private boolean moveEnabled = true;
	private boolean rotateEnabled = true;
	private boolean sigleTapEnabled = true;
	/**
	 * This false initializer does not last: the constructor sets the field to true, so a new
	 * MapOptions starts with every gesture enabled.
	 */
	private boolean skewEnabled = false;
	private boolean doubleTapEnabled = true;
	/**
	 * Like skewEnabled, the constructor resets this to true.
	 */
	private boolean longPressEnabled = false;

	public MapOptions() {
		super();
		// These assignments run after the field initializers, so they override the false values
		// declared above.
		this.skewEnabled = true;
		this.longPressEnabled = true;
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}
	/**
	 * 可以理解为设置地图是否支持缩放
	 * @param zoomEnabled
	 * @return 当前对象
	 */
	public MapOptions setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		// Returning this lets the next setter be called directly on the result.
		return this;
	}

	public boolean isMoveEnabled() {
		return moveEnabled;
	}
	/**
	 * 可以理解为设置地图是否支持平移
	 * @param moveEnabled
	 * @return 当前对象
	 */
	public MapOptions setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
		return this;
	}
	/**
	 * 地图是否支持旋转
	 * @return
	 */
	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public MapOptions setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
		return this;
	}
	/**
	 * 地图是否支持单击
	 * @return
	 */
	public boolean isSigleTapEnabled() {
		return sigleTapEnabled;
	}

	public MapOptions setSigleTapEnabled(boolean sigleTapEnabled) {
		this.sigleTapEnabled = sigleTapEnabled;
		return this;
	}
	
	/**
	 * 地图是否支持斜拉
	 * @return
	 */
	public boolean isSkewEnabled() {
		return skewEnabled;
	}

	public MapOptions setSkewEnabled(boolean skewEnabled) {
		this.skewEnabled = skewEnabled;
		return this;
	}
	/**
	 * 地图是否支持双击
	 * @return
	 */
	public boolean isDoubleTapEnabled() {
		return doubleTapEnabled;
	}

	public MapOptions setDoubleTapEnabled(boolean doubleTapEnabled) {
		this.doubleTapEnabled = doubleTapEnabled;
		return this;
	}
	/**
	 * 地图是否支持长按
	 * @return
	 */
	public boolean isLongPressEnabled() {
		return longPressEnabled;
	}

	public MapOptions setLongPressEnabled(boolean longPressEnabled) {
		this.longPressEnabled = longPressEnabled;
		return this;
	}

}
