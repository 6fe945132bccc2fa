/*
 * Base wrapper for native geometries: it holds the native address in a Ptr, reads coordinates and
 * type through static native calls, deletes on destructor and releases on finalize only when it is
 * the owner. Each subclass hands this constructor the address from its own upcast and keeps a
 * second Ptr on the original address. The nested builders collect coordinates in order; build
 * turns them into an array, returns null when there are none, and otherwise calls the subclass
 * preBuild, which creates the geometry through GeometryFactory.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.vividsolutions.jts.geom.LinearRing;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间几何图形超类
 */
public class Geometry implements CPPObject {


	public static long getPtrAddress(Geometry object) {

		return object.ptr.getPtrAddress();
	}

	/**
	 * 几何对象的指针对象
	 */
	private Ptr ptr = Ptr.NULLPTR;

	/**
	 * 构造函数
	 * @param ptrAddress
	 * @param memOwn
	 */
	protected Geometry(final long ptrAddress, final boolean memOwn) {

		super();

		this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	public Coordinate getCoordinate() {

		return nGetCoordinate(ptr.getPtrAddress());
	}

	/**
	 * 获取几何对象类型
	 * @return
	 */
	public String getGeometryType() {
		return nGetGeometryType(this.ptr.getPtrAddress());
	}

	/**
	 * 获取集合
	 * @return
	 */
	public CoordinateSequence getCoordinates() {

		// A native result of 0 means there is no sequence and gives null; any other address is
		// wrapped with memOwn true, so the returned wrapper owns it.
		long ptr_cs = nGetCoordinates(ptr.getPtrAddress());
		return ptr_cs == 0 ? null : new CoordinateSequence(ptr_cs, true);
	}

	@Override
	public final Ptr getPtr() {
		return this.ptr;
	}

	@Override
	public int destructor() {

		delete_Geometry(this.ptr.getPtrAddress());
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		if(!this.ptr.isOwner() /**如果不拥有对象，则返回*/) return;
		this.getPtr().release();
	}

	private static native void delete_Geometry(long ptrAddress);

	private static native Coordinate nGetCoordinate(long ptrAddress);

	private static native long nGetCoordinates(long ptrAddress);

	private static native String nGetGeometryType(long ptrAddress);

	public abstract static class Builder {

		private List<Coordinate> coordinateList = new ArrayList<>();
		/**
		 * Set only by build, just before preBuild runs; subclasses read it there.
		 */
		Coordinate[] coordinates;

		/**
		 * Appends in call order and keeps duplicates; with no arguments nothing changes.
		 */
		public Builder addCoodinate(Coordinate...coordinates) {
			for(Coordinate coord : coordinates) {
				coordinateList.add(coord);
			}
			return this;
		}

		public Geometry build() {
			// The list is never cleared, so a second build call includes every coordinate added
			// before it.
			this.coordinates = new Coordinate[coordinateList.size()];
			coordinateList.toArray(this.coordinates);

			if(this.coordinates.length == 0) {
				return null;
			}

			return preBuild();
		}

		protected abstract Geometry preBuild();
	}

	public static class BuilderPoint extends Builder{

		@Override
		protected Geometry preBuild() {
			return GeometryFactory.createPoint(this.coordinates[0]);
		}
	}


	public static class BuilderLineString extends Builder{

		@Override
		protected Geometry preBuild() {
			return GeometryFactory.createLineString(this.coordinates);
		}
	}

	public static class BuilderLinearRing extends Builder {

		@Override
		protected Geometry preBuild() {
			// The ring is made on the Java side with JTS and then sent to native code as WKB; if
			// createGeometryByPtr has no wrapper class for the native type number, build returns
			// null.
			LinearRing linearRing = GeometryFactory.createLinearRing(this.coordinates);
			return GeometryFactory.createGeometryByPtr(GeometryFactory.byteNative(linearRing), true);
		}
	}

	public static class BuilderPolygon extends Builder {

		/**
		 * This list holds only the holes.
		 */
		List<LinearRing> holes = new ArrayList<>();
		public BuilderPolygon addHoles(LinearRing linearRing) {
			holes.add(linearRing);
			return this;
		}

		@Override
		protected Geometry preBuild() {

			// With no holes, null is passed on as the hole array.
			LinearRing[] ls = null;
			if(holes.size() > 0) {
				ls = new LinearRing[holes.size()];
				holes.toArray(ls);
			}

			return GeometryFactory.createPolygon(GeometryFactory.createLinearRing(this.coordinates), ls);
		}
	}
}
