/*
 * Abstract base for positioning managers that may be backed by a native object through Ref. It
 * keeps a Ptr to that object, a Filter and a change listener. Both the filter and the listener
 * fall back to no-op DEFAULT objects, so subclasses can call them without null checks. Subclasses
 * implement start, stop and close and report progress as LocationStatus events through the
 * listener. destructor releases the Ref side first and only then resets the Ptr.
 */
package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 功能描述: 定位管理类
 *
 */
public abstract  class PositioningManager<T> extends Ref{

    /**
     * Reads the address through the Ptr, so for a manager built with Ptr.NULLPTR it returns
     * whatever that shared Ptr holds, and after destructor it returns NULLPTR's address.
     */
    public static long getPtrAddress(PositioningManager object){
        return  object.ptr.getPtrAddress();
    }

    /**
     * Set by both constructors; destructor swaps it for Ptr.NULLPTR but leaves the object itself
     * in place.
     */
    private Ptr ptr ;


    /**
     * 获取PositoningManager的状态.
     */
    public enum LocationStatus {
        /**
         * These integers are what getState(int) matches on, so changing one changes how raw codes
         * are decoded.
         */
        START(0),//启动
        STOP(1),//暂停
        CLOSE(2),//关闭
        MOVE(3),//移动
        ENTER(4),//进入
        OUT(5),//离开
        HEART_BEAT(6),
        ERROR(7);

        /**
         * The State.
         */
        int state;

        /**
         * Linear search over values(); a code with no matching constant falls back to ERROR, e.g.
         * getState(3) gives MOVE while getState(9) gives ERROR.
         */
        public static LocationStatus getState(int state){
            for (LocationStatus resourceState : LocationStatus.values()) {
                if (resourceState.state == state) {
                    return resourceState;
                }
            }
            return ERROR;
        }

        LocationStatus(int state){
            this.state = state;
        }


        public int getState() {
            return state;
        }

    }


    /**
     * 功能描述: 定位状态的监听
     *
     */
    public interface  OnLocationChangeListener<NT>{

        /**
         * 默认
         */
        static final OnLocationChangeListener DEFAULT =
            new OnLocationChangeListener() {
                @Override
                public void onLocationChange(
                    LocationStatus status,
                    Object oldLocation,
                    Object newLocation) {}
            };

        /**
         * In this package START, STOP, CLOSE and ERROR are sent with both locations null; only
         * MOVE carries the previous and current location.
         */
        public void onLocationChange(
            LocationStatus status,
            NT oldLocation,
            NT newLocation);
    }


    //默认值
    protected Filter filter = Filter.DEFAULT;

    //默认值
    protected OnLocationChangeListener<T> listener = OnLocationChangeListener.DEFAULT;


    /**
     * 构造
     *
     * @param ptrAddress 地址
     * @param memOwn   是否是拥有者
     */
    protected  PositioningManager(long ptrAddress,  boolean memOwn) {
        super(ptrAddress, memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this) ;
    }

    /**
     * Takes address and ownership from an existing Ptr instead of creating one, so passing
     * Ptr.NULLPTR gives a manager with no native object.
     */
    protected PositioningManager(Ptr ptr){
        super(ptr.getPtrAddress(),ptr.isOwner());
        this.ptr = ptr ;
    }


    /**
     * 监听定位状态
     * @param listener
     */
    public void setOnLocationChangeListener(OnLocationChangeListener<T> listener){
        // Null restores DEFAULT, keeping the field non-null so event calls need no guard.
        this.listener = null == listener ? OnLocationChangeListener.DEFAULT : listener;
    }

    /**
     * 开始
     */
    public abstract void start();

    /**
     * 暂停
     */
    public abstract void stop();

    /**
     * 关闭
     */
    public abstract void close();

    /**
     * 设置定位过滤器
     * @param filter
     */
    public void setFilter(final Filter filter){
        // Null restores Filter.DEFAULT for the same reason, so filter can always be called.
        this.filter = null == filter ? Filter.DEFAULT : filter;
    }


    @Override
    public int destructor(){
        super.destructor();
        // Done after super.destructor so later address reads see NULLPTR instead of the released
        // address.
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }


}
