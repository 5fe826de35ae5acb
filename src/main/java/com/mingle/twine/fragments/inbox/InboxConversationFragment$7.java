/*
 * Observer of the inbox service that, once a non-null service arrives, loads the conversation
 * through a Single and applies the result to the fragment. loadConversation looks the conversation
 * up by conversation id, then by target inbox user id. applyConversation stores the conversation
 * and both inbox users on the fragment and joins the conversation. When required state is missing,
 * it finishes the activity instead. AutoDispose ties the subscription to the fragment's ON_DESTROY
 * event, so a result that arrives after that is not applied.
 */
package com.mingle.twine.fragments.inbox;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.mingle.global.utils.Log;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.services.InboxService;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.inbox.InboxConversationActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;

class InboxConversationFragment$7 implements Observer<InboxService> {
    final InboxConversationFragment fragment;
    final FragmentActivity activity;

    InboxConversationFragment$7(InboxConversationFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Returns an empty InboxConversation instead of null because an RxJava Single cannot emit
     * null. applyConversation then treats an id of 0 as no conversation.
     */
    private InboxConversation loadConversation(InboxService service) {
        InboxConversation conversation = service.getConversation(InboxConversationFragment.getConversationId(fragment));
        if (conversation == null) {
            conversation = service.getConversationByInboxUserId(InboxConversationFragment.getTargetInboxUserId(fragment));
        }
        return conversation != null ? conversation : new InboxConversation();
    }

    private void applyConversation(InboxService service, FragmentActivity activity, InboxConversation conversation) {
        // A conversation whose id is 0 is stored as null, and the inbox-user lookups and the join
        // below then take the no-conversation path.
        InboxConversationFragment.setConversation(fragment, conversation.id == 0 ? null : conversation);
        if (InboxConversationFragment.getConversation(fragment) != null && InboxConversationFragment.getConversation(fragment).isFromEncounter()) {
            TrackingUtil.trackEncounterConversation(InboxConversationFragment.triggerEncounterType(fragment));
        }
        InboxConversationFragment.setCurrentInboxUser(fragment, service.getCurrentInboxUser(InboxConversationFragment.getConversation(fragment)));
        InboxConversationFragment.setOtherInboxUser(fragment, service.getPartnerInboxUser(InboxConversationFragment.getConversation(fragment)));
        // Proceeds when a cached user exists and either there is no conversation or both inbox
        // users resolved. Example: a conversation whose partner inbox user is null fails this
        // check, and the activity finishes.
        if (InboxConversationFragment.getCurrentUser(fragment) != null && (InboxConversationFragment.getConversation(fragment) == null || (InboxConversationFragment.getCurrentInboxUser(fragment) != null && InboxConversationFragment.getOtherInboxUser(fragment) != null))) {
            int inboxUserId = InboxConversationFragment.getCurrentUser(fragment).inboxUserId;
            // With no conversation, the join targets the inbox user id the fragment was opened
            // for. The cast below requires the host to be an InboxConversationActivity.
            int targetUserId = InboxConversationFragment.getConversation(fragment) == null ? InboxConversationFragment.getTargetInboxUserId(fragment) : InboxConversationFragment.getOtherInboxUser(fragment).inboxUserId;
            ((InboxConversationActivity) activity).setLoading(false);
            service.joinConversation(inboxUserId, targetUserId);
            // The reload is skipped while the fragment has no input bar.
            if (InboxConversationFragment.getInputBar(fragment) != null) {
                InboxConversationFragment.triggerReloadConversation(fragment);
            }
            return;
        }
        activity.finish();
    }

    @Override
    public void onChanged(InboxService service) {
        // Null emissions are ignored, leaving the observer to wait for a later value.
        if (service == null) {
            return;
        }
        TwineApplication.instance.getInboxServiceLiveData().o(this);
        // The cached user is stored before the load starts, so applyConversation can read it for
        // the check and the join.
        InboxConversationFragment.setCurrentUser(fragment, UserDataManager.INSTANCE.getCachedUser());
        ((SingleSubscribeProxy<InboxConversation>) Single.fromCallable(() -> loadConversation(service)).g(SchedulerUtils.applySchedulers()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment, Lifecycle.Event.ON_DESTROY))))
                .subscribe(conversation -> applyConversation(service, activity, conversation), Log::errorThrowable);
    }
}
