/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.obrilio.nagrand;

public final class Manifest {
}
