package com.mingle.global.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mingle.global.model.response.ActionTokenSettingResponse;

/**
 * Room DAO for the stored action-token settings; GlobalDao_Impl is its implementation.
 */
@Dao
public interface GlobalDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ActionTokenSettingResponse setting);

    @Delete
    void delete(ActionTokenSettingResponse setting);

    /**
     * The newest row by lastChangedAt, or null when the table is empty.
     */
    @Query("SELECT * FROM ActionTokenSettingResponse ORDER BY lastChangedAt DESC LIMIT 1")
    ActionTokenSettingResponse getLatest();
}
