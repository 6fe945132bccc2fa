/*
 * Base for reference-counted native objects. The wrapper keeps one holder, registered with itself
 * as the object to destruct, and forwards counting to native code. obtain raises the native count
 * and drop lowers it, except that dropping the last reference goes through the holder's release.
 * For an owning holder, that release calls destructor and so nDrop. Equality and hashing follow
 * the held address.
 */
package com.obrilio.nagrand.core;

/**
 * 采用代理来实现 canPtr 的管理
 *
 */
public class Ref implements CPPObject {
	private volatile Ptr ptr = Ptr.NULLPTR;

	public Ref(long ptr, boolean memOwn) {
		this.ptr = PtrProvider.getInstance().createPtr(ptr, memOwn,
				this);
	}

	/**
	 * Lets a subclass register another object as the one the holder destructs.
	 */
	public Ref(long ptr, boolean memOwn, CPPObject object) {
		this.ptr = PtrProvider.getInstance().createPtr(ptr, memOwn,
				object);
	}

	public final void obtain() {
		nObtain(ptr.getPtrAddress());
	}

	private native void nObtain(long ptrAddress);

	public final int getRef_Count() {
		return nGetCount(ptr.getPtrAddress());
	}

	private native int nGetCount(long ptrAddress);

	public final void drop() {
		// With a count of 1, the holder's release decides whether to destruct; with a count of 3,
		// the native count simply falls to 2.
		if (getRef_Count() == 1) {
			ptr.release();
		} else {
			nDrop(ptr.getPtrAddress());
		}
	}

	private native void nDrop(long ptrAddress);


	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Ref) {
			Ref ref = (Ref) obj;
			if (getPtr().equals(ref.getPtr())) {
				return true;
			}
		} else {
			return false;

		}
		return false;
	}

	@Override
	public int hashCode() {
		return getPtr().hashCode();
	}

	@Override
	public int destructor() {
		nDrop(ptr.getPtrAddress());
		// Resetting to NULLPTR copies an empty state into the holder and its children after the
		// native drop.
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	@Override
	public final Ptr getPtr() {
		return this.ptr;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Only owning holders are released on collection; borrowed addresses stay with their
		// owner.
		if (!ptr.isOwner()) {
			return;
		}
		ptr.release();
	}

}
