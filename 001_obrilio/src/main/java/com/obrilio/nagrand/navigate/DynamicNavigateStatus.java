/*
 * Integer lifecycle codes for dynamic navigation, numbered 0 to 5.
 */
package com.obrilio.nagrand.navigate;

public interface DynamicNavigateStatus {
	int UNINITILIZED = 0;
	int INITILIZED = 1;
	int STARTING = 2;
	int PAUSEING = 3;
	int STOP = 4;
	int ERROR = 5;
}
