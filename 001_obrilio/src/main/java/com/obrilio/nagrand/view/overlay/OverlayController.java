package com.obrilio.nagrand.view.overlay;

/**
 * Places overlay cells over a map inside a container of type T.
 */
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
	 * Placeholder implementation: every method does nothing and the int methods always return 0.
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
	};
}
