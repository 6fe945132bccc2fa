package com.obrilio.nagrand.position.wifi;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.tools.EventUtils;

/**
 * 定位管理类
 */
public class SinglePositioningManager extends PositioningManager<Location>{
	
	
	private EventAlloc locationChangeEvent;
	/**
	 * Starts as NULLPTR. The constructor replaces it with the created pointer, and destructor()
	 * resets it.
	 */
	private Ptr ptr = Ptr.NULLPTR;
	public static long getPtrAddress(SinglePositioningManager object) {
		return object.ptr.getPtrAddress();
	}

	/**
	 * 设备对应的数据类型
	 * 
	 */
	public enum DataType {

		/**
		 * These codes reach native construction through getDataType(). They must stay distinct, or
		 * getType cannot map a code back to its constant.
		 */
		MAC(0), UUID(1), IP(2), TAG(3);

		int dataType;

		private DataType(int dataType) {
			this.dataType = dataType;
		}

		public static DataType getType(int state) {
			for (DataType resourceState : values()) {
				if (resourceState.dataType == state) {
					return resourceState;
				}
			}
			// Any unknown code falls back to MAC. For example, getType(7) returns MAC.
			return MAC;
		}

		public int getDataType() {
			return dataType;
		}
	};

	/**
	 * @param macAddress
	 *            MAC 地址
	 */
	public SinglePositioningManager(String macAddress) {
		this(macAddress, null);
	}

	/**
	 * @param macAddress
	 *            MAC 地址
	 * @param appKey
	 *            秘钥
	 */
	public SinglePositioningManager(String macAddress, String appKey) {

		this(nNew(macAddress, appKey), true);
	}

	/**
	 * Every public constructor ends here with true for memOwn. The base class gets the address
	 * converted by upcast, while ptr keeps the raw address that the native calls below use.
	 */
	protected SinglePositioningManager(long ptrAddress, boolean memOwn) {
		super(upcast(ptrAddress), memOwn);
		ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	/**
	 * @param macAddress
	 *            MAC 地址
	 * @param sceneId
	 *            地图ID
	 */
	public SinglePositioningManager(String macAddress, long sceneId) {

		this(nNewBySceneId(macAddress, sceneId), true);
	}

	/**
	 * @param macAddress
	 *            MAC 地址
	 * @param appKey
	 *            秘钥
	 * @param sceneId
	 *            地图ID
	 * @param url
	 *            访问地址
	 */
	public SinglePositioningManager(String macAddress, String appKey,
			long sceneId, String url) {

		this(nNewByurl(macAddress, appKey, sceneId, url), true);
	}

	@Override
	public void stop() {

		nStop(ptr.getPtrAddress());

	}

	/**
	 * 
	 * @param type
	 *            设备对应的数据类型（MAC地址、UUID、IP、TAG）
	 * @param id
	 *            设备对应的数据 （MAC地址、UUID、IP、TAG）
	 */
	public SinglePositioningManager(DataType type, String id) {
		this(type, id, null);
	}

	/**
	 * 
	 * @param type
	 *            设备对应的数据类型 （MAC地址、UUID、IP、TAG）
	 * @param id
	 *            设备对应的数据 （MAC地址、UUID、IP、TAG）
	 * @param appKey
	 *            秘钥
	 */
	public SinglePositioningManager(DataType type, String id, String appKey) {

		this(type, id, appKey, null);

	}

	/**
	 * 
	 * @param type
	 *            设备对应的数据类型 （MAC地址、UUID、IP、TAG）
	 * @param id
	 *            设备对应的数据 （MAC地址、UUID、IP、TAG）
	 * @param appKey
	 *            秘钥
	 * @param domain
	 *            访问地址
	 */
	public SinglePositioningManager(DataType type, String id, String appKey,
			String domain) {
		// Passes 0 as the collection ID when none is given.
		this(nNewByDataType(type.getDataType(), id, appKey, 0, domain), true);
	}

	/**
	 * 
	 * @param type
	 *            设备对应的数据类型 （MAC地址、UUID、IP、TAG）
	 * @param id
	 *            设备对应的数据 （MAC地址、UUID、IP、TAG）
	 * @param appKey
	 *            秘钥
	 * @param collectionID
	 *            地图ID
	 * @param domain
	 *            访问地址
	 */
	public SinglePositioningManager(DataType type, String id,
			String appKey, long collectionID, String domain) {
		this(nNewByDataType(type.getDataType(), id, appKey, collectionID,
				domain), true);
	}

	@Override
	public void setOnLocationChangeListener(
			OnLocationChangeListener<Location> listener) {
		super.setOnLocationChangeListener(listener);
		// The native callback is registered only once, on the first call. Later calls only replace
		// the listener that the callback reads. Events that arrive while the listener is null are
		// dropped.
		if (locationChangeEvent == null) {
			locationChangeEvent = new EventAlloc() {
				@Override
				public void call(Object[] objects) {
					if (SinglePositioningManager.this.listener == null) {
						return;
					}
					// The arguments arrive in the order declared by params(): the status code,
					// then the native address of the old location, then that of the new one.
					LocationStatus status = LocationStatus.getState(((Integer) objects[0]).intValue());
					// Both locations are wrapped with false, unlike the true that this class's
					// constructors pass for objects they create.
					Location old_location = new Location(
							((Long) objects[1]).longValue(), false);
					Location new_location = new Location(
							((Long) objects[2]).longValue(), false);
					// A filter result of true suppresses a MOVE, so the listener is called only
					// when the filter returns false. Other statuses carry no fix and are not filtered.
					if(status != LocationStatus.MOVE || !SinglePositioningManager.this.filter.filter(old_location, new_location)){
					SinglePositioningManager.this.listener.onLocationChange(status,
							old_location, new_location);
					}
				}

				@Override
				public String[] params() {
					// This must list the same types, in the same order, as the casts in call().
					return new String[] {
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Long.class) };
				}
			};
			locationChanged(ptr.getPtrAddress(), locationChangeEvent);
		}
	}

	@Override
	public void start() {
		nStart(ptr.getPtrAddress());
	}

	@Override
	public void close() {
		nClose(ptr.getPtrAddress());
	}

	public void setTimeout(long time) {
		nSetTimeout(ptr.getPtrAddress(), time);
	}

	@Override
	public int destructor() {
		super.destructor();
		// Reset after the base destructor, so later native calls from this object receive
		// NULLPTR's address instead of the old one.
		ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	private static native long upcast(long addr);

	private static native long nNew(String id, String appKey);

	private static native long nNewBySceneId(String id, long collectionID);

	private static native long nNewByurl(String id, String appKey,
			long collectionID, String url);

	private static native long nNewByDataType(int type, String id, String appKey,
			long collectionID, String domain);

	private static native void nStart(long addr);

	private static native void nStop(long addr);

	private static native void nClose(long addr);

	private static native void locationChanged(long addr, EventAlloc listener);

	private static native void nSetPoll(long addr, boolean poll);

	private static native void nSetInterval(long addr, long interval);

	private static native void nSetTimeout(long addr, long time);

	public void setPoll(boolean isPoll) {
		nSetPoll(ptr.getPtrAddress(), isPoll);
	}

	public void setInterval(long interval) {
		nSetInterval(ptr.getPtrAddress(), interval);
	}

}
