/*
 * Returns new DataSource instances; the three-argument form also passes a URL along with the
 * context and app key.
 */
package com.obrilio.nagrand.io;

import android.content.Context;

public final class IDataSourceFactory {

    public static IDataSource create(Context context, String appKey) {
        return new DataSource(context, appKey);
    }

    public static IDataSource create(Context context, String url, String appKey) {
        return new DataSource(context, url, appKey);
    }

}
