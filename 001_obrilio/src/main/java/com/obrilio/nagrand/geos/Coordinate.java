/*
 * Subclass of the JTS Coordinate that adds getters for its public x, y and z fields, so instances
 * can go straight to JTS geometry code.
 */
package com.obrilio.nagrand.geos;

/**
 * 坐标，可直接交给 JTS 使用
 */
public class Coordinate extends com.vividsolutions.jts.geom.Coordinate {

	private static final long serialVersionUID = 1L;

	public Coordinate(double x, double y) {
		super(x, y);
	}

	public Coordinate(double x, double y, double z) {
		super(x, y, z);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
