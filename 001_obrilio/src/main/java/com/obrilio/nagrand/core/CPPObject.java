/*
 * Java wrapper contract for native objects; VOID returns NULLPTR and destructs as a no-op.
 */
package com.obrilio.nagrand.core;

public interface CPPObject {
	Ptr getPtr();

	int destructor();

	CPPObject VOID = new CPPObject() {

		@Override
		public Ptr getPtr() {
			return Ptr.NULLPTR;
		}

		@Override
		public int destructor() {
			return 0;
		}
	};

	static enum PtrType {
		NULL, PERSISTENCE, REFERENCE
	}
}
