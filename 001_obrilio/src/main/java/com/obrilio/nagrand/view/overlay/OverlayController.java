/*
 * Defines the contract for placing OverlayCell views inside a container of type T. Callers call
 * init with the container, then add or remove cells, set the floor, and call refresh to reposition
 * them.
 */
package com.obrilio.nagrand.view.overlay;

public interface OverlayController<T> {

    /**
     * 初始化容器
     */
	void init(T container);

    /**
     * 刷新
     */
	void refresh();

    /**
     * 添加OverlayCell
     */
	int add(OverlayCell cell);

    /**
     * 移除OverlayCell
     */
	int remove(OverlayCell cell);

    /**
     * 移除所有OverlayCell
     */
	int removeAll();

	/**
	 * 销毁Controller
	 */
	void destory();

	/**
	 * 设置当前楼层：只显示该楼层的 OverlayCell
	 */
	void setFloorId(long floorId);

	/**
	 * 隐藏所有 OverlayCell（如切换平面图时），下次 refresh 时按楼层重新显示
	 */
	void hideAll();

	/**
	 * A no-op controller: every method does nothing and each int method returns 0.
	 */
	static OverlayController DEFAULT = new OverlayController() {
		@Override
		public void refresh() {
			//EMPTY
		}

		@Override
		public int add(OverlayCell cell) {
			return 0;
		}

		@Override
		public int remove(OverlayCell cell) {
			return 0;
		}

		@Override
		public int removeAll() {
			return 0;
		}

		@Override
		public void init(Object container) {

		}

		@Override
		public void destory() {

		}

		@Override
		public void setFloorId(long floorId) {

		}

		@Override
		public void hideAll() {

		}
	};
}
