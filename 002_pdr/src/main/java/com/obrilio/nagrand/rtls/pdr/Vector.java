/*
 * Generic wrapper over a native vector whose element kind is an integer type id passed on every
 * native call. Subclasses supply how to wrap a pointer as T, unwrap a T to a pointer, and free a
 * T. add stores each element both natively and in a Java list, and clear empties the native vector
 * before freeing the listed elements.
 */
package com.obrilio.nagrand.rtls.pdr;

import java.util.ArrayList;
import java.util.List;

public abstract class Vector<T> {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected Vector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Vector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				pdr_JNI.delete_Vector(swigCPtr, type);
			}
			swigCPtr = 0;
		}
	}

	public int getSize() {
		return pdr_JNI.Vector_getSize(swigCPtr, type);
	}

	/**
	 * Subclasses must use this constructor, since only it sets the type id and creates the list;
	 * the protected one leaves both unset.
	 */
	public Vector(int type) {
		this(pdr_JNI.new_Vector(type), true);
		this.type = type;
		cells = new ArrayList<T>();
	}

	/**
	 * The returned element does not own its pointer, so deleting it never frees the native
	 * element.
	 */
	public T get(int index) {
		return newT(pdr_JNI.Vector_get(swigCPtr, index, type), false);
	}

	public void add(T t) {
		pdr_JNI.Vector_add(swigCPtr, cast(t), type);
		cells.add(t);
	}

	public void clear() {
		pdr_JNI.Vector_clear(swigCPtr, type);
		for (T t : cells) {
			delete(t);
		}
		cells.clear();
	}

	abstract protected T newT(long ptrAddress, boolean cMemoryOwn);

	abstract protected long cast(T t);

	abstract protected void delete(T t);

	private List<T> cells;
	private int type;

}
