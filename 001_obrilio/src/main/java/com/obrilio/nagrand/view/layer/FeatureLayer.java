/*
 * Java handle on a native feature layer. Features or whole collections are added to it, and then
 * found, shown or hidden, moved, rotated, recoloured, restyled or given a level, either by feature
 * id or by matching a key/value attribute. Each operation fetches this class's own child pointer
 * from the shared Ptr, which the constructor registered, and passes that address to a native call.
 * Objects added to the layer have transferOwner called on their Ptr after the native add. After
 * destructor the child pointer is reset to NULLPTR.
 */
package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.util.CoordinateOffset;

import java.util.ArrayList;
import java.util.List;

public class FeatureLayer extends Layer {

	/**
	 * Returns the address this class registered, not the upcast address handed to Layer, so native
	 * code gets the feature-layer pointer.
	 */
	public static long getPtrAddress(FeatureLayer object) {
		return object.getPtr().getChild(object.index).getPtrAddress();
	}

	private static native long upcast(long ptrAddress);

	private static native long nNew(long p);

	private static native long nNewByName(String name);

	private static native void nSetCoordinateOffset(long p, long coordinateOffset);

	private static native void nAddFeature(long p, long feature);

	private static native void nAddFeatures(long p, long featureCollection);

	private static native void nClearFeatures(long p);

	private static native void nRotateRenderableByAngle(long p, long renderableId,
													   double angle);

	private static native void nVisibleRenderable(long p, String key, long value, boolean isVisible);

	private static native void nVisibleAllRenderable(long p, boolean isVisible);

	private static native void nMoveFeature(long p, long id, float x, float y,
			float z, boolean animator, int continueTime);

	private static native void nRotateFeature(long p, long id, double angle,
			boolean animator, int continueTime);
	private static native void nRotateFeatureByVector(long p, long id, float x, float y,
													 float z);

	private static native boolean nSetRenderableColor(long p, long id, int color);

	private static native boolean nResetOriginStyle(long p, long id);

	private static native boolean nResetOriginStylebyValue(long p,String key, long value);

	private static native void nUpdateRenderableStyle(long p, long id,
                                                      long styleId);

	private static native void nUpdateRenderableStylebyValue(long p,
			String key, long value, long styleId);

	private static native long[] nSearchFeature(long p, String key, long value);

	private static native boolean nSetRenderableLevel(long p, long id, int level);

	private static native boolean nSetRenderableLevelByValue(long p, String key,
			long value, int level);

	/**
	 * Slot of this class's child in the shared Ptr, as returned by PtrProvider. Layer keeps its
	 * own separate slot in the same Ptr.
	 */
	private final int index;

	public FeatureLayer(FeatureCollection item) {
		this(nNew(FeatureCollection.getPtrAddress(item)), true);
		// transferOwner runs only after the native layer has been built from the collection.
		item.getPtr().transferOwner();
	}

	/**
	 * 创建FeatureLayer
	 * 
	 * @param name
	 *            图层名称
	 */
	public FeatureLayer(String name) {
		this(nNewByName(name), true);
	}

	/**
	 * Layer receives the upcast address, while this class registers the raw one, so each level of
	 * the hierarchy keeps its own address in the same Ptr.
	 */
	public FeatureLayer(final long ptrAddress, final boolean memOwn) {
		super(upcast(ptrAddress), memOwn);
		this.index = PtrProvider.getInstance().createPtr(ptrAddress, memOwn,
				this, this.getPtr());
	}

	/**
	 * 设置坐标偏移
	 * 
	 * @param coordinateOffset
	 *            若参数为null，不进行偏移
	 */
	public void setCoordinateOffset(CoordinateOffset coordinateOffset) {
		// A null offset makes no native call, so any offset set earlier stays in place rather than
		// being cleared.
		if (coordinateOffset == null) {
			return;
		}
		nSetCoordinateOffset(this.getPtr().getChild(this.index).getPtrAddress(), CoordinateOffset.getPtrAddress(coordinateOffset));
	}

	/**
	 * 添加要素（FeatureLayer）
	 * 
	 * @param feature
	 *            若参数为null，忽略此次调用
	 */
	public void addFeature(Feature feature) {
		if (feature == null) {
			return;
		}
		nAddFeature(this.getPtr().getChild(this.index).getPtrAddress(), Feature.getPtrAddress(feature));
		// transferOwner follows the native add, in the same order as in addFeatures and the
		// collection constructor.
		feature.getPtr().transferOwner();
	}

	/**
	 * 添加要素集合（FeatureLayer）
	 * 
	 * @param featureCollection
	 *            若参数为null，忽略此次调用
	 */
	public void addFeatures(FeatureCollection featureCollection) {
		if (featureCollection == null) {
			return;
		}
		nAddFeatures(this.getPtr().getChild(this.index).getPtrAddress(), FeatureCollection.getPtrAddress(featureCollection));
		featureCollection.getPtr().transferOwner();
	}

	/**
	 * Rotate Renderable by angle.
	 */
	@Deprecated
	public void rotateRenderable(long value, double angle) {
		nRotateRenderableByAngle(this.getPtr().getChild(this.index).getPtrAddress(), value, angle);
	}

	/**
	 * 将指定key、value与图层中Feature的属性匹配的Feature图形设置为可见/不可见
	 */
	public void visibleRenderable(String key, Value value, boolean isVisible) {
		nVisibleRenderable(this.getPtr().getChild(this.index).getPtrAddress(), key, Value.getPtrAddress(value), isVisible);
	}

	/**
	 * 根据key及value搜索此图层内满足条件的Feature，若无返回null
	 */
	public List<Feature> searchFeature(String key, Value value) {
		final long[] featurePtrAddressArray = nSearchFeature(this.getPtr().getChild(this.index).getPtrAddress(), key, Value.getPtrAddress(value));
		// A null result and an empty native result both map to null, never to an empty list, so
		// callers must check for null.
		if (featurePtrAddressArray == null || featurePtrAddressArray.length == 0) {
			return null;
		}
		List<Feature> featureList = new ArrayList<Feature>();
		for (long featurePtrAddress : featurePtrAddressArray) {
			// Wrappers are created with memOwn false, so the returned Features do not own the
			// native features they point to.
			featureList.add(new Feature(featurePtrAddress, false));
		}
		return featureList;
	}

	/**
	 * 将图层内所有Feature图形设置为可见/不可见
	 */
	public void visibleAllRenderable(boolean isVisible) {
		nVisibleAllRenderable(this.getPtr().getChild(this.index).getPtrAddress(), isVisible);
	}

	/**
	 * 清除图层内所有要素
	 */
	public void clearFeatures() {
		nClearFeatures(this.getPtr().getChild(this.index).getPtrAddress());
	}

	@Deprecated
	public void moveFeature(long id, Types.Point offsetCoordinatePoint) {
		// Uses no animation and a continueTime of 2000, the same defaults as the Coordinate
		// overload below.
		moveFeature(id, offsetCoordinatePoint, false, 2000);
	}

	public void moveFeature(long id, Coordinate offsetCoordinatePoint) {
		moveFeature(id, offsetCoordinatePoint, false, 2000);
	}

	@Deprecated
	public void moveFeature(long id, Types.Point offsetCoordinatePoint,
			boolean animator, int continueTime) {
		// Each component is cast to float, so the offset reaches native code with float precision.
		nMoveFeature(this.getPtr().getChild(this.index).getPtrAddress(), id, (float) offsetCoordinatePoint.x,
				(float) offsetCoordinatePoint.y, (float) offsetCoordinatePoint.z, animator,
				continueTime);
	}

	public void moveFeature(long id, Coordinate offsetCoordinatePoint,
							boolean animator, int continueTime) {
		// Same float cast as the Types.Point overload, taken from the getters instead of the
		// fields.
		nMoveFeature(this.getPtr().getChild(this.index).getPtrAddress(), id, (float) offsetCoordinatePoint.getX(),
				(float) offsetCoordinatePoint.getY(), (float) offsetCoordinatePoint.getZ(), animator,
				continueTime);
	}

	/**
	 * 设置要素的颜色（FeatureLayer）
	 * 
	 * @param id
	 *            featureId
	 * @param color
	 *            要素的颜色
	 */
	public boolean setRenderableColor(long id, int color) {

		return nSetRenderableColor(this.getPtr().getChild(this.index).getPtrAddress(), id, color);
	}

	/**
	 * 恢复原来样式 (FeatureLayer)
	 * 
	 * @return boolean
	 */
	public boolean resetOriginStyle(long id){
		return nResetOriginStyle(this.getPtr().getChild(this.index).getPtrAddress(), id);
	}
	/**
	 * 恢复原来样式 (FeatureLayer)
	 * 
	 * @return boolean
	 */
	public boolean resetOriginStyle(String key, Value value){
		// A null key, an empty key or a null value returns false without a native call, so false
		// can mean either rejected input or a native result.
		if(key == null || value == null || key.length() == 0){
			return false;
		}
		return nResetOriginStylebyValue(this.getPtr().getChild(this.index).getPtrAddress(), key, Value.getPtrAddress(value));
	}

	public void updateRenderableStyle(long id, long styleId) {
		nUpdateRenderableStyle(this.getPtr().getChild(this.index).getPtrAddress(), id, styleId);
	}

	public void updateRenderableStyle(String key, Value value, long styleId) {
		// Same guard as resetOriginStyle, but rejected input gives no signal here, because the
		// method returns void.
		if(key == null || value == null || key.length() == 0){
			return ;
		}
		nUpdateRenderableStylebyValue(this.getPtr().getChild(this.index).getPtrAddress(), key, Value.getPtrAddress(value), styleId);
	}

	public void rotateFeature(long id, double angle) {
		// Uses no animation and a continueTime of 0, unlike the 2000 used by the short moveFeature
		// overloads.
		rotateFeature(id, angle, false, 0);
	}

	public void rotateFeature(long id, double angle, boolean animator,
							  int continueTime) {
		nRotateFeature(this.getPtr().getChild(this.index).getPtrAddress(), id, angle, animator,
				continueTime);
	}

	/**
	 * 设置Feature的level (FeatureLayer)
	 *
	 * @param id
	 *            feature的id
	 * @param level
	 *            Feature图形的level等级
	 * @return level是否设置成功
	 */
	public boolean setRenderableLevel(long id, int level) {

		return nSetRenderableLevel(this.getPtr().getChild(this.index).getPtrAddress(), id, level);
	}

	/**
	 * 根据key、value设置Feature的level (FeatureLayer)
	 *
	 * @param key
	 *            key
	 * @param value
	 *            value
	 * @param level
	 *            Feature图形的level等级
	 * @return level是否设置成功
	 */
	public boolean setRenderableLevel(String key, Value value, int level) {

		return nSetRenderableLevelByValue(this.getPtr().getChild(this.index).getPtrAddress(), key, Value.getPtrAddress(value), level);
	}

	/**
	 * 按方向向量(x,y,z)旋转Feature
	 */
	public void rotateFeature(long id, Coordinate vector) {
		nRotateFeatureByVector(this.getPtr().getChild(this.index).getPtrAddress(), id, (float) vector.getX(), (float) vector.getY(), (float) vector.getZ());
	}

	@Override
	public int destructor() {
		// Layer's teardown runs first, and then this class's slot is reset to NULLPTR, so this
		// object no longer holds the old feature-layer address.
		super.destructor();
		this.getPtr().getChild(this.index).reset(Ptr.NULLPTR);
		return 0;
	}
}
