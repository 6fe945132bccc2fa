/*
 * Converts a class's binary name to JNI's slash-separated form.
 */
package com.obrilio.nagrand.tools;

public class EventUtils {

	/**
	 * JNI 形式的类名，如 java/lang/Integer
	 */
	public static String getJNIClazzName(Class<?> clazz) {
		return clazz.getName().replace('.', '/');
	}
}
