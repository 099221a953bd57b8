/*
 * Room-generated access to current_country_position. Each insert adds a row with a new id, so the
 * stored position is replaced by deleting before inserting.
 */
package com.quanerix.passportsizephoto.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CurrentCountryPositionModelDao {

    @Query("SELECT * FROM current_country_position")
    List<CurrentCountryPositionModel> getPosition();

    @Insert
    void insert(CurrentCountryPositionModel currentCountryPositionModel);

    @Query("DELETE FROM current_country_position")
    void deletePositionTable();
}
