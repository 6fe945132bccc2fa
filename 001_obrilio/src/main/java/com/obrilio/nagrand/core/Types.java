/*
 * Holds Types.Point, a mutable x/y/z point whose two-argument constructor sets z to 0.
 */
package com.obrilio.nagrand.core;

public class Types {

	/**
	 * 屏幕或地图上的一个点
	 */
	public static class Point {
		public double x;
		public double y;
		public double z;

		public Point() {
		}

		public Point(double x, double y) {
			this(x, y, 0);
		}

		public Point(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
