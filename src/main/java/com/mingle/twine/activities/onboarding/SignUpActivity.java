/*
 * Entry screen that offers Google sign-in, email login, email sign-up and a language switch. At
 * start it loads onboarding settings from the server, which hide unsupported buttons, store the
 * allowed age range and reveal the content with a fade. Google sign-in signs out any previous
 * account, launches the picker through an activity result launcher and posts the returned id token
 * to the server. A successful response clears the local database and hands the user to
 * BaseLogOnActivity.handleLogin. An unknown-account error routes the Google profile to
 * SignUpInfoActivity instead.
 */
package com.mingle.twine.activities.onboarding;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.settings.LanguageSettingActivity;
import com.mingle.twine.activities.settings.PrivacyPolicyActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.ActivitySignUpBinding;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.GoogleAuthentication;
import com.mingle.twine.models.response.BaseError;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.TwineRoomDatabase;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.font.CalligraphyTypefaceSpan;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class SignUpActivity extends BaseLogOnActivity implements View.OnClickListener {

    /**
     * ViewData Binding
     */
    private ActivitySignUpBinding binding;

    /**
     * Google Sign In Client
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onGoogleSignInResult(result)
    );

    /**
     * Google Sign In Account
     */
    private GoogleSignInAccount googleAccount;

    @Override
    protected void initViews(Bundle bundle) {
        // If this drawable resource cannot be found, the screen shows a long toast and closes
        // before inflating any layout, so binding stays null.
        try {
            ContextCompat.getDrawable(this, R.drawable.tw_splash_screen_window_background);
        } catch (Resources.NotFoundException e) {
            ToastUtil.showToastOnMainThread(this, "You should install the app from Google Play Store.", Toast.LENGTH_LONG);
            finish();
            return;
        }
        // Binding initialization
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sign_up);

        // Setup shared element for logo transition
        setupSharedElements();

        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this,
                R.array.tw_gender_array, R.layout.tw_spinner_item);
        // Specify the layout to use when the list of choices appears
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setup Click Listener
        binding.btnEmail.setOnClickListener(this);
        binding.btnGoogle.setOnClickListener(this);
        binding.btnSignUpEmail.setOnClickListener(this);
        binding.btnLanguage.setOnClickListener(this);

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and basic
        // profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // Load onboarding settings, which decide the sign-in options shown on this screen.
        final Base baseRequest = new Base(getApplicationContext());
        // The base request parameters are extended with the app name and an email-login support
        // flag before the onboarding call.
        Map<String, Object> parameters = baseRequest.toParams();
        parameters.put("app_name", "dutchcupid");
        parameters.put("support_login_email", true);
        // The progress bar is shown on subscribe and hidden in doFinally, so it disappears on both
        // success and error. The call is disposed at ON_DESTROY.
        AppRepository.getInstance().getOnBoarding(parameters)
                .doOnSubscribe(this::showProgress)
                .doFinally(this::hideProgress)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBoardingLoaded, this::onBoardingError);

        final String languageCode = LanguageUtil.getCurrentLanguageCode(this);
        if (!TextUtils.isEmpty(languageCode)) {
            binding.tvLanguage.setText(LanguageUtil.getLanguageName(languageCode));
        }

        setupTermsText();
    }

    private void setupTermsText() {
        // Expects the string to contain two two-character placeholders that start with '%'. The
        // backward scan makes firstInd the later placeholder, which becomes terms and conditions,
        // and secondInd the earlier one, which becomes the privacy policy.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(getString(R.string.tw_sign_up_terms_privacy));
        int firstInd = -1;
        int secondInd = -1;
        for (int i = strBuilder.length() - 1; i >= 0; i--) {
            if (firstInd == -1 && strBuilder.charAt(i) == '%') {
                firstInd = i;
                continue;
            }
            if (strBuilder.charAt(i) == '%') {
                secondInd = i;
                break;
            }
        }
        // The spans are set on the placeholder's first character, inclusive at both ends, before
        // that placeholder is replaced by the title text.
        strBuilder.setSpan(new UnderlineSpan(), secondInd, secondInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD), secondInd, secondInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(SignUpActivity.this, PrivacyPolicyActivity.class));
            }
        }, secondInd, secondInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), secondInd, secondInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        strBuilder.setSpan(new UnderlineSpan(), firstInd, firstInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD), firstInd, firstInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(SignUpActivity.this, TermConditionsActivity.class));
            }
        }, firstInd, firstInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        strBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), firstInd, firstInd + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Each placeholder is two characters long
        String privacy = getString(R.string.tw_policy_privacy_title);
        // The earlier placeholder is replaced first, so the later one shifts by the privacy title
        // length minus 2. For example, with placeholders at 10 and 20 and a 14-character title,
        // the terms placeholder moves to 20 + 14 - 2 = 32 and [32, 34) is replaced.
        strBuilder.replace(secondInd, secondInd + 2, privacy);

        String tCondition = getString(R.string.tw_policy_term_conditions);
        strBuilder.replace(firstInd + privacy.length() - 2, firstInd + privacy.length(), tCondition);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        binding.tvTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvTermsPrivacy.setText(strBuilder);
    }

    private void authenticateWithGoogle() {
        final GoogleAuthentication request = new GoogleAuthentication(TwineApplication.instance);
        request.setIdToken(googleAccount.getIdToken());
        request.setEmail(googleAccount.getEmail());
        request.setTimezone(TwineUtils.getTimeZoneId());
        // Clearing all Room tables happens in map, so the old account's data is removed before
        // onAuthSuccess passes the new user on. No progress is shown here because
        // onGoogleSignInResult already showed it.
        AppRepository.getInstance().loginWithGoogle(request).map(user -> {
            TwineRoomDatabase.getInstance(TwineApplication.instance).clearAllTables();
            return user;
        })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onAuthSuccess, this::onAuthError);
    }

    /**
     * Configure the activity's enter shared element transition
     */
    private void setupSharedElements() {
        // Replaces whatever names and views the framework proposes with the single "image" to logo
        // pair. The transition name set below must match that key.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (names != null) {
                    names.clear();
                    names.add("image");
                }
                if (sharedElements != null) {
                    sharedElements.clear();
                    sharedElements.put("image", binding.imgLogo);
                }
            }
        });
        ViewCompat.setTransitionName(binding.imgLogo, "image");
    }

    private void onAuthSuccess(User user) {
        dismissProgress();
        handleLogin(user);
    }

    private void onAuthError(Throwable error) {
        dismissProgress();
        // Only HTTP errors are parsed for a server code. A verify failure shows its own dialog, an
        // unknown account continues to sign-up with the Google data, maintenance shows nothing
        // here, and every other case shows the generic error.
        if (error instanceof HttpException) {
            BaseError errorResponse = TwineApplication.instance.getRetrofitHelperInstance().parseError(error);
            if (errorResponse != null && "cannot_verify_google_account".equals(errorResponse.getErrorCode())) {
                showVerifyGoogleError();
            } else if (errorResponse != null && "account_is_not_found".equals(errorResponse.getErrorCode())) {
                openSignUpInfoWithGoogle(googleAccount);
            } else if (errorResponse != null && "under_maintenance".equals(errorResponse.getErrorCode())) {
                // No dialog for maintenance
            } else {
                showUnknownServerError();
            }
        } else {
            showUnknownServerError();
        }
    }

    private void retryGoogleSignIn(View view) {
        // Retries only while onboarding settings still show the Google button, so the warning
        // dialog cannot start a sign-in the server disabled.
        if (binding.btnGoogle.getVisibility() == View.VISIBLE) {
            onClick(binding.btnGoogle);
        }
    }

    private void onGoogleSignInResult(ActivityResult result) {
        try {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            // getResult throws ApiException when the picker failed or was cancelled, which lands
            // in the catch and shows the retry warning.
            googleAccount = task.getResult(ApiException.class);
            resumed = true;
            showBlockingProgress(false);
            authenticateWithGoogle();
        } catch (Exception ex) {
            showWarning("Try to get your google information fail.");
            ex.printStackTrace();
        }
    }

    /**
     * The sign-out result is not checked; sign-in starts whether or not the sign-out succeeded.
     */
    private void onSignOutComplete(Task<Void> task) {
        startGoogleSignIn();
    }

    private void showProgress(Disposable disposable) {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        binding.progressBar.setVisibility(View.GONE);
    }

    private void onBoardingError(Throwable e) {
        TwineUtils.showHttpError(this, e);
    }

    private void showWarning(String reason) {
        TwineDialogHelper.showSimpleDialog(this, getString(R.string.tw_warning), reason, view -> retryGoogleSignIn(view));
    }

    private void onBoardingLoaded(OnBoarding data) {
        // When the server sends no button list, every button keeps its layout visibility.
        if (data.onboardingButtons != null) {
            // Check and update email button state
            if (!data.onboardingButtons.contains("email")) {
                binding.btnEmail.setVisibility(View.GONE);
                binding.emailDivider.setVisibility(View.GONE);
                binding.btnSignUpEmail.setVisibility(View.GONE);
                binding.signUpEmailDivider.setVisibility(View.GONE);
            }

            // Check and update google button state
            if (!data.onboardingButtons.contains("google")) {
                binding.btnGoogle.setVisibility(View.GONE);
                binding.googleDivider.setVisibility(View.GONE);
            }

            // The "or" separator is shown only when both email and Google buttons remain visible.
            if (binding.btnEmail.getVisibility() == View.GONE || binding.btnGoogle.getVisibility() == View.GONE) {
                binding.layoutOr.setVisibility(View.GONE);
            } else {
                binding.layoutOr.setVisibility(View.VISIBLE);
            }
        }

        // Min-max age range
        if (data.ageRange != null && !TextUtils.isEmpty(data.ageRange)) {
            // Expects "min,max", e.g. "18,60" stores min 18 and max 60. Any other number of parts
            // is ignored, and non-numeric parts are only logged.
            String ageRange[] = data.ageRange.split(",");
            if (ageRange.length == 2) {
                try {
                    int minAge = Integer.parseInt(ageRange[0]);
                    int maxAge = Integer.parseInt(ageRange[1]);
                    UserSharedPrefs.getInstance().setMinAge(getApplicationContext(), minAge);
                    UserSharedPrefs.getInstance().setMaxAge(getApplicationContext(), maxAge);
                } catch (Exception e) {
                    Log.debugThrowable(e);
                }
            }
        }

        // Content becomes visible at this point and fades to full opacity over 500 ms, so the
        // buttons appear only after the onboarding response arrives.
        animateContent(true);

        // Store OnBoarding response
        TwineSessionManager.getInstance().setOnBoarding(data);
    }

    private void openSignUpInfoWithGoogle(GoogleSignInAccount account) {
        dismissProgress();
        Intent intent = new Intent(this, SignUpInfoActivity.class);
        Bundle loginBundle = new Bundle();
        // Login type 2 marks a Google sign-up, compared with 0 for the email button. The id token
        // is forwarded so the next screen can use it.
        loginBundle.putInt("com.mingle.DutchCupid.KEY_LOGIN_TYPE", 2);
        loginBundle.putString("com.mingle.DutchCupid.KEY_GG_USER_NAME", account.getDisplayName());
        loginBundle.putString("com.mingle.DutchCupid.KEY_GG_USER_EMAIL", account.getEmail());
        loginBundle.putString("com.mingle.DutchCupid.KEY_GG_ID", account.getId());
        loginBundle.putString("com.mingle.DutchCupid.KEY_GG_TOKEN", account.getIdToken());
        intent.putExtras(loginBundle);
        startActivity(intent);
        TrackingUtil.trackRegistrationStep1("google");
    }

    private void animateContent(boolean animated) {
        binding.layoutContent.setVisibility(View.VISIBLE);
        if (animated) {
            binding.layoutContent.animate().alpha(1f).setDuration(500).start();
        } else {
            binding.layoutContent.animate().alpha(0f).setDuration(500).start();
        }
    }

    private void showUnknownServerError() {
        TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_unknown_server_error), null);
    }

    private void showVerifyGoogleError() {
        TwineDialogHelper.showCommonErrorDialog(this, getString(R.string.tw_sign_up_verify_google_account_error), null);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        signInLauncher.launch(signInIntent);
    }

    @Override
    public void onClick(View view) {
        // btnEmail opens the email login screen, and btnSignUpEmail opens the sign-up form.
        if (view.getId() == R.id.btnEmail) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (view.getId() == R.id.btnGoogle) {
            // Check for existing Google Sign In account, if the user is already signed in
            // the GoogleSignInAccount will be non-null.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            // Sign out first, then start a new sign-in
            if (account != null) {
                // A previously signed-in account is signed out first, so the new sign-in does not
                // silently reuse it; startGoogleSignIn then runs from the completion callback.
                googleSignInClient.signOut().addOnCompleteListener(this, task -> onSignOutComplete(task));
            } else {
                startGoogleSignIn();
            }
        } else if (view == binding.btnSignUpEmail) {
            Intent intent = new Intent(this, SignUpInfoActivity.class);
            Bundle loginBundle = new Bundle();
            loginBundle.putInt("com.mingle.DutchCupid.KEY_LOGIN_TYPE", 0);
            intent.putExtras(loginBundle);
            startActivity(intent);
            TrackingUtil.trackRegistrationStep1("email");
        } else if (view == binding.btnLanguage) {
            Intent changeLanguageIntent = new Intent(this, LanguageSettingActivity.class);
            // Ads are turned off for the language screen opened from onboarding, matching
            // shouldUseAds returning false here.
            changeLanguageIntent.putExtra("is_enable_ads", false);
            startActivity(changeLanguageIntent);
        }
    }
}
