package com.mingle.twine.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.models.User;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Maybe;

import retrofit2.HttpException;

/**
 * The launcher screen. With a stored session (an auth token and a cached user) it refreshes the
 * user from the server and logs in, which opens the main screen; with none it opens the sign-in
 * choice. The extras it is started with (conversation_id, n_type) are read by
 * BaseLogOnActivity.navigateAfterLogin.
 */
public class SplashScreenActivity extends BaseLogOnActivity {

    private String authToken;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_splash_screen);

        authToken = UserSharedPrefs.getInstance().getAuthToken(getApplicationContext());
        if (TextUtils.isEmpty(authToken)) {
            openSignUp();
            return;
        }

        // The cached user may have to be read from the database, so it is loaded off the main
        // thread; no cached user means no session.
        Maybe.fromCallable(UserDataManager.INSTANCE::getCachedUser)
                .subscribeOn(SchedulerUtils.backgroundScheduler())
                .observeOn(SchedulerUtils.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::refreshUser, this::onSessionError, this::openSignUp);
    }

    private void refreshUser(User cachedUser) {
        AppRepository.getInstance().fetchUser(cachedUser.id, authToken)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::handleLogin, throwable -> onRefreshError(cachedUser, throwable));
    }

    /**
     * A server that refuses the session sends the user to sign in again; without an answer (no
     * network) the cached user is logged in.
     */
    private void onRefreshError(User cachedUser, Throwable throwable) {
        if (throwable instanceof HttpException) {
            openSignUp();
        } else {
            handleLogin(cachedUser);
        }
    }

    private void onSessionError(Throwable throwable) {
        openSignUp();
    }

    private void openSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }
}
