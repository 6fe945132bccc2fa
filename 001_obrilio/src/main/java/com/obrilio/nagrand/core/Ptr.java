/*
 * Holder for a native object address, its ownership flag, child holders and the Java wrapper
 * behind it; reset copies another holder's state in, and release gives up the address. NULLPTR
 * reports address 0, released and not owner, and ignores every mutation.
 */
package com.obrilio.nagrand.core;

public interface Ptr {

	public long getPtrAddress();

	public void transferOwner();

	public boolean isRelase();

	public boolean isOwner();

	public int addChild(Ptr child);

	public Ptr getChild(int index);

	/**
	 * 将 ptr 地址内容传递給当前ptr
	 * 
	 * @param ptr
	 */
	public void reset(Ptr ptr);

	public CPPObject getCPPObject();

	/**
	 * 备份 object 信息，在 Ptr 为 Prester 类型之中使用
	 * 
	 * @param object
	 */
	public int alloc(CPPObject object);

	public int release();

	/**
	 * 空ptr
	 */
	Ptr NULLPTR = new Ptr() {

		public long getPtrAddress() {
			return 0;
		}

		public void transferOwner() {
		}

		public boolean isRelase() {
			return true;
		}

		public boolean isOwner() {
			return false;
		}

		public int addChild(Ptr child) {
			return 0;
		}

		public Ptr getChild(int index) {
			// A child lookup on the empty holder yields the empty holder itself, so chained
			// getChild calls do not return null.
			return NULLPTR;
		}

		@Override
		public void reset(Ptr ptr) {
		}

		@Override
		public CPPObject getCPPObject() {
			return CPPObject.VOID;
		}

		@Override
		public int alloc(CPPObject object) {
			return 0;
		}

		@Override
		public int release() {
			return 0;
		}
	};

}
