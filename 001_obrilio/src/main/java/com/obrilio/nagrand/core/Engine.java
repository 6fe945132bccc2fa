/*
 * Lazily creates one process-wide native engine and configures it before licensing. getInstance
 * builds the singleton through new_Engine. The constructor wraps that address twice: Ref keeps a
 * holder on the upcast address, while this class keeps its own holder on the raw address that the
 * address-taking natives here receive. startWithLicense prepares storage folders and device
 * properties, then calls the native license check last. destructor clears both holders.
 */
package com.obrilio.nagrand.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

public class Engine extends Ref {
    static {
        System.loadLibrary("nagrand");
    }
    private static final String ROOT_FOLDER_NAME = "Nagrand";
    private static final String DEFAULT_CACHE_FOLDER = "cache";
    private static final String DEFAULT_CACHE_ICON_Folder = "icon";

    /**
     * Volatile so the double-checked lock in getInstance never exposes a partly built engine.
     */
    private volatile static Engine INSTANCE = null;
    /**
     * Returns the raw engine address from this class's holder, not the upcast address held by Ref.
     */
    public static long getPtrAddress(Engine object) {
        return object.ptr.getPtrAddress();
    }
    private Ptr ptr;
    public static Engine getInstance() {
        if (INSTANCE == null) {
            synchronized (Engine.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Engine();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Both holders are built from the same address and ownership flag; the one in Ref gets the
     * address after upcast.
     */
    private Engine(long ptr, boolean memOwn) {
        super(upcast(ptr), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptr, memOwn,
                this);
    }

    private Engine() {
        this(new_Engine(), true);
    }
    private static native long upcast(long addrPtr);
    private static native long new_Engine();
    private static native void startWithLicense(long addrPtr, String key);
    private static native void nAddProperty(long addrPtr, String key, String value);
    private static native String nGetProperty(long addrPtr, String key);
    private static native void shutdown(long addrPtr);
    private static native void nClearIconCache(long addrPtr);

    //设置资源目录
    private static native void nSetRootFolder(String path);
    private static native void nDPI(long addrPtr, float dpi);

    /**
     * 校验引擎授权
     * 
     * @param key
     *            授权码
     */
    public void startWithLicense(String key,Context context) {

        // A missing key or context leaves the engine unlicensed and unconfigured, and no error is
        // raised.
        if(null == key || null == context){
            return;
        }
        // Folders derive from external storage: with storage at /sdcard, the cache is
        // /sdcard/Nagrand/cache and icons go to /sdcard/Nagrand/cache/icon.
        this.setRootFolder(Environment.getExternalStorageDirectory() + File.separator);
        //设置缓存路径
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + ROOT_FOLDER_NAME + File.separator + DEFAULT_CACHE_FOLDER);
        // Directories are created before their paths are handed to the engine as properties.
        if (!file.exists()) {
            file.mkdirs();
        }
        this.addProperty("cache_folder", file.getAbsolutePath());

        file = new File(Environment.getExternalStorageDirectory()
                + File.separator + ROOT_FOLDER_NAME + File.separator + DEFAULT_CACHE_FOLDER +  File.separator + DEFAULT_CACHE_ICON_Folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.addProperty("cache_icon_folder", file.getAbsolutePath());

        //设置dpi
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Density is sent twice, as a string property and as a float through nDPI.
        this.addProperty("dpi", String.valueOf(displayMetrics.densityDpi));
        nDPI(ptr.getPtrAddress(), displayMetrics.densityDpi);

        // 添加版本信息
        this.addProperty("device", Build.MODEL);
        this.addProperty("OS", "Android");
        this.addProperty("OS_Version", Build.VERSION.RELEASE);
        this.addProperty("macAddress", NAGTools.getMacAddress(context));

        // All device and folder properties are already in place when the native license call runs.
        startWithLicense(ptr.getPtrAddress(), key);
    }

    /**
     * 添加参数
     * 
     * @param key
     *            关键字
     * @param value
     *            值
     */
    public void addProperty(String key, String value) {
        // A null key or value is dropped silently rather than passed to native code.
        if (null == key || null == value) {
            return;
        }
        nAddProperty(ptr.getPtrAddress(), key, value);
    }

    /**
     * 获取属性值
     * 
     * @param key
     *            关键字
     * @return 如果存在返回对应的值，否则返回空
     */
    public String getProperty(String key) {
        // A null key short-circuits to null without a native lookup.
        if (null == key) {
            return null;
        }
        return nGetProperty(ptr.getPtrAddress(), key);
    }

    /**
     * 设置资源目录
     * 
     * @param folder
     *            路径
     */
    private void setRootFolder(String folder) {
        if (null == folder) {
            return;
        }

        nSetRootFolder(folder);
    }

    /**
     * 清除图标缓存
     */
    public void clearIconCache() {
        nClearIconCache(ptr.getPtrAddress());
    }

    /**
     * 关闭 NAG引擎
     */
    public void shutdown() {

        shutdown(ptr.getPtrAddress());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obrilio.nagrand.core.Ref#destructor()
     */
    @Override
    public int destructor() {
        // Ref.destructor drops and resets only the holder in Ref, so this class's raw-address
        // holder is reset here as well.
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }
}
