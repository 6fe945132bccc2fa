/*
 * Bundles the route display settings for adaptive clipping: a LineMode value, the clip animation
 * point with its direction vector, and a flag for the fallback clip case. The static block calls
 * nRegister when the class is initialized.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.geos.Coordinate;

/**
 * 自适应，切除需要使用的参数
 */
public class NavigateMapOperate {
	
	/**
	 * 路径默认选择模式
	 * @see com.obrilio.nagrand.navigate.LineMode
	 */
	public int mMode;
	
	/**
	 * 切除动画播放点
	 */
	public Coordinate mClipCoordinate;
	
	/**
	 * 切除动画播放点方向向量X轴
	 */
	public double mDirectionX;
	
	/**
	 * 切除动画播放点方向向量Y轴
	 */
	public double mDirectionY;
	
	/**
	 * 切除动画播放点方向向量Z轴
	 */
	public double mDirectionZ;
	
	/**
	 * 是否启用异常的切除参数
	 * 例：从上层切除某个位置点，但是同层没有点与上层位置点规划路线，这时启用一个随机点进行切除
	 */
	public boolean mIsUnusual;
	
	/**
	 * Takes an existing Coordinate; mIsUnusual stays false.
	 */
	public NavigateMapOperate(Coordinate clipCoordinate, int mode, double directionX, double directionY, double directionZ) {
		this.mMode = mode;
		this.mClipCoordinate = clipCoordinate;
		this.mDirectionX = directionX;
		this.mDirectionY = directionY;
		this.mDirectionZ = directionZ;
	}
	
	/**
	 * Leaves every field at its default: mode 0 (LineMode.DEFAULT), a null clip point, a zero
	 * direction and mIsUnusual false.
	 */
	public NavigateMapOperate() {
	}
	
	public NavigateMapOperate(int mode, double directionX, double directionY, double directionZ, double clipX, double clipY, double clipZ, boolean isUnusual) {
		this.mMode = mode;
		this.mDirectionX = directionX;
		this.mDirectionY = directionY;
		this.mDirectionZ = directionZ;
		// Builds the clip point from flat x, y, z values.
		this.mClipCoordinate = new Coordinate(clipX, clipY, clipZ);
		this.mIsUnusual = isUnusual;
	}
	
	private static native void nRegister();

    static {
        nRegister();
    }

}
