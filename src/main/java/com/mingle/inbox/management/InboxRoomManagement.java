/*
 * Fronts the inbox database: each call fetches it through InboxDatabase.getInstance with the
 * stored context and delegates to its DAO. Clearing, reporting and saving conversations or message
 * lists run as fire-and-forget Completables on the RxJava io scheduler, bound to an unbound
 * AutoDispose scope, so callers get no completion signal. Reads, updates and single deletes run on
 * the calling thread. The exception is getConversations, which hands back the DAO's Single for the
 * caller to subscribe to.
 */
package com.mingle.inbox.management;

import android.content.Context;

import com.mingle.global.utils.Log;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessageReported;
import com.mingle.inbox.room.InboxDatabase;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.CompletableSubscribeProxy;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class InboxRoomManagement {
    /**
     * Keeps the application context rather than the one passed in, so a caller's Activity is not
     * retained. It stays null when the constructor receives null.
     */
    private Context context;
    public InboxRoomManagement(Context context) {
        if (context != null){
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Empties every table. It is reached only through deleteDatabase, which moves it onto the io
     * scheduler.
     */
    private void deleteAll() {
        InboxDatabase.getInstance(context).clearAllTables();
    }

    private void saveReportedMessage(InboxMessageReported inboxMessageReported) {
        InboxDatabase.getInstance(context).getInboxDao().insertReported(inboxMessageReported);
    }

    private void saveConversation(InboxConversation inboxConversation) {
        InboxDatabase.getInstance(context).getInboxDao().insertConversation(inboxConversation);
    }

    /**
     * The raw List goes straight to the DAO's insertConversations; element types are not checked
     * here.
     */
    private void saveMessages(List inboxMessages) {
        InboxDatabase.getInstance(context).getInboxDao().insertConversations(inboxMessages);
    }

    /**
     * Runs synchronously on the caller's thread, unlike the async save methods.
     */
    public void deleteConversation(int inboxConversationId) {
        InboxDatabase.getInstance(context).getInboxDao().deleteConversation(inboxConversationId);
    }

    /**
     * ScopeProvider.UNBOUND never disposes the subscription, so the clear runs to completion. A
     * failure only logs the throwable's message under the "deleteDatabase" tag.
     */
    public void deleteDatabase() {
        ((CompletableSubscribeProxy) Completable.fromAction(() -> deleteAll())
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)))
                .subscribe(() -> {}, throwable -> Log.error("deleteDatabase", throwable.getMessage()));
    }

    /**
     * Returns the DAO's Single without subscribing; the caller picks the scheduler.
     */
    public Single<List<InboxConversation>> getConversations() {
        return InboxDatabase.getInstance(context).getInboxDao().getAllConversations();
    }

    public InboxConversation getConversation(int inboxConversationId) {
        return InboxDatabase.getInstance(context).getInboxDao().getConversation(inboxConversationId);
    }

    /**
     * A null report is ignored, and any insert error is swallowed by the empty error handler.
     */
    public void reportMessage(InboxMessageReported inboxMessageReported) {
        if (inboxMessageReported != null) {
            ((CompletableSubscribeProxy) Completable.fromAction(() -> saveReportedMessage(inboxMessageReported))
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)))
                    .subscribe(() -> {}, throwable -> {});
        }
    }

    /**
     * Uses the same DAO insert as saveConversationAsync, but runs synchronously and without a null
     * guard.
     */
    public void updateConversation(InboxConversation inboxConversation) {
        InboxDatabase.getInstance(context).getInboxDao().insertConversation(inboxConversation);
    }

    /**
     * Queries the DAO synchronously on the calling thread.
     */
    public boolean isMessageReported(long messageId) {
        return InboxDatabase.getInstance(context).getInboxDao().hasReported(messageId);
    }

    /**
     * A null conversation is ignored, and insert errors are dropped silently.
     */
    public void saveConversationAsync(InboxConversation inboxConversation) {
        if (inboxConversation != null) {
            ((CompletableSubscribeProxy) Completable.fromAction(() -> saveConversation(inboxConversation))
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)))
                    .subscribe(() -> {}, throwable -> {});
        }
    }

    /**
     * A null list is ignored, and insert errors are dropped silently.
     */
    public void saveMessagesAsync(List inboxMessages) {
        if (inboxMessages != null) {
            ((CompletableSubscribeProxy) Completable.fromAction(() -> saveMessages(inboxMessages))
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND)))
                    .subscribe(() -> {}, throwable -> {});
        }
    }
}
