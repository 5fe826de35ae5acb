/*
 * Lets a signed-in user link a Google account to verify their profile. initViews inflates the
 * layout and wires the Google and close buttons. It also styles the verify button by whether the
 * cached user already has a Google id and builds a Google sign-in client that requests an ID
 * token, email and profile. A tap on the Google button starts sign-in, signing out any remembered
 * Google session first. The result handler sends the ID token to the server. On success, the
 * cached user gets the Google id and any returned name and is persisted, and RESULT_OK is set for
 * the caller.
 */
package com.mingle.twine.activities.verifyaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ActivityVerifyAccountBinding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.GoogleAuthentication;
import com.mingle.twine.models.response.VerifyAccount;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.TwineDialogHelper;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.Objects;

public class VerifyAccountActivity extends BaseTwineActivity implements View.OnClickListener {

    /**
     * Registered as a field initializer so it exists before the activity starts; the Activity
     * Result API requires registration before STARTED.
     */
    private final ActivityResultLauncher signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSignInResult(result));

    private ActivityVerifyAccountBinding binding;
    private GoogleSignInClient googleSignInClient;
    /**
     * Account from the last successful sign-in, read later by verifyWithGoogle and
     * onVerifySuccess.
     */
    private GoogleSignInAccount googleAccount;
    private RetrofitHelper retrofitHelper;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_account);
        setClickListeners();
        checkVerificationStatus();
        initGoogleSignIn();

        retrofitHelper = ((TwineApplication) getApplication()).getRetrofitHelperInstance();
    }

    @Override
    public void onClick(View view) {
        // With no cached user, every tap is ignored, including close.
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null) {
            // The Google button acts only while the user has no Google id, so an already verified
            // account cannot start another sign-in.
            if (view == binding.googleButton && TextUtils.isEmpty(user.getGoogleUserId())) {
                Intent signInIntent = googleSignInClient.getSignInIntent();

                // A remembered Google session is signed out first so sign-in starts from a
                // signed-out state. The launch waits for sign-out to complete, whether or not it
                // succeeded.
                if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                    googleSignInClient.signOut().addOnCompleteListener(this, task -> launchSignInIntent(signInIntent, task));

                } else {
                    signInLauncher.launch(signInIntent);
                }

            } else if (view == binding.closeButton) {
                finish();
            }
        }
    }

    private void initGoogleSignIn() {
        // Requesting an ID token for default_web_client_id makes getIdToken() on the signed-in
        // account available, and verifyWithGoogle sends that token to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope("profile"), new Scope("email"))
                .requestEmail()
                .requestProfile()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void checkVerificationStatus() {
        // Returns before reading the user when the data manager reports the user missing. The
        // button then keeps the look set in its layout.
        if (UserDataManager.INSTANCE.isUserMissing()) {
            return;
        }

        User user = UserDataManager.INSTANCE.getCachedUser();
        Objects.requireNonNull(user);

        boolean googleVerified = !TextUtils.isEmpty(user.getGoogleUserId());
        updateVerifyButton(googleVerified);
    }

    private void onSignInResult(ActivityResult result) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. The catch below
            // then shows the generic error dialog.
            googleAccount = GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class);

            if (googleAccount == null) {
                TwineDialogHelper.showCommonErrorDialog(this,
                        getString(R.string.tw_error_unknown), null);
                return;
            }

            // The progress is later dismissed by onVerifySuccess or by showErrorDialog.
            showBlockingProgress(false);
            verifyWithGoogle();

        } catch (Exception e) {
            TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_error_unknown), null);
            e.printStackTrace();
        }
    }

    /**
     * The sign-out task is ignored; only its completion matters for timing.
     */
    private void launchSignInIntent(Intent signInIntent, Task<Void> task) {
        signInLauncher.launch(signInIntent);
    }

    private void onVerifySuccess(VerifyAccount account) {
        dismissProgress();

        if (!TextUtils.isEmpty(account.getName())) {
            // Only a non-empty name from the response replaces the cached name.
            UserDataManager.INSTANCE.getCachedUser().name = account.getName();
        }

        UserDataManager.INSTANCE.getCachedUser().setGoogleUserId(googleAccount.getId());

        updateVerifyButton(true);
        // Persisted after the Google id and name are set on the cached user, so the stored copy
        // includes both.
        UserDataManager.INSTANCE.persistUser(UserDataManager.INSTANCE.getCachedUser());
        // Tells the caller that verification succeeded. The activity stays open until the user
        // closes it.
        setResult(Activity.RESULT_OK);
    }

    private void onVerifyError(Throwable t) {
        // The already-used text is only the fallback; getErrorMessage may return a message derived
        // from the error itself.
        String error = getString(R.string.tw_verify_account_google_account_already_been_used);
        showErrorDialog(t, error);
    }

    private void showErrorDialog(Throwable t, String defaultErrorMessage) {
        dismissProgress();

        String errorMessage = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(t, defaultErrorMessage);
        // Falls back to the generic unknown-error text when neither the throwable nor the fallback
        // yields any message.
        if (!TextUtils.isEmpty(errorMessage)) {
            TwineDialogHelper.showCommonErrorDialog(this, errorMessage, null);

        } else {
            TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_error_unknown), null);
        }
    }

    private void verifyWithGoogle() {
        // Does nothing when no user is cached.
        if (UserDataManager.INSTANCE.getCachedUser() != null) {
            GoogleAuthentication googleAuthentication = new GoogleAuthentication(getApplicationContext());
            googleAuthentication.setIdToken(googleAccount.getIdToken());

            // The subscription is disposed on ON_DESTROY, so neither callback reaches a destroyed
            // activity.
            AppRepository.getInstance().verifyGoogleAccount(UserDataManager.INSTANCE.getCachedUser().id, googleAuthentication)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onVerifySuccess, this::onVerifyError);
        }
    }

    private void setClickListeners() {
        binding.googleButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
    }

    /**
     * Verified shows the Google-styled background and the tick icon. Unverified uses the disabled
     * background and removes the icon from layout with GONE.
     */
    private void updateVerifyButton(boolean verified) {
        if (verified) {
            binding.googleButton.setBackgroundResource(R.drawable.tw_verify_account_button_google);
            binding.verifiedIcon.setVisibility(View.VISIBLE);

        } else {
            binding.googleButton.setBackgroundResource(R.drawable.tw_verify_account_button_disable);
            binding.verifiedIcon.setVisibility(View.GONE);
        }
    }
}
