/*
 * Base for callbacks from native code into Java: the default call(Object[]) ignores its arguments
 * and calls call().
 */
package com.obrilio.nagrand.core;

/**
 * 原生层回调 Java 层的事件。params 给出 call(Object[]) 收到的参数类型（JNI 类名），顺序与之一致。
 */
public abstract class EventAlloc {

	public String[] params() {
		return new String[0];
	}

	public void call(Object[] objects) {
		call();
	}

	public void call() {
	}
}
