/*
 * Base for fragments that save the user profile or a feed search setting through UserRepository
 * and report the outcome to subclass hooks. Each save shows blocking progress on subscribe and
 * dismisses it on each later signal. The result arrives in onUserResult or onSettingResult as a
 * success flag plus an error message. Subscriptions are disposed on the fragment's ON_DESTROY. The
 * repository is fetched in onCreate, so saves must happen after it.
 */
package com.mingle.twine.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.repository.UserRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import cz.msebera.android.httpclient.util.TextUtils;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;

public abstract class BaseUpdateUserFragment extends BaseFragment {

    /**
     * Set in onCreate from the application component; it is null before that.
     */
    protected UserRepository userRepository;


    /**
     * A null user is ignored and no callback fires.
     */
    protected void saveUser(User user) {
        if (user != null) {
            this.userRepository.updateUser(user).doOnSubscribe((disposable) -> {
                this.onUserSaveSubscribed(disposable);
            }).doOnEach((notification) -> {
                this.onUserSaveTerminated(notification);
            }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY))).subscribe((userUpdated) -> {
                this.onUserSaved(userUpdated);
            }, (throwable) -> {
                this.onUserSaveError(throwable);
            });
        }
    }

    /**
     * The returned user is not used; success is reported with an empty message.
     */
    private void onUserSaved(final User user) {
        this.onUserResult(true, "");
    }

    private void onUserSaveError(final Throwable error) {
        String errorMsg = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(error);
        // Falls back to the generic unknown-error string when the helper yields no message.
        errorMsg = TextUtils.isEmpty(errorMsg) ? this.getString(R.string.tw_error_unknown) : errorMsg;
        this.onUserResult(false, errorMsg);
    }

    /**
     * Does nothing by default; override it to show the save outcome.
     */
    protected void onUserResult(boolean success, String message) {
    }

    /**
     * Subscribing shows the blocking progress, and termination dismisses it.
     */
    private void onUserSaveSubscribed(final Disposable disposable) {
        // Passes false, so the blocking progress shows and cannot be cancelled; termination later
        // dismisses it.
        this.setActivityLoading(false);
    }

    private void onUserSaveTerminated(final Notification<User> notification) {
        this.notifyActivityUpdate();
    }

    /**
     * Follows the same progress and result flow as saveUser, reported through onSettingResult. The
     * response body is ignored, and there is no null check before the call.
     */
    public void saveSetting(int option, boolean active) {
        this.userRepository.updateFeedSearchHidden(option, active).doOnSubscribe((disposable) -> {
            this.onSettingSaveSubscribed(disposable);
        }).doOnEach((notification) -> {
            this.onSettingSaveTerminated(notification);
        }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle(), Lifecycle.Event.ON_DESTROY))).subscribe(ignoreResponse -> {
            this.onSettingSaved(ignoreResponse);
        }, (throwable) -> {
            this.onSettingSaveError(throwable);
        });
    }

    private void onSettingSaved(final Object ignoreResponse) {
        this.onSettingResult(true, "");
    }

    private void onSettingSaveError(final Throwable error) {
        String errorMsg = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(error);
        errorMsg = TextUtils.isEmpty(errorMsg) ? this.getString(R.string.tw_error_unknown) : errorMsg;
        this.onSettingResult(false, errorMsg);
    }

    /**
     * Does nothing by default; override it to react to the setting save outcome.
     */
    protected void onSettingResult(boolean success, String message) {
    }

    private void onSettingSaveSubscribed(final Disposable disposable) {
        this.setActivityLoading(false);
    }

    private void onSettingSaveTerminated(final Notification notification) {
        this.notifyActivityUpdate();
    }

    /**
     * Throws ClassCastException when the host activity is not a BaseTwineActivity, because the
     * block actions cast to that type.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.getActivity() != null && !(this.getActivity() instanceof BaseTwineActivity)) {
            throw new ClassCastException(this.getActivity().toString() + " must extent " + BaseTwineActivity.class.getSimpleName());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userRepository = TwineApplication.instance.getAppComponent().getUserRepository();
    }
}
