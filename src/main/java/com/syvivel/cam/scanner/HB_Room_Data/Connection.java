package com.syvivel.cam.scanner.HB_Room_Data;

import android.content.Context;

import androidx.room.Room;

/**
 * The one app database, "scanner.db". Main-thread queries are allowed: the screens delete rows
 * directly inside their callbacks.
 */
public class Connection {

    private static Connection instance;
    private final AppDatabase database;

    private Connection(Context context) {
        // The application context is used, so the singleton never holds on to an activity.
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "scanner.db")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Synchronized, so the UI thread and a background task calling at once still share one
     * database.
     */
    public static synchronized Connection getInstance(Context context) {
        if (instance == null) {
            instance = new Connection(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
