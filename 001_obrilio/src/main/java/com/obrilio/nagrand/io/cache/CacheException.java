/*
 * Checked exception that carries only a message, with no cause.
 */
package com.obrilio.nagrand.io.cache;

/**
 * Thrown by the cache manager when no database is open or a map could not be saved.
 */
public class CacheException extends Exception {

    public CacheException(String message) {
        super(message);
    }
}
