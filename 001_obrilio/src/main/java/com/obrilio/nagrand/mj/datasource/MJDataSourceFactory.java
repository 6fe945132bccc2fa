package com.obrilio.nagrand.mj.datasource;

import android.content.Context;

/**
 * Factory of create {@link IMJDataSource}.
 *
 * @see IMJDataSource
 */
public final class MJDataSourceFactory {

    /**
     * @param context {@link Context} of Android
     * @param token   developer token
     * @return MJDataSource
     * @see Context
     */
    public static IMJDataSource create(
            Context context,
            String token
    ) {
        // Builds the source on the built-in default base url.
        return new MJDataSource(
                context,
                token
        );
    }

    /**
     * @param context {@link Context} of Android
     * @param baseUrl request map data base url
     * @param token   developer token
     * @return MJDataSource
     * @see Context
     */
    public static IMJDataSource create(
            Context context,
            String baseUrl,
            String token
    ) {
        // Same as the two-argument form, but with a caller-chosen base url for map data.
        return new MJDataSource(
                context,
                baseUrl,
                token
        );
    }
}
