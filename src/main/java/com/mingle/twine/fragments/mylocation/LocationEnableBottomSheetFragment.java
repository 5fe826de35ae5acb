/*
 * Bottom-sheet dialog that asks the user to turn on device location or to enter a location by
 * hand. The settings button starts a location-settings check through ForegroundOnlyLocationService
 * and later notifies LocationSettingListener. The manual button opens InputLocationActivity, and
 * the ManualLocation it returns is sent to the server for the cached user through
 * AppRepository.updateLocation. Success stores the country code and location name in
 * UserSharedPrefs and posts EventBus events. Success and failure both post a FetchingLocationEvent
 * and dismiss the dialog. Arguments set in newInstance hide buttons, show a Done button and change
 * what the back key does.
 */
package com.mingle.twine.fragments.mylocation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.mylocation.InputLocationActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.FragmentLocationEnableDialogBinding;
import com.mingle.twine.fragments.dialog.BaseBottomSheetAllowStateLossDialogFragment;
import com.mingle.twine.models.ManualLocation;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FeedUserFilterChanged;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.services.ForegroundOnlyLocationService;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import timber.log.Timber;

public class LocationEnableBottomSheetFragment extends BaseBottomSheetAllowStateLossDialogFragment
        implements View.OnClickListener {

    /**
     * Called from onSettingsEnabled once the settings check reports location enabled.
     */
    public interface LocationSettingListener {
        void onSettingsReady();
    }

    private FragmentLocationEnableDialogBinding binding;
    private LocationSettingListener settingListener;
    private User user;
    /**
     * Holds the in-flight save so that overlapping saves are refused in saveLocation.
     */
    private Disposable disposable;
    /**
     * Set from "ARG_REQUEST_REFRESH". It decides whether back closes only this dialog or the whole
     * host activity.
     */
    private boolean refreshRequested = false;
    private final ActivityResultLauncher<Intent> locationLauncher;

    /**
     * Registering in the constructor meets the rule that launchers are registered before the
     * fragment is created.
     */
    public LocationEnableBottomSheetFragment() {
        locationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onManualLocationResult);
    }

    private void saveLocation(ManualLocation manualLocation) {
        // With no cached user from onAttach the method returns without saving and without posting
        // any event.
        if (this.user == null) return;
        // While a save is still running, a further manual result is dropped.
        if (this.disposable != null && !this.disposable.isDisposed()) return;
        // AutoDispose ties the request to this fragment's ON_DESTROY, so destroying the fragment
        // cancels it.
        this.disposable = AppRepository.getInstance().updateLocation(user.id, new TwineLocation(getContext(), manualLocation))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(() -> onSaveSucceeded(manualLocation),
                        this::onLocationError);
    }

    /**
     * Uses the application context, not the fragment's, to write the preferences.
     */
    private void onSaveSucceeded(ManualLocation manualLocation) {
        UserSharedPrefs.getInstance().setCountryCode(TwineApplication.instance.getApplicationContext(),
                manualLocation.countryCode);
        UserSharedPrefs.getInstance().setLocationName(TwineApplication.instance.getApplicationContext(),
                manualLocation.location);
        // Posts false, following the true event posted in onManualLocationResult before saving
        // began.
        EventBus.getDefault().post(new FetchingLocationEvent(false, manualLocation.location));
        EventBus.getDefault().post(new FeedUserFilterChanged());
        dismiss();
    }

    private void onLocationError(Throwable e) {
        // An HTTP 422 posts an event with a null location and an extra true flag. Any other error
        // posts the plain event. In both cases the dialog is dismissed.
        if (e instanceof HttpException
                && ((HttpException) e).code() == 422) {
            EventBus.getDefault().post(new FetchingLocationEvent(false, null, true));
        } else {
            EventBus.getDefault().post(new FetchingLocationEvent(false));
        }
        Timber.d(e);
        dismiss();
    }

    /**
     * Handles the reply from InputLocationActivity. Only RESULT_OK with a non-null
     * "EXTRA_MANUAL_LOCATION" starts a save.
     */
    private void onManualLocationResult(ActivityResult result) {
        Intent intent = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && intent != null) {
            ManualLocation location = intent.getParcelableExtra("EXTRA_MANUAL_LOCATION");
            if (location != null) {
                EventBus.getDefault().post(new FetchingLocationEvent(true));
                saveLocation(location);
            }
        }
    }

    /**
     * Returns Unit because checkLocationSettings takes it as a Kotlin function callback.
     */
    private Unit onSettingsEnabled() {
        if (this.settingListener != null) {
            this.settingListener.onSettingsReady();
        }
        return Unit.INSTANCE;
    }

    /**
     * Consumes every key by returning true. Back finishes the host activity when one is attached
     * and no refresh was requested; otherwise back only dismisses the dialog.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null && !refreshRequested)
                getActivity().finish();
            else
                dismiss();
        }
        return true;
    }

    /**
     * The listener is set directly on the instance, not put in the arguments bundle.
     */
    public static LocationEnableBottomSheetFragment newInstance(boolean disableSetting,
                                                                boolean disableManual,
                                                                boolean requestRefresh,
                                                                LocationSettingListener listener) {
        LocationEnableBottomSheetFragment fragment = new LocationEnableBottomSheetFragment();
        Bundle data = new Bundle();
        data.putBoolean("ARG_DISABLE_SETTING", disableSetting);
        data.putBoolean("ARG_DISABLE_MANUAL", disableManual);
        data.putBoolean("ARG_REQUEST_REFRESH", requestRefresh);
        fragment.setArguments(data);
        fragment.setSettingListener(listener);
        return fragment;
    }

    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLocationEnableDialogBinding.inflate(inflater, container, false);

        // The default text is replaced by the "ARG_DESC" string when the arguments contain one.
        binding.tvDescription.setText(getString(R.string.tw_enable_location_content));
        Bundle data = getArguments();
        if (data != null) {
            String desc = data.getString("ARG_DESC");
            if (desc != null) {
                binding.tvDescription.setText(desc);
            }
            if (data.getBoolean("ARG_DISABLE_SETTING")) {
                binding.btnSetting.setVisibility(View.GONE);
            }
            if (data.getBoolean("ARG_DISABLE_MANUAL")) {
                binding.btnManual.setVisibility(View.GONE);
            }
            if (data.getBoolean("ARG_REQUEST_REFRESH")) {
                refreshRequested = true;
                binding.tvDone.setVisibility(View.VISIBLE);
            }
        }
        binding.btnSetting.setOnClickListener(this);
        binding.btnManual.setOnClickListener(this);
        binding.tvDone.setOnClickListener(this);
        return binding.getRoot();
    }

    public void setSettingListener(LocationSettingListener settingListener) {
        this.settingListener = settingListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.user = UserDataManager.INSTANCE.getCachedUser();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnSetting) {
            // Acts only while location is off. If it is already enabled, the tap does nothing and
            // the dialog stays open.
            if (getContext() == null) return;
            if (!ForegroundOnlyLocationService.isLocationEnabled(getContext())) {
                ForegroundOnlyLocationService.checkLocationSettings(requireActivity(), this::onSettingsEnabled);
                // Dismisses right after starting the check. The listener is reached later through
                // onSettingsEnabled.
                dismiss();
            }
        } else if (v == binding.btnManual) {
            // The reply comes back in onManualLocationResult.
            locationLauncher.launch(new Intent(getContext(), InputLocationActivity.class));
        } else if (v == binding.tvDone) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no activity the dialog is built on the application context, and the window styling
        // below is skipped.
        Dialog dialog = (getActivity() != null) ? new Dialog(getActivity()) : new Dialog(TwineApplication.instance);
        if (getActivity() != null && dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setDimAmount(0.4f);
            dialog.setCanceledOnTouchOutside(false);
            // Non-cancelable and ignoring outside touches, so onDialogKey and the buttons are the
            // only ways to close it.
            dialog.setCancelable(false);

            dialog.setOnKeyListener(this::onDialogKey);
        }
        return dialog;
    }

    @Override
    public void onDetach() {
        // Disposes a pending save on detach, in addition to the ON_DESTROY disposal set up in
        // saveLocation.
        if (this.disposable != null) this.disposable.dispose();
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Applied in onStart, when the dialog's window is available, and again on every start.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
