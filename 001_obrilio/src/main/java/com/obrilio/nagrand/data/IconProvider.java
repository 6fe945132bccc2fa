/*
 * Wraps a native icon provider built from a root path and a cache folder, and reports icon lookups
 * to listeners. icon passes the icon name and an IconCompleteEventAlloc to native code. That event
 * declares an Integer and a String parameter, and when call runs it maps the integer to a
 * ResourceState and forwards it. The path is passed on only for the OK and CACHE states; for any
 * other state the listener gets a null path.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.tools.EventUtils;

import java.io.File;

/**
 * 图标提供者
 */
public class IconProvider extends Ref {

    private Ptr ptr;

    public static long getPtrAddress(IconProvider ip) {
        return ip.ptr.getPtrAddress();
    }

    /**
     * 图标完成监听器
     */
    public interface OnIconComplete {
        /**
         * 默认监听器实现
         */
        OnIconComplete DEFAULT = new OnIconComplete() {
            @Override
            public void onIconComplete(DataSource.ResourceState state, String path) {

            }
        };

        /**
         * 加载完成
         * @param state 状态
         * @param path 路径
         */
        void onIconComplete(DataSource.ResourceState state, String path);
    }

    /**
     * A non-static inner class, so each instance also keeps a reference to its IconProvider.
     */
    class IconCompleteEventAlloc extends EventAlloc {
        private OnIconComplete listener;
        public IconCompleteEventAlloc(OnIconComplete listener) {
            this.listener = listener;
        }
        @Override
        public String[] params() {
            // The order of these JNI class names matches the objects array in call: index 0 is the
            // state integer and index 1 is the path string.
            return new String[] {
                    EventUtils.getJNIClazzName(Integer.class),
                    EventUtils.getJNIClazzName(String.class)
            };
        }

        @Override
        public void call(Object[] objects) {
            DataSource.ResourceState state = DataSource.ResourceState.getState((Integer)objects[0]);
            String path = null;
            if (state == DataSource.ResourceState.OK || state == DataSource.ResourceState.CACHE) {
                path = (String)objects[1];
            }
            listener.onIconComplete(state, path);
        }
    }

    /**
     * 默认的构造方法
     *
     * @param root        根路径
     * @param cacheFolder 缓存文件夹
     */
    public IconProvider(String root, String cacheFolder) {
        // The native provider is created before the cache folder is checked; mkdirs also creates
        // missing parent folders, and its boolean result is ignored.
        this(new_IconProvider(root, cacheFolder), true);
        //如果没有存在的话则新建一个
        File dir = new File(cacheFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 构造方法
     *
     * @param ptrAddress 地址
     * @param memOwn     是否拥有权
     */
    protected IconProvider(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        // The raw address goes into this Ptr, while the base Ref receives the upcast address.
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 获取图标
     *
     * @param iconName 图标名称
     * @param listener 图标事件监听
     */
    public void icon(String iconName, OnIconComplete listener) {
        // Each call wraps the listener in a new event object; pass OnIconComplete.DEFAULT when no
        // callback is wanted.
        nIcon(ptr.getPtrAddress(), iconName, new IconCompleteEventAlloc(listener));
    }

    @Override
    public int destructor() {
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }
    private native static long upcast(long ptr);
    private native static long new_IconProvider(String root, String cacheFolder);
    private native static void nIcon(long ptr, String iconName, EventAlloc event);
}
