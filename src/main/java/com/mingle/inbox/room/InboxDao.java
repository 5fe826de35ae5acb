/*
 * Room data access for cached conversations and for the ids of reported messages. Inserts replace
 * clashing rows, so saving a conversation again overwrites it. getAllConversations is delivered
 * through an RxJava Single; the other methods run on the calling thread.
 */
package com.mingle.inbox.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessageReported;

import io.reactivex.Single;

import java.util.List;

/**
 * Room DAO for the inbox tables; InboxDao_Impl is its implementation.
 */
@Dao
public interface InboxDao {
    /**
     * A conversation whose key already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversations(List<InboxConversation> conversations);

    /**
     * Deleting an id that is not stored changes nothing.
     */
    @Query("Delete from inbox_conversation where id=?")
    void deleteConversation(int id);

    /**
     * Returns the row id of the inserted or replaced row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertReported(InboxMessageReported inboxMessageReported);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertConversation(InboxConversation conversation);

    /**
     * The query runs when the Single is subscribed, not when this is called.
     */
    @Query("select * from inbox_conversation")
    Single<List<InboxConversation>> getAllConversations();

    /**
     * EXISTS yields 1 or 0, which Room maps to true or false.
     */
    @Query("SELECT EXISTS(SELECT * FROM inbox_message_reported WHERE messageId=?)")
    boolean hasReported(long messageId);

    /**
     * Returns null when no conversation has this id.
     */
    @Query("select * from inbox_conversation where id=?")
    InboxConversation getConversation(int id);
}
