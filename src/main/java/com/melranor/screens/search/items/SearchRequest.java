/*
 * A row of the Room history table. A key left at 0 lets the database assign the next, larger key
 * on insert.
 */
package com.melranor.screens.search.items;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved search query of the history.
 */
@Entity
public class SearchRequest {

    @PrimaryKey(autoGenerate = true)
    public int key;

    @Nullable
    public String request;

    public SearchRequest(@Nullable String request) {
        this.request = request;
    }
}
