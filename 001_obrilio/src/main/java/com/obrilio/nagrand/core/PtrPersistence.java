/*
 * Mutable pointer holder that Java does not clean up on its own. It keeps an address, an ownership
 * flag, the CPPObject to destroy and a list of child holders that follow every reset. addChild and
 * getChild index the children under a read-write lock. reset rewrites this holder and then each
 * child from the given source. release zeroes the address and calls the stored object's destructor
 * only when this holder owns it, so alloc must run before an owning release.
 */
package com.obrilio.nagrand.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 长效 ptr, 可以在 java层管理 ptr地址 1、长效Ptr 拥有长际指针可以传递给外部
 * 
 * 2、在java层不会自动销毁ptr，如想销毁请手工调用release 然后在适当合适调用 CPPObject 对象的
 * destructor 函数
 * 
 * @FIXME 当前 ptr 支持线程安全,有待进一步验证
 * 
 */
public class PtrPersistence implements Ptr {

	private volatile long ptrAddress;

	private volatile boolean memOwn;

	private List<Ptr> ptrs;

	private CPPObject object;

	public PtrPersistence(long ptrAddress) {
		this(ptrAddress, false);
	}

	public PtrPersistence(long ptrAddress, boolean memOwn) {
		this.ptrAddress = ptrAddress;
		this.memOwn = memOwn;
		ptrs = new ArrayList<Ptr>();
	}

	public long getPtrAddress() {
		return ptrAddress;
	}

	@Override
	public int alloc(CPPObject object) {
		// Null becomes VOID so a later destructor call has a target.
		this.object = null == object ? CPPObject.VOID : object;
		return 0;
	}

	@Override
	public void transferOwner() {
		this.memOwn = false;
	}

	@Override
	public boolean isRelase() {
		// Released means address 0, whether reached by release or by reset to NULLPTR.
		return 0 == this.getPtrAddress();
	}

	@Override
	public int addChild(Ptr child) {
		if (null == ptrs) {
			ptrs = new ArrayList<Ptr>();
		}
		writeLock.lock();
		ptrs.add(child);
		// The index is read inside the lock so it matches the slot just added, even with
		// concurrent adders.
		int index = ptrs.size() - 1;
		writeLock.unlock();
		return index;
	}

	@Override
	public Ptr getChild(int index) {

		Ptr ptr = null;
		readLock.lock();
		// ArrayList.get throws IndexOutOfBoundsException for an index not returned by addChild.
		ptr = ptrs.get(index);
		readLock.unlock();
		// Missing or zeroed children read as NULLPTR.
		return null == ptr || 0 == ptr.getPtrAddress() ? Ptr.NULLPTR : ptr;
	}

	@Override
	public boolean isOwner() {
		return memOwn;
	}

	@Override
	public CPPObject getCPPObject() {
		return object;
	}

	/**
	 * 重置引用Ptr地技指针，此操作将会清空旧ptr的备份数据，所以当生命周期变化时候很容易因为出现内失效而出错 。
	 * 加此函数将用户实现在不之类函对象情况父下，实现不同子类对象的多态调用的切换
	 */
	@Override
	public void reset(Ptr ptr) {
		ptrAddress = ptr.getPtrAddress();
		memOwn = ptr.isOwner();
		this.object = ptr.getCPPObject();
		if (ptrs != null) {
			writeLock.lock();
			for (Ptr p : ptrs) {
				// Children take the source's state, not this holder's, so one call can point a
				// whole tree at a new object or clear it with NULLPTR.
				p.reset(ptr);
			}
			writeLock.unlock();
		}

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Ptr))
			return false;
		Ptr ref = (Ptr) obj;
		return this.ptrAddress == ref.getPtrAddress();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit address into 32 bits, the same mix Long.hashCode uses, consistent with
		// equals comparing addresses only.
		return (int) (ptrAddress ^ (ptrAddress >>> 32));
	}

	@Override
	public synchronized int release() {
		if (0 == ptrAddress) {
			return 0;
		}
		if (memOwn) {
			// Ownership is cleared before the destructor runs, so a re-entrant release from it
			// does not destruct twice.
			memOwn = false;
			object.destructor();
		}
		ptrAddress = 0;
		return 0;
	}

	/**
	 * Guards the child list: reads take the shared lock, while adds and resets take the exclusive
	 * one.
	 */
	ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	Lock readLock = readWriteLock.readLock();

	Lock writeLock = readWriteLock.writeLock();


}
