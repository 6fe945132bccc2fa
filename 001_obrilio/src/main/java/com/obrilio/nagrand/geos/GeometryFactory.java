/*
 * Creates native geometry wrappers. Most create methods build a JTS geometry with one shared JTS
 * factory, write it as WKB through byteNative, and wrap the returned native address as an owning
 * wrapper. createMultiPolygon over wrapper polygons passes their native addresses straight to
 * native code instead. createGeometryByPtr goes the other way and picks a wrapper class from the
 * native type number. createLinearRing stays on the Java side and returns a JTS ring for use as a
 * shell or hole.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBWriter;

import java.nio.ByteBuffer;

public class GeometryFactory {

	private static native int nGetGeometryTypeByPtr(long p);
	private static native long nGetGeometryPtrByPtr(long p);
	private static native long nCreateGeometryByObjct(ByteBuffer buffer);
	private static native long nCreateMultiPolygon(long[] ptr);

	private static com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();

	public static Point createPoint(Coordinate coordinate) {

		return new Point(byteNative(factory.createPoint(coordinate)), true);
	}

	public static LinearRing createLinearRing(Coordinate[] coordinates) {
		// A null array becomes a null sequence, which is handed to the JTS ring constructor rather
		// than rejected here.
		return createLinearRing(coordinates!=null?factory.getCoordinateSequenceFactory().create(coordinates):null);
	}

    public static LinearRing createLinearRing(com.vividsolutions.jts.geom.CoordinateSequence coordinates) {

        return new LinearRing(coordinates, factory);
    }

	public static Polygon createPolygon(LinearRing shell, LinearRing[] holes) {

		return new Polygon(byteNative(factory.createPolygon(shell,holes)), true);
	}

	public static LineString createLineString(Coordinate[] coordinates) {
		// Only this array overload returns null for null input; the sequence overload passes null
		// on to JTS.
		if(coordinates == null) {
			return null;
		}
		return new LineString(byteNative(factory.createLineString(coordinates)), true);
	}

	public static LineString createLineString(com.vividsolutions.jts.geom.CoordinateSequence coordinates) {
		return new LineString(byteNative(factory.createLineString(coordinates)), true);
	}

	public static MultiPolygon createMultiPolygon(com.vividsolutions.jts.geom.Polygon[] polygons) {
		return new MultiPolygon(byteNative(factory.createMultiPolygon(polygons)), true);
	}

	public static MultiPolygon createMultiPolygon(Polygon[] polygons) {
		if(polygons==null){
			return null;
		}

		// Addresses keep the order of the input array; a null element fails in
		// Polygon.getPtrAddress.
		long[] ptrs = new long[polygons.length];
		int index = 0;
		for(Polygon polygon : polygons) {
			ptrs[index ++] = Polygon.getPtrAddress(polygon);
		}
		return new MultiPolygon(nCreateMultiPolygon(ptrs), true);
	}

	public static MultiPoint createMultiPoint(Coordinate[] coordinates) {
		return new MultiPoint(byteNative(factory.createMultiPoint(coordinates)), true);
	}

	public static Geometry createEmptyGeometry() {

		// Wrapped directly as a GeometryCollection, with no type lookup as in createGeometryByPtr.
		return new GeometryCollection(byteNative(new com.vividsolutions.jts.geom.GeometryCollection(null, factory)), true);
	}

	/**
	 * 获取几何对象指针
	 * @param pAddress
	 * @return
	 */
	public static long castGeometyPtr(long pAddress) {

		return nGetGeometryPtrByPtr(pAddress);
	}

	public static Geometry createGeometryByPtr(long ptr,boolean memOwn){
		Geometry geometry = null;
		// Address 0 means no geometry, so null is returned before any native call.
		if(ptr == 0) {
			return geometry;
		}

		// 按原生几何类型编号创建对应的包装对象，其他类型返回 null
		int geoType = nGetGeometryTypeByPtr(ptr);
		// For example, type 2 or 5 reaches default, and the method returns null.
		switch (geoType) {
			case 0:
				geometry = new Point(ptr, memOwn);
				break;
			case 1:
				geometry = new LineString(ptr, memOwn);
				break;
			case 3:
				geometry = new Polygon(ptr, memOwn);
				break;
			case 4:
				geometry = new MultiPoint(ptr, memOwn);
				break;
			case 6:
				geometry = new MultiPolygon(ptr, memOwn);
				break;
			case 7:
				geometry = new GeometryCollection(ptr, memOwn);
				break;
			default:

				break;
		}
		return geometry;
	}

	protected static long byteNative(com.vividsolutions.jts.geom.Geometry geometry) {

		// A null geometry yields the NULLPTR address without creating anything natively.
		if(geometry == null) {
			return Ptr.NULLPTR.getPtrAddress();
		}

		WKBWriter wkbWriter = new WKBWriter();
		byte[] wkb = wkbWriter.write(geometry);
		// Native code gets a direct buffer, whose memory JNI can reach by address; flip then sets
		// the limit to the WKB length and the position to 0, so exactly those bytes are read.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(wkb.length);
		byteBuffer.put(wkb);
		byteBuffer.flip();
		return nCreateGeometryByObjct(byteBuffer);
	}

}
