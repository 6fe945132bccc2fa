/*
 * Plain mutable holder with no checks; Client.Initialize reads its three fields one by one.
 */
package com.obrilio.nagrand.rtls.pdr;

/**
 * A position (x, y) with its time in milliseconds, handed to the client by value.
 */
public class LocationPair {

	public double x;
	public double y;
	public long time;

	public LocationPair(double x, double y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

}
