/*
 * Runs a multi-step sign-up flow and submits the finished registration. It first gets the
 * onboarding options (genders, looking-for choices, age range), either from the session cache or
 * from the server, and then shows either the sign-up info fragment or the name/age fragment. The
 * fragments read and write the user's answers through the public getters, setters and select
 * methods, so those answers live in this activity's fields. Location arrives through the event bus
 * or, as a fallback, from the manual-entry fragment. On Next, the request is built from all of
 * these fields and sent. A successful response is saved as the new session before the app
 * navigates on.
 */
package com.mingle.twine.activities.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.global.utils.Log;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.fragments.mylocation.InputLocationFragment;
import com.mingle.twine.fragments.onboarding.NameAgeSelectionFragment;
import com.mingle.twine.fragments.onboarding.SignupInfoFragment;
import com.mingle.twine.models.ChannelSettings;
import com.mingle.twine.models.OnBoarding;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.Base;
import com.mingle.twine.models.requests.Register;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.room.TwineRoomDatabase;
import com.mingle.twine.services.ForegroundOnlyLocationService;
import com.mingle.twine.utils.LanguageUtil;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineFileUtil;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.rx.BaseCompletableObserver;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The selection state is kept in two boolean arrays that are index-parallel to genders and
 * lookingForOptions, and the arrays only exist after the onboarding data has been applied.
 */
public class SignUpInfoActivity extends BaseLogOnActivity {
    // 0 = email, 1 = SMS, 2 = Google
    private int loginType = 0;
    private SignupInfoFragment signupFragment;
    private NameAgeSelectionFragment nameAgeFragment;
    /**
     * Created once in initOnboarding and reused; its manual entry is the fallback location when no
     * valid device location has arrived.
     */
    private InputLocationFragment locationFragment;
    private String userName = "";
    private String email = "";
    private String presetGender = "";
    private String phoneNumber = "";
    private String googleToken = "";
    private String password = "";
    /**
     * Not sent in the request; saveSignUpSession copies it onto the returned user only when
     * loginType is 2.
     */
    private String googleId;
    /**
     * -1 means no age yet; only the extras for login type 2 can preset it before the name/age step
     * sets it.
     */
    private int age = -1;
    private ArrayList<String> genders;
    private ArrayList<String> lookingForOptions;
    private int minAge, maxAge;
    /**
     * Holds at most one true entry once the user picks, because selectGender clears the array
     * before setting its index.
     */
    protected boolean[] genderSelected;
    protected boolean[] lookingForSelected;
    /**
     * Set by onEvent only when valid, or by buildRegisterRequest from the manual entry; after a
     * build it is never null.
     */
    private TwineLocation location;
    private String loginTypeName = "";
    /**
     * Makes step-two tracking fire once even if the name/age step is shown again.
     */
    private boolean trackingSent = false;
    private boolean hasPresetGender;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_signup_info);
        // Stored bounds are used first; applyOnboardingData may overwrite them with the server's
        // range.
        minAge = UserSharedPrefs.getInstance().getMinAge(getApplicationContext());
        maxAge = UserSharedPrefs.getInstance().getMaxAge(getApplicationContext());
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            loginType = bundle.getInt("com.mingle.DutchCupid.KEY_LOGIN_TYPE", 0);
            if (loginType == 1) {
                phoneNumber = bundle.getString("com.mingle.DutchCupid.KEY_SMS_PHONE_NUMBER", "");
            } else if (loginType == 2) {
                userName = bundle.getString("com.mingle.DutchCupid.KEY_GG_USER_NAME", "");
                email = bundle.getString("com.mingle.DutchCupid.KEY_GG_USER_EMAIL", "");
                presetGender = bundle.getString("com.mingle.DutchCupid.KEY_GG_GENDER", "");
                age = bundle.getInt("com.mingle.DutchCupid.KEY_GG_USER_AGE", -1);
                googleToken = bundle.getString("com.mingle.DutchCupid.KEY_GG_TOKEN");
                googleId = bundle.getString("com.mingle.DutchCupid.KEY_GG_ID");
            }
            // Computed only when extras exist, so with no extras it stays the empty string.
            loginTypeName = loginTypeName(loginType);
        }

        initOnboarding();
    }

    private void initOnboarding() {
        // On a cache miss, the fetched data goes through applyOnboardingData, which stores it in
        // the session and calls this method again, so the second pass takes the else branch.
        OnBoarding onBoarding = TwineSessionManager.getInstance().getOnBoarding();
        if (onBoarding == null) {
            Map<String, Object> map = new Base(getApplicationContext()).toParams();
            map.put("app_name", "dutchcupid");
            map.put("support_login_email", true);
            // Progress is shown on subscribe and hidden by doOnEvent on both success and error;
            // the request is disposed at ON_DESTROY.
            AppRepository.getInstance().getOnBoarding(map)
                    .doOnSubscribe(this::showProgress)
                    .doOnEvent(this::hideProgress)
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::applyOnboardingData, this::handleError);
        } else {
            genders = onBoarding.availableGender;
            lookingForOptions = onBoarding.availableLookingFor;
            genderSelected = new boolean[genders.size()];
            hasPresetGender = !TextUtils.isEmpty(presetGender);
            // A preset is matched case-insensitively and then replaced by the list's own spelling;
            // for example, preset "male" with list [Male, Female] marks index 0 and sets
            // presetGender to "Male". With no match, every entry stays false.
            if (!hasPresetGender || genders.size() <= 1) {
                Arrays.fill(genderSelected, false);
            } else {
                for (int i = 0; i < genders.size(); i++) {
                    if (presetGender.equalsIgnoreCase(genders.get(i))) {
                        genderSelected[i] = true;
                        presetGender = genders.get(i);
                        break;
                    } else {
                        genderSelected[i] = false;
                    }
                }
            }
            // A lone option is always selected, whatever the preset said.
            if (genders.size() == 1) {
                genderSelected[0] = true;
            }
            lookingForSelected = new boolean[lookingForOptions.size()];
            Arrays.fill(lookingForSelected, false);
            if (lookingForOptions.size() == 1) {
                lookingForSelected[0] = true;
            }

            // Started before any fragment is shown so that a valid location can arrive through
            // onEvent before the user reaches Next.
            requestLocation();

            nameAgeFragment = new NameAgeSelectionFragment();
            locationFragment = InputLocationFragment.newInstance(false);
            // When the email is already valid, such as when it was passed in through the extras,
            // the info fragment is skipped and name/age becomes the first screen, with no back
            // stack entry.
            if (isEmailValid()) {
                showNameAgeStep(false);
            } else {
                showSignupFragment();
            }
        }
    }

    private boolean isEmailValid() {
        return TwineUtils.isValidEmail(email);
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void navigateAfterLogin() {

        // The cached user is set in saveSignUpSession, which runs before this on the registration
        // path; with no user, nothing happens.
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null) {
            registerInbox(user);
            TwineSessionManager.getInstance().shareInviteLinkWithId(user);
            TwineSessionManager.getInstance().startNotificationCheck(this);
            TwineSessionManager.getInstance().loadRandomRewardStatus(this);
            sendInvite(UserSharedPrefs.getInstance().getBranchIoInviteeId(getApplicationContext()));

            ((TwineApplication) getApplication()).fetchUnreadCharmsCount();
            openNewUserTips();
        }
    }

    private void sendInvite(String inviteeId) {
        if (!TextUtils.isEmpty(inviteeId)) {
            User user = UserDataManager.INSTANCE.getCachedUser();
            // Skips inviting yourself: with user.id 42 and inviteeId "42" no request is sent. The
            // stored id is cleared only on completion, so a failed call leaves it in place.
            if (user != null && !TextUtils.isEmpty(inviteeId)
                    && !String.valueOf(user.id).equalsIgnoreCase(inviteeId)) {
                Map<String, Object> map = new Base(getApplicationContext()).toParams();
                map.put("invitee_id", inviteeId);
                AppRepository.getInstance().addInvitee(user.id, map)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(new BaseCompletableObserver() {
                            @Override
                            public void onComplete() {
                                UserSharedPrefs.getInstance().setBranchIoInviteeId(getCurrentActivity(), null);
                            }
                        });
            }
        }
    }


    /**
     * Public so that a fragment can advance to this step; pass true to let Back return to the
     * previous fragment.
     */
    public void showNameAgeStep(boolean addBackStack) {
        if (nameAgeFragment != null) {
            replaceFragment(nameAgeFragment, addBackStack);
        }
        if (!trackingSent) {
            trackingSent = true;
            TrackingUtil.trackRegistrationStep2(loginTypeName);
        }
    }

    public void submitRegistration() {
        // Builds the request on the computation scheduler, registers, clears the local Room tables
        // and then hands the user to onUserRegistered. doFinally dismisses the progress on
        // success, error or disposal.
        Single.fromCallable(this::buildRegisterRequest)
                .subscribeOn(Schedulers.computation())
                .flatMap(this::registerUser)
                .map(tu -> {
                    // Wipes the locally stored tables before the new user's session is saved; an
                    // exception here reaches handleRegisterError like a network failure.
                    TwineRoomDatabase.getInstance(TwineApplication.instance).clearAllTables();
                    return tu;
                })
                .doOnSubscribe(this::onRegisterSubscribed)
                .doFinally(this::dismissProgress)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUserRegistered, this::handleRegisterError);
    }

    /**
     * Needs initOnboarding to have filled genderSelected, lookingForSelected and locationFragment
     * first, since all three are read without null checks.
     */
    private Register buildRegisterRequest() {
        Register register = new Register(getApplicationContext());
        register.setName(userName);
        register.setEmail(email);
        register.setAge(age);
        register.setPassword(password);
        // For login type 0 nothing beyond name, email, age and password is added; types 1 and 2
        // add their credential.
        switch (loginType) {
            case 1:
                register.setPhoneNumber(phoneNumber);
                break;
            case 2:
                register.setIdToken(googleToken);
                break;
        }

        // Uses the first selected gender, lowercased; if none is selected, no gender is set on the
        // request.
        for (int i = 0; i < genderSelected.length; i++) {
            if (genderSelected[i]) {
                register.setGender(genders.get(i).toLowerCase());
                break;
            }
        }
        for (int i = 0; i < lookingForSelected.length; i++) {
            if (lookingForSelected[i]) {
                // Prefers the session's current looking-for list at the same index, and the size
                // check guards against that list being shorter; otherwise it falls back to the
                // local copy.
                if (TwineSessionManager.getInstance().getOnBoarding() != null
                        && TwineSessionManager.getInstance().getOnBoarding().availableLookingFor != null
                        && i < TwineSessionManager.getInstance().getOnBoarding().availableLookingFor.size()) {
                    String gender = TwineSessionManager.getInstance().getOnBoarding().availableLookingFor.get(i);
                    register.setLookingFor(gender.toLowerCase());
                } else {
                    register.setLookingFor(lookingForOptions.get(i).toLowerCase());
                }
                break;
            }
        }

        // Without a valid device location, the manual entry is used and is also written to prefs
        // so that it outlives this screen.
        if (location == null || !location.isLocationValid()) {
            location = new TwineLocation(this, locationFragment.getManualLocation());
            UserSharedPrefs.getInstance().setCountryCode(getApplicationContext(), location.getCountryCode());
            UserSharedPrefs.getInstance().setLocationName(getApplicationContext(), location.getLocation());
        }
        register.setCountryCode(location.getCountryCode());
        register.setLocation(location.getLocation());
        register.setLongitude(location.getLongitude());
        register.setLatitude(location.getLatitude());
        register.setZipCode(location.getZipCode());
        register.setCity(location.getCity());
        register.setState(location.getState());
        register.setLocationFaked(location.isLocationFaked());
        register.setTimezone(TwineUtils.getTimeZoneId());

        return register;
    }

    private SingleSource<User> registerUser(Register registerParam) {
        return AppRepository.getInstance().register(registerParam, loginType);
    }

    /**
     * Login type 1 and any unknown value give "", which is what the tracking calls then receive.
     */
    private String loginTypeName(int type) {
        if (type == 2) {
            return "google";
        } else if (type == 0) {
            return "email";
        }
        return "";
    }

    /**
     * Hides the keyboard only when a view holds focus, then blocks input while the request runs.
     */
    private void onRegisterSubscribed(Disposable disposable) {
        if (getCurrentFocus() != null) {
            KeyboardUtil.hideKeyboard(this);
        }
        showBlockingProgress(false);
    }

    private void handleRegisterError(Throwable throwable) {
        // A readable server message is shown as a plain error; otherwise the user gets a dialog
        // whose retry resubmits and whose cancel closes the activity.
        String msg = TwineApplication.instance.getRetrofitHelperInstance().getErrorMessage(throwable);
        if (!TextUtils.isEmpty(msg)) {
            TwineDialogHelper.showCommonErrorDialog(getCurrentActivity(), msg, null);
        } else {
            showRetryDialog();
        }
    }

    private void onUserRegistered(User user) {
        // Saves the session using the schedulers from SchedulerUtils and navigates only after that
        // completes; a save error is just printed, so no navigation happens then.
        Completable.fromAction(() -> saveSignUpSession(user) )
                .compose(SchedulerUtils.applyCompletableSchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::navigateAfterLogin, Throwable::printStackTrace);
    }

    /**
     * The user is cached, persisted and its auth token stored before the session reset and push
     * registration, which may need them.
     */
    private void saveSignUpSession(User user) {
        TrackingUtil.trackSignUp(loginTypeName);
        if (loginType == 2) {
            user.setGoogleUserId(googleId);
        }
        TwineFileUtil.saveDeviceInfo(getApplicationContext(),
                UserSharedPrefs.getInstance().getDeviceId(getApplicationContext()), user.authToken);
        ChannelSettings settings = user.channelSetting;
        if (settings != null && settings.isTrackingEnabled()) {
            TrackingUtil.trackRegistration(this, user);
        }
        user.languagePreference = LanguageUtil.getCurrentLanguageCode(this);
        UserDataManager.INSTANCE.setCachedUser(user);
        UserDataManager.INSTANCE.setCrashlyticsUser(user);
        UserDataManager.INSTANCE.persistUser(user);
        UserSharedPrefs.getInstance().setAuthToken(getApplicationContext(), user.authToken);
        // location is non-null here because buildRegisterRequest always sets it before
        // registering.
        UserSharedPrefs.getInstance().setCountryCode(getApplicationContext(), location.getCountryCode());
        UserSharedPrefs.getInstance().setLocationName(getApplicationContext(), location.getLocation());
        TwineSessionManager.getInstance().getSession().reset();
        resetSessionServices();
        registerPushToken();
    }

    private void showProgress(Disposable disposable) {
        showBlockingProgress(false);
    }

    /**
     * Matches doOnEvent's (value, error) shape so one handler covers both outcomes.
     */
    private void hideProgress(OnBoarding onBoarding, Throwable throwable) {
        dismissProgress();
    }

    private void handleError(Throwable throwable) {
        TwineUtils.showHttpError(this, throwable);
    }

    private void applyOnboardingData(OnBoarding onBoarding) {
        // Expects "min,max", for example "18,99", which gives minAge 18 and maxAge 99. Any other
        // piece count is ignored, and both numbers are parsed before either is stored, so "18,x"
        // changes nothing.
        if (onBoarding.ageRange != null && !TextUtils.isEmpty(onBoarding.ageRange)) {
            String[] ranges = onBoarding.ageRange.split(",");
            if (ranges.length == 2) {
                try {
                    int min = Integer.parseInt(ranges[0]);
                    int max = Integer.parseInt(ranges[1]);
                    UserSharedPrefs.getInstance().setMinAge(getApplicationContext(), min);
                    UserSharedPrefs.getInstance().setMaxAge(getApplicationContext(), max);
                    minAge = min;
                    maxAge = max;
                } catch (Exception ex) {
                    Log.debugThrowable(ex);
                }
            }
        }
        // Must be stored before the call below, or initOnboarding would fetch again.
        TwineSessionManager.getInstance().setOnBoarding(onBoarding);
        initOnboarding();

    }

    private void showSignupFragment() {
        // Created lazily and reused, so input entered in the fragment survives a later redisplay.
        if (signupFragment == null) {
            signupFragment = new SignupInfoFragment();
        }
        replaceFragment(signupFragment, false);
    }

    /**
     * Every fragment swap into layoutContent uses the same four animations; only the name/age step
     * can be added to the back stack, through showNameAgeStep.
     */
    private void replaceFragment(Fragment fragment, boolean addBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.fragment_enter,
                R.anim.fragment_exit,
                R.anim.fragment_pop_enter,
                R.anim.fragment_pop_exit);
        fragmentTransaction.replace(R.id.layoutContent, fragment);
        if (addBackStack) {
            fragmentTransaction.addToBackStack(SignUpInfoActivity.class.getName());
        }
        fragmentTransaction.commit();
    }

    private void showRetryDialog() {
        TwineDialogHelper.showRetryDialogWithButtons(this,
                getString(R.string.tw_error),
                getString(R.string.tw_confirm_retry),
                this::onRetryClicked,
                this::onCancelClicked);
    }

    private void onRetryClicked(View v) {
        submitRegistration();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    public String getInvalidAgeMessage() {
        // Fills the format string with minAge then maxAge; Locale.US keeps the digits in Western
        // form.
        return String.format(Locale.US, getString(R.string.tw_setting_invalid_user_age), minAge, maxAge);
    }

    public ArrayList<String> getGenders() {
        return genders;
    }

    public ArrayList<String> getLookingForOptions() {
        return lookingForOptions;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getMinAge() {
        return minAge;
    }

    /**
     * Returns the first selected gender, or "" when onboarding has not run or nothing is chosen;
     * getSelectedLookingFor works the same way.
     */
    public String getSelectedGender() {
        if (genderSelected != null) {
            for (int i = 0; i < genderSelected.length; i++) {
                if (genderSelected[i]) {
                    return genders.get(i);
                }
            }
        }
        return "";
    }

    public String getSelectedLookingFor() {
        if (lookingForSelected != null) {
            for (int i = 0; i < lookingForSelected.length; i++) {
                if (lookingForSelected[i]) {
                    return lookingForOptions.get(i);
                }
            }
        }
        return "";
    }

    public int getAge() {
        return age;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * An index at or past the array's end is ignored; otherwise the selection becomes exactly that
     * one entry.
     */
    public void selectGender(int e) {
        if (genderSelected != null && genderSelected.length > e) {
            Arrays.fill(genderSelected, false);
            genderSelected[e] = true;
        }
    }

    public void selectLookingFor(int e) {
        if (lookingForSelected != null && lookingForSelected.length > e) {
            Arrays.fill(lookingForSelected, false);
            lookingForSelected[e] = true;
        }
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasPresetGender() {
        return hasPresetGender;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * On the name/age step, Next submits directly if a valid location already arrived; otherwise
     * it slides in the location step. On the location step, it submits only after the fragment
     * validates its input.
     */
    public void onNextClicked() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        if (fragment == nameAgeFragment) {
            if (location != null && location.isLocationValid()) {
                submitRegistration();
            } else {
                // The slide comes from the END edge, resolved for the layout direction, so it
                // enters from the right in left-to-right layouts and from the left in
                // right-to-left ones.
                Slide slide = new Slide(GravityCompat.getAbsoluteGravity(Gravity.END, getResources().getConfiguration().getLayoutDirection()));
                locationFragment.setEnterTransition(slide);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layoutContent, locationFragment)
                        .addToBackStack(SignUpInfoActivity.class.getName())
                        .commit();
                if (getCurrentFocus() != null) {
                    KeyboardUtil.hideKeyboard(this);
                }
            }
        } else if (fragment == locationFragment) {
            if (locationFragment.validateInput()) {
                submitRegistration();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like Back, so it pops the location step when that step is on
        // the back stack.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry stops the flow. When everything is granted but location is switched
        // off, the settings check runs first and calls onPermissionGranted afterwards.
        if (requestCode == 2) {
            boolean denied = false;
            for (int g : grantResults) {
                if (g == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                if (!ForegroundOnlyLocationService.isLocationEnabled(getApplicationContext())) {
                    ForegroundOnlyLocationService.checkLocationSettings(this, this::onPermissionGranted);
                } else {
                    requestLocation();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns Unit because checkLocationSettings expects a Kotlin function value.
     */
    private Unit onPermissionGranted() {
        requestLocation();
        return Unit.INSTANCE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code retries the location; everything else goes to
        // the parent.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            requestLocation();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TwineLocation mLocation) {
        if (mLocation.isLocationValid()) {
            this.location = mLocation;
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
