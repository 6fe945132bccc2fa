/*
 * Builds the single path where category JSON is cached: a file named CategoryInfo.json directly
 * inside the app's cache directory.
 */
package com.obrilio.nagrand.mj.datasource;

import android.content.Context;

import java.io.File;

/**
 * generate file path.
 */

public class MJFilePathFactory {

    private static final String CATEGORY_INFO_FILE_PREFIX = "CategoryInfo";

    private static final String CATEGORY_INFO_FILE_SUFFIX = ".json";

    public static String makeCategoryInfoFilePath(Context ctx) {

        return ctx.getCacheDir() +
                File.separator +
                CATEGORY_INFO_FILE_PREFIX +
                CATEGORY_INFO_FILE_SUFFIX;
    }
}
