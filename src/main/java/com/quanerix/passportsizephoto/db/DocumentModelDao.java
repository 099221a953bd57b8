/*
 * Room-generated access to document_details: read every row, add one, or empty the table. Each
 * insert adds a row.
 */
package com.quanerix.passportsizephoto.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DocumentModelDao {

    @Query("SELECT * FROM document_details")
    List<DocumentDetailModel> getAll();

    @Insert
    void insert(DocumentDetailModel documentDetailModel);

    @Query("DELETE FROM document_details")
    void deleteTable();
}
