/*
 * Room access to the saved search history. An insert whose key matches an existing row replaces
 * that row. The two list queries return the same rows newest first by key: one as LiveData that
 * emits again when the table changes, one as a plain list. getSearchRequest returns only the first
 * matching row.
 */
package com.melranor.screens.search.components;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melranor.screens.search.items.SearchRequest;

import java.util.List;

@Dao
public interface SearchDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRequest(SearchRequest request);

    @Query("SELECT * FROM SearchRequest WHERE request = :request LIMIT 1")
    SearchRequest getSearchRequest(String request);

    // Newest first.
    @Query("SELECT * FROM SearchRequest ORDER BY `key` DESC")
    LiveData<List<SearchRequest>> getAllRequests();

    @Query("SELECT * FROM SearchRequest ORDER BY `key` DESC")
    List<SearchRequest> getAllRequestsSimple();

    @Query("DELETE FROM SearchRequest")
    void deleteAllRequests();
}
