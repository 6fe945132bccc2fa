package com.obrilio.nagrand.mj.navigate;

import android.util.SparseArray;

import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.model.CoordinateModel;

import java.util.List;

/**
 * Route queries take a route index, and for parts also a part index, into the routes produced by
 * requestNavigateRoute.
 */
public interface IMJNavigateManager {

	/**
	 * Set through setRequestNavigateListener to observe requestNavigateRoute; requestFinish
	 * receives one NavigateState describing the outcome.
	 */
	public static interface RequestNavigateListener {

		public void requestStart();

		public void requestFinish(NavigateState state);
	}

	public static interface ClipNaviRouteListener {
		/**
		 * Set through setClipNaviRouteListener; receives the result of
		 * clipFeatureCollectionByCoordinate.
		 */
		public void endClipNaviRoute(boolean success, FeatureCollection route);
	}

	public static enum NavigateState {
		/**
		 * Each constant carries an explicit integer code, from 0 for OK to 6 for NO_ROUTE_INFO.
		 * Reordering the constants changes ordinal() but not these codes.
		 */
		OK(0), FIELD(1), START_POINT_ILLEGAL(2), END_POINT_ILLEGAL(3), DIFFERENT_BUILDING(
				4), SERVER_ERROR(5), NO_ROUTE_INFO(6);

		int state;

		private NavigateState(int state) {
			this.state = state;
		}

		/**
		 * Returns the explicit code, not ordinal(); for example, START_POINT_ILLEGAL gives 2.
		 */
		public int getState() {
			return state;
		}
	}

	/**
	 * 设置请求路径规划监听
	 */
	public void setRequestNavigateListener(RequestNavigateListener l);

	/**
	 * 请求路径规划
	 * 
	 * @param startBuildingId
	 * @param startCoordinate
	 * @param startFloor
	 * @param endPoiId
	 * @param subEndPoiIds
	 */
	public void requestNavigateRoute(long startBuildingId, CoordinateModel startCoordinate,
			int startFloor, long endPoiId, List<Long> subEndPoiIds);

	/**
	 * 获取根据地图上的某点坐标确定的起点或终点信息
	 */
	public MJNavigatePoint getNavigatePointInfo();

	/**
	 * 路径规划的结果集总数
	 */
	public int getRouteCount();

	/**
	 * 某规划路线分段数量
	 * 
	 * @param routeId
	 */
	public int getPartCount(int routeId);

	/**
	 * 导航路线的总长度
	 * 
	 * @param routeIndex
	 */
	public double getRouteTotalLength(int routeIndex);

	/**
	 * 获取路线的楼层ID集合
	 * 
	 * @return 路线按路线顺序排列的楼层ID集合
	 */
	public List<Integer> getAllFloorIds(int routeIndex);

	/**
	 * 获取路线的后续楼层ID集合
	 * 
	 * @return 路线当前楼层的后续楼层ID集合，不包括当前楼层
	 */
	public List<Integer> getFollowFloorIds(int routeIndex, int floorId);

	/**
	 * 获得某路线某分段的GeoJSon数据
	 * 
	 * @param routeIndex
	 * @param partIndex
	 */
	public FeatureCollection getFeatureCollection(int routeIndex, int partIndex);

	/**
	 * 获得某规划路线某分段的起点终点的地图坐标
	 * 
	 * @param routeIndex
	 * @param partIndex
	 */
	public CoordinateModel[] getExtremePoiCoord(int routeIndex, int partIndex);

	/**
	 * 获得某规划路线某分段的起点终点的POI的ID
	 * 
	 * @param routeIndex
	 * @param partIndex
	 */
	public long[] getExtremePoiId(int routeIndex, int partIndex);

	/**
	 * 获得起点经过连接点的ID
	 */
	public List<Long> getStartConnectIds();

	/**
	 * 获得某条规划路线某个分段上经过连接点的ID
	 * 
	 * @param routeIndex
	 * @param partIndex
	 */
	public List<Long> getConnectIdsInPart(int routeIndex, int partIndex);

	/**
	 * 地图坐标获取“导航线”距离传入点的位置
	 * 
	 * @param mapCoordinate
	 */
	public CoordinateModel getPointOfIntersectioanByPoint(
			CoordinateModel mapCoordinate);

	/**
	 * 获取导航线最短距离
	 */
	public double getMinDistanceByPoint(int routeIndex,
			CoordinateModel mapCoordinate);

	/**
	 * 导航线被选择区域裁剪监听
	 * 
	 * @param l
	 */
	public void setClipNaviRouteListener(ClipNaviRouteListener l);

	/**
	 * 导航线被选择区域裁剪
	 * 
	 * @param regionCoordinate
	 */
	public void clipFeatureCollectionByCoordinate(int routeIndex,
			int partIndex, CoordinateModel regionCoordinate);

	/**
	 * 清除路径信息
	 */
	public void clear();

	/**
	 * 获取全部路线信息
	 */
	public SparseArray<MJNavigateRouteInfo> getAllRouteInfo();

	/**
	 * 获取某路线某分段信息
	 */
	public MJNavigateRouteInfo.MJRoutePartInfo getRoutePartInfo(int routeIndex,
			int partIndex);

}
