/*
 * Room database with two tables, the chosen size and the chosen country index, each reached
 * through its own DAO.
 */
package com.quanerix.passportsizephoto.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {DocumentDetailModel.class, CurrentCountryPositionModel.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DocumentModelDao documentModelDao();

    public abstract CurrentCountryPositionModelDao currentCountryPositionModelDao();
}
