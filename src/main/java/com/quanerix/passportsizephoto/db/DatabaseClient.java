/*
 * Builds the Room database "PassportSizePhoto" on first request and hands that same instance to
 * every later caller.
 */
package com.quanerix.passportsizephoto.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one app database; its queries must run off the main thread.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        // The application context is used so the database does not hold on to the activity that
        // asked first.
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "PassportSizePhoto").build();
    }

    /**
     * Synchronized so two threads asking at the same time cannot each build a database.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
