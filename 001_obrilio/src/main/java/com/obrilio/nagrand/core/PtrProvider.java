/*
 * Singleton that wraps a native address in a PtrPersistence bound to its Java owner, and can also
 * register that Ptr as a child of another Ptr.
 */
package com.obrilio.nagrand.core;

/**
 * 创建 Ptr 并把它与 CPPObject 绑定
 */
public class PtrProvider {

	private static final PtrProvider INSTANCE = new PtrProvider();

	public static PtrProvider getInstance() {
		return INSTANCE;
	}

	private PtrProvider() {
	}

	/**
	 * 创建长效 ptr，并备份 object
	 */
	public Ptr createPtr(long ptrAddress, boolean memOwn, CPPObject object) {
		Ptr ptr = new PtrPersistence(ptrAddress, memOwn);
		// The Ptr is bound to object before it is returned, so callers always receive it already
		// attached.
		ptr.alloc(object);
		return ptr;
	}

	/**
	 * 创建 ptr 并作为 parent 的子 ptr，返回其在 parent 中的序号
	 */
	public int createPtr(long ptrAddress, boolean memOwn, CPPObject object, Ptr parent) {
		// The index from addChild is what HttpCacheMethod later passes to getChild to find this
		// same Ptr again.
		return parent.addChild(createPtr(ptrAddress, memOwn, object));
	}
}
