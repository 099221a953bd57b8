package com.quanerix.passportsizephoto.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The index of the chosen country in the country list, kept as a string in one row.
 */
@Entity(tableName = "current_country_position")
public class CurrentCountryPositionModel {

    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Stored as text, so using it as an index needs parsing.
     */
    public String currentCountryPosition;

    public String getCurrentCountryPosition() {
        return currentCountryPosition;
    }

    public void setCurrentCountryPosition(String currentCountryPosition) {
        this.currentCountryPosition = currentCountryPosition;
    }
}
