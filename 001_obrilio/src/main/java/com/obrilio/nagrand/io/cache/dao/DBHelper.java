/*
 * Opens one named SQLite file and forwards its create and upgrade callbacks to a listener, so the
 * owner decides the schema. With no listener, both callbacks do nothing.
 */
package com.obrilio.nagrand.io.cache.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private OnDBStateChangeListener mListener = null;
    /**
     * Kept so the owner can tell which file this helper serves. DBManager compares it to decide
     * whether to reuse or replace the helper.
     */
    private String mName;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, OnDBStateChangeListener listener) {
        // The null error handler leaves SQLite corruption handling at the platform default.
        super(context, name, factory, version, null);
        this.mListener = listener;
        this.mName = name;
    }

    public String getName() {
        return this.mName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (mListener != null) {
            mListener.onDBCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mListener != null) {
            mListener.onDBUpgrade(db, oldVersion, newVersion);
        }
    }


    /**
     * Receives the helper's lifecycle callbacks. onDBCreate runs only when the file is new.
     */
    public interface OnDBStateChangeListener {
        public void onDBCreate(SQLiteDatabase db);

        public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

}
